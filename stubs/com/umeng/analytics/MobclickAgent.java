// Stand-in for the Umeng analytics SDK (com.umeng.analytics, not served; the project calls it in obfuscated
// form as com.umeng.a.c.a(context, id)): the called member only. Events are only written to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        Log.d("MobclickAgent", "event " + eventId);
    }
}
