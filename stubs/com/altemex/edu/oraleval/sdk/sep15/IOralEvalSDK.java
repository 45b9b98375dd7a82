// Stand-in for the oral-evaluation SDK's session interface (vendor SDK, not served): the called members only.
package com.altemex.edu.oraleval.sdk.sep15;

public interface IOralEvalSDK {
    enum EndReason {
        UserAction, NoVoice, VoiceEnd
    }

    enum OfflineSDKError {
        NOERROR, TIMEOUT, NO_RESOURCE
    }

    interface ICallback {
        void onStartOralEval();

        void onStart(IOralEvalSDK sdk, int audioSessionId);

        void onStop(IOralEvalSDK sdk, String result, boolean isOffline, String resultUrl, EndReason reason);

        void onError(IOralEvalSDK sdk, SDKError error, OfflineSDKError offlineError);

        void onVolume(IOralEvalSDK sdk, int volume);

        void onAudioData(IOralEvalSDK sdk, byte[] buffer, int offset, int length);

        void onOpusData(IOralEvalSDK sdk, byte[] buffer, int offset, int length);

        void onAsyncResult(IOralEvalSDK sdk, String resultUrl);

        void onCancel();
    }

    void stop();

    void cancel();

    String getLog();
}
