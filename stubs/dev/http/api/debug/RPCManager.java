// Stand-in for the outside debug tool dev.http.api.debug.RPCManager (not served): the called members only.
// It keeps the API base URLs a tester may switch between; it shows no debug panel.
package dev.http.api.debug;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RPCManager {
    private static final RPCManager INSTANCE = new RPCManager();
    private Context context;
    private final List<String> debugUrls = new ArrayList<>();

    private RPCManager() {
    }

    public static RPCManager getInstance() {
        return INSTANCE;
    }

    public void setupDebug(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The base URLs offered for switching. */
    public void debugURLS(String... urls) {
        debugUrls.clear();
        debugUrls.addAll(Arrays.asList(urls));
    }

    public List<String> getDebugURLS() {
        return Collections.unmodifiableList(debugUrls);
    }
}
