// Stand-in for the analytics SDK's agent (stat.sdk.agent.core.StatAgent; also the agent EkwWisdomStuApp called
// in obfuscated form as d.h.a.d.a.c().d(context, uid, map) = identify): the called members only. The
// analytics service is a vendor host, so events are only written to the log.
package stat.sdk.agent.core;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.Map;

public class StatAgent {
    private static final String TAG = "StatAgent";
    private static final StatAgent INSTANCE = new StatAgent();
    private String userId;

    private StatAgent() {
    }

    public static StatAgent getInstance() {
        return INSTANCE;
    }

    /** Names the user the following events belong to, with optional user properties. */
    public void identify(Context context, String uid, Map<String, ?> properties) {
        userId = uid;
        Log.d(TAG, "identify " + uid + " " + properties);
    }

    public void onEvent(Context context, String eventName) {
        Log.d(TAG, "event " + eventName + " user " + userId);
    }

    public void onJsonEvent(Context context, String eventName, JSONObject properties) {
        Log.d(TAG, "event " + eventName + " " + properties + " user " + userId);
    }
}
