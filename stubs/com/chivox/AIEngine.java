// Stand-in for the Chivox AIEngine SDK (com.chivox.AIEngine, native vendor engine, not served): the called members
// only. One session per engine; the fed audio is scored against the request's refText by com.tt.SpeechScorer and the
// result is sent through the callback as JSON in the form ChivoxJsonParser reads; "vad_status"/"volume" messages are
// sent while feeding when the engine was configured with VAD. No cloud is reached.
package com.chivox;

import android.content.Context;

import com.tt.SpeechScorer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AIEngine {
    public static final int AIENGINE_MESSAGE_TYPE_JSON = 1;
    public static final int AIENGINE_MESSAGE_TYPE_BIN = 2;

    public interface aiengine_callback {
        int run(byte[] id, int type, byte[] data, int size);
    }

    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, Engine> ENGINES = new ConcurrentHashMap<>();

    private static class Engine {
        boolean vad;
        volatile Session session;
    }

    private static class Session {
        String refText;
        byte[] id;
        aiengine_callback cb;
        SpeechScorer scorer;
    }

    public static long aiengine_new(String cfg, Context context) {
        try {
            JSONObject json = new JSONObject(cfg);
            if (json.optString("appKey").isEmpty()) return 0;
            Engine e = new Engine();
            e.vad = json.optJSONObject("vad") != null;
            long id = NEXT.getAndIncrement();
            ENGINES.put(id, e);
            return id;
        } catch (JSONException ex) {
            return 0;
        }
    }

    public static int aiengine_start(long engine, String param, byte[] id, aiengine_callback cb, Object userData) {
        Engine e = ENGINES.get(engine);
        if (e == null || param == null) return -1;
        try {
            JSONObject req = new JSONObject(param).optJSONObject("request");
            Session s = new Session();
            Object ref = req == null ? null : req.opt("refText");
            if (ref instanceof JSONArray) {
                StringBuilder b = new StringBuilder();
                for (int i = 0; i < ((JSONArray) ref).length(); i++) b.append(i > 0 ? "|" : "").append(((JSONArray) ref).optString(i));
                s.refText = b.toString();
            } else {
                s.refText = ref == null ? "" : String.valueOf(ref);
            }
            s.cb = cb;
            s.scorer = new SpeechScorer(s.refText.replace('|', ' '));
            s.id = UUID.randomUUID().toString().replace("-", "").getBytes();
            if (id != null) System.arraycopy(s.id, 0, id, 0, Math.min(id.length, s.id.length));
            e.session = s;
            return 0;
        } catch (JSONException ex) {
            return -1;
        }
    }

    public static int aiengine_feed(long engine, byte[] data, int size) {
        Engine e = ENGINES.get(engine);
        Session s = e == null ? null : e.session;
        if (s == null) return -1;
        s.scorer.feed(data, size);
        if (e.vad) {
            send(s, "{\"volume\":" + s.scorer.volume() + "}");
            if (s.scorer.voiceEnded(1200)) send(s, "{\"vad_status\":2}");
        }
        return 0;
    }

    public static int aiengine_stop(long engine) {
        Engine e = ENGINES.get(engine);
        Session s = e == null ? null : e.session;
        if (s == null) return -1;
        e.session = null;
        try {
            send(s, s.scorer.resultJson(new String(s.id), s.refText).toString());
        } catch (JSONException ex) {
            send(s, "{\"errId\":60000,\"error\":\"result error\"}");
        }
        return 0;
    }

    public static int aiengine_cancel(long engine) {
        Engine e = ENGINES.get(engine);
        if (e != null) e.session = null;
        return 0;
    }

    public static int aiengine_delete(long engine) {
        ENGINES.remove(engine);
        return 0;
    }

    private static void send(Session s, String json) {
        if (s.cb == null) return;
        byte[] b = json.getBytes();
        s.cb.run(s.id, AIENGINE_MESSAGE_TYPE_JSON, b, b.length);
    }
}
