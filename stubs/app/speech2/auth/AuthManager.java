// Stand-in for the SingSound SDK's authorisation/DNS manager (vendor SDK and server, not served): the called members
// only. There is no authorisation server to ask, so start() and reauthorize() report onDnsFail, which makes the engine
// use its default address.
package app.speech2.auth;

import android.content.Context;

import app.net.DnsResultListener;

public class AuthManager {
    /** Index 0 is the default host, index 6 the one for trial keys. */
    public static String[] hosts = {"api.cloud.ssapi.example", "api2.cloud.ssapi.example", "api3.cloud.ssapi.example",
            "api4.cloud.ssapi.example", "api5.cloud.ssapi.example", "api6.cloud.ssapi.example", "trial.cloud.ssapi.example"};

    private final Context context;
    private final String appKey;
    private final String accountId;
    private DnsResultListener listener;

    public AuthManager(Context context, String appKey, String accountId) {
        this.context = context;
        this.appKey = appKey;
        this.accountId = accountId;
    }

    public void setListener(DnsResultListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (listener != null) listener.onDnsFail();
    }

    public void reauthorize() {
        start();
    }
}
