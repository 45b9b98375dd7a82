// Stand-in for the oral-evaluation SDK's entry point (vendor SDK with native code and its own servers, not served):
// the called members only. start() records from the microphone itself (16 kHz mono PCM, 100 ms chunks) on its own
// thread, reports onStart, onVolume (when asked) and onAudioData (16-bit PCM: no MP3 encoder is served), ends on
// stop() or, with VAD, on silence (VoiceEnd) or no speech (NoVoice), and scores the audio against the text with
// com.tt.SpeechScorer, answering onStop with {"lines":[{begin, end, fluency, integrity, pronunciation, score, sample,
// words[{type, text, score (0..10), subwords[]}]}]}. An asynchronous session answers onAsyncResult with a local
// "result" address instead. No server is reached.
package com.altemex.edu.oraleval.sdk.sep15;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.tt.SpeechScorer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OralEvalSDKFactory {

    public static class StartConfig {
        private final String text;
        private boolean vadEnable;
        private boolean mp3Audio;
        private boolean bufferLog;
        private float scoreAdjust = 1f;
        private boolean volumeReport;
        private String serviceType;
        private String uid;
        private int connectTimeout;
        private boolean asyncRecognize;
        private int vadBeforeMs = 3000;
        private int vadAfterMs = 1500;

        public StartConfig(String text) {
            this.text = text;
        }

        public void setVadEnable(boolean v) { vadEnable = v; }
        /**
         * Stored but never read, so onAudioData carries 16-bit PCM here even when MP3 audio is
         * asked for.
         */
        public void setMp3Audio(boolean v) { mp3Audio = v; }
        public void setBufferLog(boolean v) { bufferLog = v; }
        public void setScoreAdjuest(float v) { scoreAdjust = v; }
        public void setVolumeReport(boolean v) { volumeReport = v; }
        public void setServiceType(String v) { serviceType = v; }
        public void setUid(String v) { uid = v; }
        public void setConnectTimeout(int v) { connectTimeout = v; }
        public void setAsyncRecognize(boolean v) { asyncRecognize = v; }
        public void setVadBeforeMs(int v) { vadBeforeMs = v; }
        public void setVadAfterMs(int v) { vadAfterMs = v; }

        @Override
        public String toString() {
            return "StartConfig{text=" + text + ", service=" + serviceType + ", uid=" + uid + ", vad=" + vadEnable
                    + ", async=" + asyncRecognize + ", adjust=" + scoreAdjust + "}";
        }
    }

    public static IOralEvalSDK start(Context context, StartConfig config, IOralEvalSDK.ICallback callback) {
        Session s = new Session(config, callback);
        s.thread.start();
        return s;
    }

    /** The text to score: DisplayText of a JSON body, else the first choice of its "#enumerate" grammar, else the text. */
    private static String referenceText(String text) {
        if (text == null) return "";
        if (text.trim().startsWith("{")) {
            try {
                JSONObject o = new JSONObject(text);
                String display = o.optString("DisplayText");
                if (display.length() > 0) return display;
                String[] lines = o.optString("Grammar").split("\n");
                for (int i = 1; i < lines.length; i++) {
                    if (lines[i].trim().length() > 0) return lines[i].trim();
                }
            } catch (JSONException ignored) {
            }
        }
        return text;
    }

    private static class Session implements IOralEvalSDK {
        private static final int RATE = 16000;
        private final StartConfig config;
        private final IOralEvalSDK.ICallback callback;
        private final String reference;
        private final SpeechScorer scorer;
        private final StringBuilder log = new StringBuilder();
        private final Thread thread;
        private volatile boolean stopped;
        private volatile boolean cancelled;

        Session(StartConfig config, IOralEvalSDK.ICallback callback) {
            this.config = config;
            this.callback = callback;
            this.reference = referenceText(config.text);
            this.scorer = new SpeechScorer(reference);
            this.thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    record();
                }
            }, "OralEvalSDK");
        }

        private void record() {
            AudioRecord recorder = null;
            EndReason reason = EndReason.UserAction;
            try {
                int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 6400);
                recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, size);
                if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                    callback.onError(this, new SDKError(-1001, "DEVICE ERR"), OfflineSDKError.NOERROR);
                    return;
                }
                recorder.startRecording();
                byte[] buf = new byte[3200];
                long begin = SystemClock.elapsedRealtime();
                long bytes = 0;
                boolean started = false;
                while (!stopped && !cancelled) {
                    int n = recorder.read(buf, 0, buf.length);
                    if (n < 0) {
                        callback.onError(this, new SDKError(-1002, "DEVICE ERR"), OfflineSDKError.NOERROR);
                        return;
                    }
                    if (n == 0) continue;
                    if (!started) {
                        started = true;
                        callback.onStart(this, recorder.getAudioSessionId());
                    }
                    bytes += n;
                    scorer.feed(buf, n);
                    callback.onAudioData(this, buf, 0, n);
                    if (config.volumeReport) callback.onVolume(this, scorer.volume());
                    if (config.vadEnable) {
                        if (scorer.voiceEnded(Math.max(300, config.vadAfterMs))) {
                            reason = EndReason.VoiceEnd;
                            break;
                        }
                        if (scorer.integrity() == 0 && bytes * 1000 / (RATE * 2) > Math.max(1000, config.vadBeforeMs)) {
                            reason = EndReason.NoVoice;
                            break;
                        }
                    }
                    long ahead = bytes * 1000 / (RATE * 2) - (SystemClock.elapsedRealtime() - begin);
                    if (ahead > 0) Thread.sleep(ahead);
                }
            } catch (Exception e) {
                callback.onError(this, new SDKError(-1003, String.valueOf(e.getMessage())), OfflineSDKError.NOERROR);
                return;
            } finally {
                if (recorder != null) {
                    try {
                        recorder.stop();
                    } catch (IllegalStateException ignored) {
                    }
                    recorder.release();
                }
            }
            if (cancelled) {
                callback.onCancel();
                return;
            }
            callback.onStartOralEval();
            log.append("duration=").append(scorer.durationSeconds()).append(" reason=").append(reason);
            if (config.asyncRecognize) {
                callback.onAsyncResult(this, "local://oraleval/result/" + System.currentTimeMillis());
                callback.onStop(this, "", false, null, reason);
                return;
            }
            try {
                callback.onStop(this, result().toString(), false, null, reason);
            } catch (JSONException e) {
                callback.onError(this, new SDKError(-6, "result error"), OfflineSDKError.NOERROR);
            }
        }

        private JSONObject result() throws JSONException {
            int[] scores = scorer.wordScores();
            JSONArray words = new JSONArray();
            for (int i = 0; i < scores.length; i++) {
                words.put(new JSONObject().put("type", 2).put("text", scorer.words().get(i))
                        .put("score", scores[i] / 10.0).put("subwords", new JSONArray()));
            }
            JSONObject line = new JSONObject()
                    .put("begin", 0).put("end", scorer.durationSeconds())
                    .put("fluency", scorer.fluency()).put("integrity", scorer.integrity())
                    .put("pronunciation", scorer.pronunciation()).put("score", scorer.overall())
                    .put("sample", reference).put("words", words);
            return new JSONObject().put("lines", new JSONArray().put(line));
        }

        @Override
        public void stop() {
            stopped = true;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public String getLog() {
            return log.toString();
        }
    }
}
