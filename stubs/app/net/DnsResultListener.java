// Stand-in for the SingSound SDK's DNS result listener interface (vendor SDK, not served).
package app.net;

public interface DnsResultListener {
    void onDnsSuccess(String ip);

    void onDnsFail();
}
