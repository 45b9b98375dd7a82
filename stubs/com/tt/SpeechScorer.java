// Stand-in helper shared by the speech-scoring SDK stand-ins (SkEgn, SSound, AIEngine, the oral-eval SDK), whose
// real engines are native vendor code that is not served. It measures the 16-bit mono PCM it is fed (20 ms frames,
// voiced by energy) against the reference text and derives the scores from that: silence scores 0, speech that
// covers the expected length of the text scores higher. Nothing is sent anywhere.
package com.tt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SpeechScorer {
    public static final int RATE = 16000;
    private static final int FRAME = RATE / 50;          // 20 ms
    private static final double VOICE_RMS = 500;          // about -36 dBFS
    private static final double CLIP_RMS = 20000;

    private final List<String> words = new ArrayList<>();
    private final List<Boolean> timeline = new ArrayList<>();
    private long samples;
    private long voiced;
    private long clean;
    private double frameSum;
    private int frameCount;
    private int volume;
    private boolean vadReported;

    public SpeechScorer(String refText) {
        if (refText != null) {
            for (String w : refText.split("[^A-Za-z0-9'\\u4e00-\\u9fa5]+")) {
                if (w.length() > 0) words.add(w);
            }
        }
    }

    /** Words of the reference text, in order. */
    public List<String> words() {
        return words;
    }

    public synchronized void feed(byte[] data, int len) {
        if (data == null) return;
        len = Math.min(len, data.length);
        double chunkSum = 0;
        int chunkCount = 0;
        for (int i = 0; i + 1 < len; i += 2) {
            double s = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
            frameSum += s * s;
            chunkSum += s * s;
            chunkCount++;
            samples++;
            if (++frameCount == FRAME) {
                double rms = Math.sqrt(frameSum / FRAME);
                boolean v = rms >= VOICE_RMS;
                timeline.add(v);
                if (v) {
                    voiced++;
                    if (rms < CLIP_RMS) clean++;
                }
                frameSum = 0;
                frameCount = 0;
            }
        }
        if (chunkCount > 0) {
            double rms = Math.sqrt(chunkSum / chunkCount);
            double db = rms < 1 ? -90 : 20 * Math.log10(rms / 32768.0);
            volume = (int) Math.max(0, Math.min(100, (db + 60) * 100 / 60));
        }
    }

    /** Volume of the last chunk, 0..100. */
    public synchronized int volume() {
        return volume;
    }

    /** True once (per session) when speech was heard and then silenceMs of silence followed. */
    public synchronized boolean voiceEnded(int silenceMs) {
        if (vadReported || voiced == 0) return false;
        int need = Math.max(1, silenceMs / 20);
        int n = timeline.size();
        if (n < need) return false;
        for (int i = n - need; i < n; i++) {
            if (timeline.get(i)) return false;
        }
        vadReported = true;
        return true;
    }

    public synchronized double durationSeconds() {
        return samples / (double) RATE;
    }

    /** Expected seconds of voiced audio for the text (about 2.6 words a second, 60 % of it voiced). */
    private double expectedVoicedSeconds() {
        int n = Math.max(1, words.size());
        return Math.max(0.3, n * 0.38 * 0.6);
    }

    public synchronized int integrity() {
        double cover = Math.min(1.0, voiced * 0.02 / expectedVoicedSeconds());
        return (int) Math.round(100 * cover);
    }

    public synchronized int pronunciation() {
        if (voiced == 0) return 0;
        return (int) Math.round(integrity() * (0.6 + 0.4 * clean / (double) voiced));
    }

    /** Long pauses (0.4 s or more) inside the spoken part lower fluency. */
    public synchronized int fluency() {
        if (voiced == 0) return 0;
        int first = timeline.indexOf(Boolean.TRUE);
        int last = timeline.lastIndexOf(Boolean.TRUE);
        int pauses = 0;
        int run = 0;
        for (int i = first; i <= last; i++) {
            if (timeline.get(i)) {
                if (run >= 20) pauses++;
                run = 0;
            } else {
                run++;
            }
        }
        double perWord = pauses / (double) Math.max(1, words.size());
        return (int) Math.round(integrity() * Math.max(0.3, 1.0 - perWord));
    }

    public synchronized int overall() {
        return (int) Math.round(0.5 * pronunciation() + 0.3 * integrity() + 0.2 * fluency());
    }

    /**
     * One score per reference word: the spoken span is shared out over the words by their length, and each word
     * scores by how much of its share was voiced.
     */
    public synchronized int[] wordScores() {
        int[] out = new int[words.size()];
        int first = timeline.indexOf(Boolean.TRUE);
        int last = timeline.lastIndexOf(Boolean.TRUE);
        if (first < 0 || out.length == 0) return out;
        int total = 0;
        for (String w : words) total += w.length() + 1;
        int pron = pronunciation();
        double pos = first;
        double span = last - first + 1;
        for (int i = 0; i < out.length; i++) {
            double len = span * (words.get(i).length() + 1) / total;
            int from = (int) pos;
            int to = (int) Math.max(from + 1, Math.round(pos + len));
            int v = 0;
            for (int f = from; f < to && f < timeline.size(); f++) if (timeline.get(f)) v++;
            double share = v / (double) (to - from);
            out[i] = (int) Math.round(Math.min(100, pron * Math.min(1.0, share / 0.6)));
            pos += len;
        }
        return out;
    }

    /**
     * The common result form: {recordId, refText, errId 0, result{duration (s), overall, pronunciation, integrity,
     * fluency, words[{word, scores{overall}}]}}.
     */
    public synchronized JSONObject resultJson(String recordId, String refText) throws JSONException {
        JSONObject res = new JSONObject();
        res.put("duration", durationSeconds());
        res.put("overall", overall());
        res.put("pronunciation", pronunciation());
        res.put("integrity", integrity());
        res.put("fluency", fluency());
        JSONArray list = new JSONArray();
        int[] scores = wordScores();
        for (int i = 0; i < scores.length; i++) {
            list.put(new JSONObject().put("word", words.get(i)).put("scores", new JSONObject().put("overall", scores[i])));
        }
        res.put("words", list);
        return new JSONObject().put("recordId", recordId).put("refText", refText).put("errId", 0).put("result", res);
    }
}
