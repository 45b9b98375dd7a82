// Stand-in for the XG / TPNS push SDK (com.tencent.android.tpush, not served): the called members only. There
// is no push service behind it; the receiver hands a broadcast's extras on as a text message.
package com.tencent.android.tpush;

/** The result of registering the device for push. */
public class XGPushRegisterResult {
    private final String token;
    private final String deviceId;

    public XGPushRegisterResult(String token, String deviceId) {
        this.token = token;
        this.deviceId = deviceId;
    }

    public String getToken() {
        return token;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
