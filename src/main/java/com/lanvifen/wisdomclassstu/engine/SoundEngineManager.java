/*
 * Single shared manager that sets up the scoring engines and refreshes their configuration from
 * the server. init must run first: it takes the options, loads the last saved configuration from
 * shared preferences and builds a RecordEngineSwitcher from it. requestEngineConfig then posts the
 * merged parameters, and a successful response is saved back to preferences and pushed into the
 * switcher, which rebuilds all its engines. The requesting flag lets only one request be out at a
 * time; init clears it.
 */
package com.lanvifen.wisdomclassstu.engine;

import android.content.Context;
import android.text.TextUtils;

import com.lanvifen.wisdomclassstu.models.beans.SoundEngineCfgEntity;
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi;
import com.lanvifen.wisdomclassstu.util.DebugLog;
import com.lanvifen.wisdomclassstu.util.SpUtilsKt;

import java.util.HashMap;
import java.util.List;

import common.utils.json.parser.JsonParser;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class SoundEngineManager {
    private static SoundEngineManager instance;

    private SoundEngineManager() {

    }

    public static SoundEngineManager getInstance() {
        if (instance == null) {
            synchronized (SoundEngineManager.class) {
                if (instance == null) {
                    instance = new SoundEngineManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keys in right win on duplicates: left {a:1, b:2} and right {b:3} give a new map {a:1, b:3};
     * when one side is null the other map itself is returned, and both null give null.
     */
    private static HashMap<String, String> mergeParams(HashMap<String, String> left, HashMap<String, String> right) {
        HashMap<String, String> dest;
        if (right == null) {
            dest = left;
        } else if (left == null) {
            dest = right;
        } else {
            dest = new HashMap<>(left);
            dest.putAll(right);
        }
        return dest;
    }

    private HttpRequestApi networkClient;
    private Context context;
    private EngineOptions options;
    private SoundEngineCfgEntity config;
    private RecordEngineSwitcher recorder;
    /**
     * Replaced by init with the options' scale.
     */
    private float scale = 1.6f;
    private String refId;

    public RecordEngineSwitcher getRecorder() {
        return recorder;
    }

    public void init(EngineOptions engineOptions) {
        context = engineOptions.context;
        options = engineOptions;
        if (options != null) {
            scale = options.getScale();
            refId = options.getRefId();
        }
        networkClient = HttpRequestApi.Companion.getInstance();
        // A request still out to the previous address must not hold back the first one to the new address.
        requesting = false;

        // Reads the JSON saved by applySoundConfig under the same keys; when parsing yields null,
        // a default SoundEngineCfgEntity is used so the switcher always gets a config.
        String cfgString = SpUtilsKt.spReadString(context, "RECORD_CONFIG", "", "ENGLINE_CONFIG");
        DebugLog.logError("updateEngineSetting=====0000========" + cfgString, "ekengine");
        SoundEngineCfgEntity cfg = JsonParser.fromJson(cfgString, SoundEngineCfgEntity.class);
        if (cfg == null) {
            cfg = new SoundEngineCfgEntity();
        }

        this.config = cfg;
        // Each init builds a new switcher; this manager no longer refers to engines of the
        // previous one.
        recorder = new RecordEngineSwitcher(context, this.config, refId, scale);

    }

    public void enableLanMode() {
        recorder.enableLanMode();
    }

    public void disableLanMode() {
        recorder.disableLanMode();
    }

    private boolean requesting = false;
    public void requestEngineConfig(HashMap<String, String> params) {
        if (requesting) return;

        // Parameters given here override the options' parameters for the same key;
        // options.getText() is passed as post's first argument.
        HashMap<String, String> dest = mergeParams(options.getParams(), params);

        networkClient.post(options.getText(), dest
                , new Function1<String, Unit>() {
                    @Override
                    public Unit invoke(String response) {
                        // Both callbacks clear the flag so the next request can go out.
                        requesting = false;

                        DebugLog.logError("onSuccess==============", "ekengine");
                        applySoundConfig(response);

                        return Unit.INSTANCE;
                    }
                }, new Function2<Integer, String, Unit>() {
                    @Override
                    public Unit invoke(Integer code, String msg) {
                        requesting = false;

                        DebugLog.logError("onFailure==============", "ekengine");
                        return Unit.INSTANCE;
                    }
                });
        requesting = true;
        DebugLog.logError("onstart==============", "ekengine");
    }



    /**
     * Uses only the first entry of the parsed list; empty data or an empty list leaves the saved
     * config and engines unchanged.
     */
    private void applySoundConfig(String data) {
        SoundEngineCfgEntity cfg = null;
        if (!TextUtils.isEmpty(data)) {
            List<SoundEngineCfgEntity> list = JsonParser.fromJsonList(data, SoundEngineCfgEntity.class);
            if (!list.isEmpty()) {
                cfg = list.get(0);
            }
        }
        if (cfg == null) {
            return;
        }

        config = cfg;
        // Saved before the rebuild, so the next init starts from this config.
        SpUtilsKt.spWriteString(context, JsonParser.toJson(cfg), "RECORD_CONFIG", "ENGLINE_CONFIG");
        if (recorder != null) {
            // Clearing first makes updateConfig create every engine anew instead of keeping old
            // ones; getEngine returns null for each slot until its new engine is ready.
            recorder.clearEngines();
            recorder.updateConfig(config);
        }
        DebugLog.logError("updateEngineSetting======2========" + JsonParser.toJson(config), "ekengine");
    }

}
