// Stand-in for the SingSound SDK's native engine (com.tt.SSound, vendor JNI library, not served): the called members
// only. One session per engine handle; the fed audio is scored against the start request's refText by SpeechScorer.
// Messages go to the callback as JSON, in the form app.speech2.SingEngine reads: {"sound_intensity"} while feeding
// (when soundIntensityEnable is 1), {"vad_status":2} after speech and silence (when VAD is on in both configs), the
// result (tokenId, recordId, refText, result{...}) after stop from Cloud's thread (ssound_cancel drops a result not yet
// sent). A cloud request that asks for the audio (attachAudioUrl 1) has the take kept by Cloud; its address comes back
// as audioUrl.
package com.tt;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SSound {
    public static final int SSOUND_MESSAGE_TYPE_JSON = 1;
    public static final int SSOUND_MESSAGE_TYPE_BIN = 2;

    public interface ssound_callback {
        int run(byte[] id, int type, byte[] data, int size);
    }

    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, Engine> ENGINES = new ConcurrentHashMap<>();

    private static class Engine {
        boolean vad;
        String cloud;
        volatile Session session;
        /** The stopped session whose result is still to come. */
        volatile Session stopped;
    }

    private static class Session {
        String refText;
        boolean intensity;
        boolean vad;
        byte[] id;
        ssound_callback cb;
        SpeechScorer scorer;
        /** The take, kept when the request asks for its address. */
        ByteArrayOutputStream audio;
        final AtomicBoolean over = new AtomicBoolean();
    }

    public static long ssound_new(String cfg, Context context) {
        try {
            JSONObject json = new JSONObject(cfg);
            if (json.optString("appKey").isEmpty()) return 0;
            Engine e = new Engine();
            JSONObject vad = json.optJSONObject("vad");
            e.vad = vad != null && vad.optInt("enable") == 1;
            JSONObject cloud = json.optJSONObject("cloud");
            e.cloud = cloud != null ? cloud.optString("server") : "";
            long id = NEXT.getAndIncrement();
            ENGINES.put(id, e);
            return id;
        } catch (JSONException ex) {
            return 0;
        }
    }

    public static int ssound_start(long engine, String cfg, byte[] id, ssound_callback cb, Context context) {
        Engine e = ENGINES.get(engine);
        if (e == null || cfg == null) return -1;
        try {
            JSONObject json = new JSONObject(cfg);
            JSONObject req = json.optJSONObject("request");
            Object ref = req == null ? null : req.opt("refText");
            Session s = new Session();
            if (ref instanceof JSONArray) {
                StringBuilder b = new StringBuilder();
                for (int i = 0; i < ((JSONArray) ref).length(); i++) b.append(i > 0 ? "|" : "").append(((JSONArray) ref).optString(i));
                s.refText = b.toString();
            } else {
                s.refText = ref == null ? "" : String.valueOf(ref);
            }
            s.intensity = json.optInt("soundIntensityEnable") == 1;
            JSONObject vad = json.optJSONObject("vad");
            s.vad = e.vad && vad != null && vad.optInt("vadEnable") == 1;
            s.cb = cb;
            s.scorer = new SpeechScorer(s.refText.replace('|', ' '));
            if (req != null && req.optInt("attachAudioUrl") == 1 && "cloud".equals(json.optString("coreProvideType"))) {
                s.audio = new ByteArrayOutputStream();
            }
            s.id = UUID.randomUUID().toString().replace("-", "").getBytes();
            if (id != null) System.arraycopy(s.id, 0, id, 0, Math.min(id.length, s.id.length));
            e.session = s;
            return 0;
        } catch (JSONException ex) {
            return -1;
        }
    }

    public static int ssound_feed(long engine, byte[] data, int size) {
        Engine e = ENGINES.get(engine);
        Session s = e == null ? null : e.session;
        if (s == null) return -1;
        s.scorer.feed(data, size);
        if (s.audio != null) s.audio.write(data, 0, size);
        if (s.intensity) send(s, "{\"sound_intensity\":" + s.scorer.volume() + "}");
        if (s.vad && s.scorer.voiceEnded(1200)) send(s, "{\"vad_status\":2}");
        return 0;
    }

    public static int ssound_stop(long engine) {
        Engine e = ENGINES.get(engine);
        if (e == null) return -1;
        Session s = e.session;
        if (s == null) return 0;
        e.session = null;
        e.stopped = s;
        Cloud.ANSWERS.execute(() -> {
            String answer;
            try {
                JSONObject result = s.scorer.resultJson(new String(s.id), s.refText);
                result.put("tokenId", new String(s.id));
                String url = s.audio == null ? null : Cloud.keep(e.cloud, new String(s.id), s.audio.toByteArray());
                if (url != null) result.put("audioUrl", url);
                answer = result.toString();
            } catch (JSONException ex) {
                answer = "{\"errId\":60001,\"error\":\"result error\"}";
            }
            if (s.over.compareAndSet(false, true)) send(s, answer);
        });
        return 0;
    }

    public static int ssound_cancel(long engine) {
        Engine e = ENGINES.get(engine);
        if (e != null) {
            e.session = null;
            Session stopped = e.stopped;
            if (stopped != null) stopped.over.set(true);
        }
        return 0;
    }

    public static int ssound_delete(long engine) {
        return ENGINES.remove(engine) != null ? 0 : -1;
    }

    public static int ssound_log(long engine, String message) {
        android.util.Log.i("SSound", message);
        return 0;
    }

    private static void send(Session s, String json) {
        if (s.cb == null) return;
        byte[] b = json.getBytes();
        s.cb.run(s.id, SSOUND_MESSAGE_TYPE_JSON, b, b.length);
    }
}
