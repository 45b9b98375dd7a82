// Stand-in for the Skegn speech-scoring SDK (com.tt.SkEgn, native vendor engine, not served): the called members only.
// It keeps one session per engine, scores the fed audio against the request's refText with SpeechScorer and answers
// through the callback in the JSON form SkegnJsonParser reads ("sound_intensity" messages while feeding when the
// request asks for them, {"vad_status":2} after speech and silence only when VAD is on in both the engine config and
// the start request (vad.vadEnable 1, as SSound reads it), as a SkegnEngine without VAD of its own takes it for the
// result; the result after stop, from Cloud's thread; skegn_cancel drops a result not yet sent). A cloud request that
// asks for the audio (attachAudioUrl 1) has the take kept by Cloud; its address comes back as audioUrl in the vendor's
// form (no scheme, no extension).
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

public class SkEgn {
    public static final int SKEGN_MESSAGE_TYPE_JSON = 1;
    public static final int SKEGN_MESSAGE_TYPE_BIN = 2;

    public interface skegn_callback {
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
        JSONObject param;
        String coreType;
        String refText;
        boolean intensity;
        boolean vad;
        byte[] id;
        skegn_callback cb;
        SpeechScorer scorer;
        /** The take, kept when the request asks for its address. */
        ByteArrayOutputStream audio;
        final AtomicBoolean over = new AtomicBoolean();
    }

    public static long skegn_new(String cfg, Context context) {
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

    public static int skegn_start(long engine, String param, byte[] id, skegn_callback cb, Object userData) {
        Engine e = ENGINES.get(engine);
        if (e == null || param == null) return -1;
        try {
            Session s = new Session();
            s.param = new JSONObject(param);
            JSONObject req = s.param.optJSONObject("request");
            s.coreType = req != null ? req.optString("coreType") : "";
            s.refText = req != null ? req.optString("refText") : "";
            s.intensity = s.param.optInt("soundIntensityEnable") == 1;
            JSONObject vad = s.param.optJSONObject("vad");
            s.vad = e.vad && vad != null && vad.optInt("vadEnable") == 1;
            s.cb = cb;
            s.scorer = new SpeechScorer(s.refText.replace('|', ' '));
            if (req != null && req.optInt("attachAudioUrl") == 1 && "cloud".equals(s.param.optString("coreProvideType"))) {
                s.audio = new ByteArrayOutputStream();
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            s.id = token.getBytes();
            if (id != null) System.arraycopy(s.id, 0, id, 0, Math.min(id.length, s.id.length));
            e.session = s;
            return 0;
        } catch (JSONException ex) {
            return -1;
        }
    }

    public static int skegn_feed(long engine, byte[] data, int size) {
        Engine e = ENGINES.get(engine);
        Session s = e == null ? null : e.session;
        if (s == null) return -1;
        s.scorer.feed(data, size);
        if (s.audio != null) s.audio.write(data, 0, size);
        if (s.intensity) send(s, "{\"sound_intensity\":" + s.scorer.volume() + "}");
        if (s.vad && s.scorer.voiceEnded(1200)) send(s, "{\"vad_status\":2}");
        return 0;
    }

    public static int skegn_stop(long engine) {
        final Engine e = ENGINES.get(engine);
        final Session s = e == null ? null : e.session;
        if (s == null) return -1;
        e.session = null;
        e.stopped = s;
        Cloud.ANSWERS.execute(() -> {
            String answer;
            try {
                JSONObject out = result(s);
                if (s.audio != null) {
                    String url = Cloud.keep(e.cloud, new String(s.id), s.audio.toByteArray());
                    if (url != null) out.put("audioUrl", url.replaceFirst("^https?://", "").replaceFirst("\\.mp3$", ""));
                }
                answer = out.toString();
            } catch (Exception ex) {
                answer = "{\"errId\":60000,\"error\":\"" + ex.getMessage() + "\"}";
            }
            if (s.over.compareAndSet(false, true)) send(s, answer);
        });
        return 0;
    }

    public static int skegn_cancel(long engine) {
        Engine e = ENGINES.get(engine);
        if (e != null) {
            e.session = null;
            Session stopped = e.stopped;
            if (stopped != null) stopped.over.set(true);
        }
        return 0;
    }

    public static int skegn_delete(long engine) {
        ENGINES.remove(engine);
        return 0;
    }

    private static void send(Session s, String json) {
        if (s.cb == null) return;
        byte[] b = json.getBytes();
        s.cb.run(s.id, SKEGN_MESSAGE_TYPE_JSON, b, b.length);
    }

    private static JSONObject result(Session s) throws JSONException {
        SpeechScorer sc = s.scorer;
        JSONObject res = new JSONObject();
        res.put("duration", sc.durationSeconds());
        res.put("overall", sc.overall());
        res.put("pronunciation", sc.pronunciation());
        res.put("integrity", sc.integrity());
        res.put("fluency", sc.fluency());
        int[] scores = sc.wordScores();
        JSONObject out = new JSONObject();
        out.put("recordId", new String(s.id));
        out.put("errId", 0);
        if ("para.eval".equals(s.coreType)) {
            out.put("refText", new JSONObject().put("lm", s.refText));
            JSONArray sentences = new JSONArray();
            int w = 0;
            for (String sentence : s.refText.split("(?<=[.!?])\\s+")) {
                int n = new SpeechScorer(sentence).words().size();
                int sum = 0;
                for (int i = 0; i < n && w < scores.length; i++, w++) sum += scores[w];
                if (n > 0) sentences.put(new JSONObject().put("sentence", sentence).put("overall", sum / n));
            }
            res.put("sentences", sentences);
        } else {
            out.put("refText", s.refText);
            if (!"open.eval".equals(s.coreType) && !"word.eval".equals(s.coreType)) {
                JSONArray words = new JSONArray();
                for (int i = 0; i < scores.length; i++) {
                    words.put(new JSONObject().put("word", sc.words().get(i))
                            .put("scores", new JSONObject().put("overall", scores[i])));
                }
                res.put("words", words);
            }
        }
        out.put("result", res);
        return out;
    }
}
