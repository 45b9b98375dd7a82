// Stand-in for the SingSound SDK's device-id store (vendor SDK, not served): keeps the id in SharedPreferences.
package app.net.store;

import android.content.Context;
import android.content.SharedPreferences;

public class DeviceIdStore {
    private static DeviceIdStore instance;
    private final SharedPreferences prefs;

    private DeviceIdStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("ssound_device", Context.MODE_PRIVATE);
    }

    public static synchronized DeviceIdStore getInstance(Context context) {
        if (instance == null) instance = new DeviceIdStore(context);
        return instance;
    }

    public String getDeviceId() {
        return prefs.getString("deviceId", null);
    }

    public void setDeviceId(String id) {
        prefs.edit().putString("deviceId", id).apply();
    }
}
