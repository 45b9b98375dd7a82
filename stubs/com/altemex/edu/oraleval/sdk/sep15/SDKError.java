// Stand-in for the oral-evaluation SDK's error value (vendor SDK, not served): an error number and its text.
package com.altemex.edu.oraleval.sdk.sep15;

public class SDKError {
    public final int errno;
    public final String message;

    public SDKError(int errno, String message) {
        this.errno = errno;
        this.message = message;
    }

    @Override
    public String toString() {
        return message + "(" + errno + ")";
    }
}
