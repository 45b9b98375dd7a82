// Stand-in for the Bugtags SDK (com.bugtags.library, not served): the called members only; records nothing.
package com.bugtags.library;

public class BugtagsOptions {
    final boolean startAsync;
    final boolean trackingCrashLog;
    final boolean enableCapturePlus;

    private BugtagsOptions(Builder builder) {
        startAsync = builder.startAsync;
        trackingCrashLog = builder.trackingCrashLog;
        enableCapturePlus = builder.enableCapturePlus;
    }

    public static class Builder {
        private boolean startAsync;
        private boolean trackingCrashLog;
        private boolean enableCapturePlus;

        public Builder startAsync(boolean startAsync) {
            this.startAsync = startAsync;
            return this;
        }

        public Builder trackingCrashLog(boolean trackingCrashLog) {
            this.trackingCrashLog = trackingCrashLog;
            return this;
        }

        public Builder enableCapturePlus(boolean enableCapturePlus) {
            this.enableCapturePlus = enableCapturePlus;
            return this;
        }

        public BugtagsOptions build() {
            return new BugtagsOptions(this);
        }
    }
}
