/*
 * Implements the recording engine on top of the Chivox AIEngine native library. The constructor
 * builds the native engine on a single worker thread: it copies the provision file and an optional
 * VAD model from assets into app storage, then sets STATE_IDLE and calls onPrepared, while every
 * failure reports onError and leaves the state at STATE_INVALID. startRecord turns the reference
 * text into a JSON request and starts ChivoxRecorder, whose start, data and stop events drive
 * aiengine_start, aiengine_feed and aiengine_stop. mNativeCallback receives the engine's JSON
 * messages, parses them with ChivoxJsonParser, forwards them to the RecordCallback and returns the
 * engine to STATE_IDLE.
 */
package com.lanvifen.engine.chivox;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.chivox.AIEngine;
import com.lanvifen.engine.RecordCallback;
import com.lanvifen.engine.RecordEngineFactory;
import com.lanvifen.engine.RecordEngineImp;
import com.lanvifen.engine.RecordResult;

import app.util.GsonUtils;
import app.util.LogUtils;
import app.util.NumberToWords;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ChivoxEngine extends RecordEngineImp {

    /**
     * Core types sent in the request JSON: convertString picks among the word, sentence and
     * paragraph types, and convertArray picks among the multi-answer and oral composition types.
     */
    private static final String CORE_TYPE_WORD = "en.word.score";
    private static final String CORE_TYPE_WORD_CHILD = "en.word.child";
    private static final String CORE_TYPE_SENTENCE_CHILD = "en.sent.child";
    private static final String CORE_TYPE_SENTENCE = "en.sent.score";
    private static final String CORE_TYPE_MULTI_ANSWER = "en.strn.exam";
    private static final String CORE_TYPE_PARAGRAPH = "en.pred.exam";
    private static final String CORE_TYPE_ORAL_COMPOSITION_NULL = "en.oesy.exam";
    private static final String CORE_TYPE_ORAL_COMPOSITION_PIC = "en.pict.exam";
    /**
     * Asset names copied into getFilesDir(); copyFileFromAssets skips the copy when a file of that
     * name already exists, so a changed asset with the same name is not copied again.
     */
    private static final String PROVISION_FILE = "aiengine_2017_8_7.provision";
    private static final String VAD_BIN_FILE = "vad.0.10.20131216.bin";
    public static final String CHIVOX_SERVER = "ws://cloud.chivox.com:80/";
    public static final int CHIVOX_SERVER_TIMEOUT = 10;

    /**
     * A one-thread pool makes engine creation and VAD-triggered recorder stops run one after
     * another, never at the same time.
     */
    private final ExecutorService mWorkThread = Executors.newFixedThreadPool(1);
    /**
     * Written on the worker thread and read on other threads by feed, start, stop and cancel,
     * hence volatile; 0 means no native engine has been created.
     */
    private volatile long mEngineId;
    private String mVadBinPath;
    private ChivoxRecorder mRecorder;
    /**
     * Passed to onResult; stopRecord sets UserAction and a VAD end message sets VoiceEnd, and
     * nothing resets it between recordings.
     */
    private String mEndReason;

    public ChivoxEngine(Context context, final String keys, String uid, final boolean vad, final RecordCallback callback) {
        super(context, uid, callback);
        // Taken before the asynchronous init, so the time reported to onPrepared includes the wait
        // in the worker queue.
        final long start = System.currentTimeMillis();
        // Only the success path below sets STATE_IDLE, so each failed init leaves the engine in
        // STATE_INVALID.
        this.mState = STATE_INVALID;
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                if (mEngineId == 0L) {
                    File d = mContext.getApplicationContext().getFilesDir();
                    if (!d.exists()) d.mkdirs();

                    String provisionDir = copyFileFromAssets(d, PROVISION_FILE);
                    // The VAD model is copied only when vad is true; a null mVadBinPath later
                    // turns off VAD message handling and tells onStartEvaluate that VAD was not
                    // used.
                    ChivoxEngine.this.mVadBinPath = vad ? copyFileFromAssets(d, VAD_BIN_FILE) : null;
                    // Only a missing provision file stops the init; if the VAD copy fails,
                    // mVadBinPath is null and the engine continues without VAD.
                    if (provisionDir == null) {
                        LogUtils.error("ChivoxEngine", "can not find provision file!!");
                        if (callback != null)
                            callback.onError("Initial SSound engine failed", 1000008, RecordEngineFactory.RecordEngineType.kChivox, mType);
                        return;
                    }
                    // keys must have the form appKey:privateKey; for example "abc:xyz" splits into
                    // [abc, xyz], and any segments after the second are ignored.
                    String[] decodeKeys = keys.split(":");
                    if (decodeKeys.length < 2) {
                        LogUtils.error("ChivoxEngine", "please set \"appKey:privateKey\" as parameter keys");
                        if (callback != null)
                            callback.onError("Initial SSound engine failed", 1000008, RecordEngineFactory.RecordEngineType.kChivox, mType);
                        return;
                    }
                    String config = GsonUtils.toJson(new ChivoxConfigData(decodeKeys[0], decodeKeys[1], provisionDir, mVadBinPath));
                    long ts = System.currentTimeMillis();
                    // The code below treats a returned id of 0 as a failed init.
                    mEngineId = AIEngine.aiengine_new(config, mContext.getApplicationContext());
                    LogUtils.debug("ChivoxEngine", "AIEngine.aiengine_new finished, spent " + (System.currentTimeMillis() - ts) + " ms");
                    if (mEngineId == 0L) {
                        if (callback != null)
                            callback.onError("Initial SSound engine failed", 1000008, RecordEngineFactory.RecordEngineType.kChivox, mType);
                        return;
                    }
                }

                // The recorder is a shared singleton, obtained only after native init succeeds, so
                // isReady reports true only once init is complete.
                if (mRecorder == null) mRecorder = ChivoxRecorder.sharedInstance();
                long end = System.currentTimeMillis();
                mState = STATE_IDLE;
                if (callback != null) {
                    callback.onPrepared(RecordEngineFactory.RecordEngineType.kChivox, end - start);
                }
            }
        });
    }

    @Override
    public void startRecord(final String text, String filePath, int type, final int option) {
        if (!checkSanity(text)) return;
        // Runs before the recorder starts, because the recorder and its callbacks read
        // mRecordFilePath and mType.
        super.startRecord(text, filePath, type, option);

        // Recorder events drive the native calls: onStarted opens the session with the request
        // JSON, onData feeds each audio chunk, and onStopped ends the session so the engine can
        // produce a result.
        mRecorder.start(mRecordFilePath, new ChivoxRecorder.Callback() {
            @Override
            public void onData(byte[] data, int size) {
                AIEngine.aiengine_feed(mEngineId, data, size);
            }

            @Override
            public void onError(String message) {
                // A recorder failure clears the per-recording fields and goes back to idle without
                // calling aiengine_stop; code 1000006 here and 1000007 in the list variant tell
                // the two entry points apart.
                reportError(message, 1000006);
                mRecordFilePath = null;
                mPhonetic = "";
                cancelTimeoutRunnable();
                mState = STATE_IDLE;
            }

            @Override
            public void onStarted() {
                // A 64-byte buffer receives the native session id, which is not read afterwards.
                byte[] id = new byte[64];
                AIEngine.aiengine_start(mEngineId, convertString(text, mType), id, mNativeCallback, this);
                if (mCallback != null) {
                    mCallback.onStartRecord();
                }
            }

            @Override
            public void onStopped() {
                AIEngine.aiengine_stop(mEngineId);
                if (mCallback != null) {
                    // The second argument tells the listener whether this engine was built with
                    // VAD.
                    mCallback.onStartEvaluate(mRecordFilePath, mVadBinPath != null);
                }
            }
        });
        // From here on, mNativeCallback forwards results, because it delivers them only in the
        // RECORDING or EVALUATING state.
        mState = STATE_RECORDING;
    }

    @Override
    public void startRecord(final List<String> array, String filePath, int type, final int option) {
        if (!checkSanity(array)) return;
        // Same flow as the single-text variant, except that convertArray builds the request for
        // the multi-answer or oral composition types.
        super.startRecord(array, filePath, type, option);

        mRecorder.start(mRecordFilePath, new ChivoxRecorder.Callback() {
            @Override
            public void onData(byte[] data, int size) {
                AIEngine.aiengine_feed(mEngineId, data, size);
            }

            @Override
            public void onError(String message) {
                reportError(message, 1000007);
                mRecordFilePath = null;
                mPhonetic = "";
                cancelTimeoutRunnable();
                mState = STATE_IDLE;
            }

            @Override
            public void onStarted() {
                byte[] id = new byte[64];
                AIEngine.aiengine_start(mEngineId, convertArray(array, mType), id, mNativeCallback, this);
                if (mCallback != null) {
                    mCallback.onStartRecord();
                }
            }

            @Override
            public void onStopped() {
                AIEngine.aiengine_stop(mEngineId);
                if (mCallback != null) {
                    mCallback.onStartEvaluate(mRecordFilePath, mVadBinPath != null);
                }
            }
        });
        mState = STATE_RECORDING;
    }

    @Override
    public void stopRecord(Handler handler) {
        super.stopRecord(handler);
        if (mRecorder != null) mRecorder.stop();
        // Only an active recording moves to EVALUATING; calling stopRecord while idle leaves the
        // state unchanged.
        if (mState == STATE_RECORDING) {
            mState = STATE_EVALUATING;
        }
        // A later VAD end message can overwrite this with VoiceEnd before the result arrives.
        mEndReason = "UserAction";
    }

    @Override
    public void cancelRecord() {
        if (mRecorder != null) mRecorder.stop();
        // Discards the native session; because the state becomes IDLE, a late native result is not
        // forwarded to the callback.
        AIEngine.aiengine_cancel(mEngineId);
        mState = STATE_IDLE;
    }

    @Override
    public void cleanCache() {
        // Stops any active recording before the base class clears its cached data.
        stopRecord(null);
        super.cleanCache();
    }

    @Override
    public boolean isReady() {
        return mRecorder != null;
    }

    @Override
    public boolean isRecording() {
        return mRecorder != null && mRecorder.isRunning();
    }

    @Override
    public RecordEngineFactory.RecordEngineType engineType() {
        return RecordEngineFactory.RecordEngineType.kChivox;
    }

    @Override
    public String engineName() {
        return "Chivox";
    }

    private String convertString(String text, int type) {
        text = removeInvalidChar(text);
        // Text requested as a word but containing several words is scored as a sentence; for
        // example "good morning" splits into 2 parts, switches to CHIVOX_SENTENCE and so takes the
        // default branch.
        if (type == CHIVOX_WORD && text.split(" ").length > 1) {
            type = CHIVOX_SENTENCE;
        }
        switch (type) {
            case CHIVOX_PARAGRAPH:
                ChivoxParagraphData json0 = new ChivoxParagraphData(mUid, CORE_TYPE_PARAGRAPH, text);
                json0.setVadPath(mVadBinPath);
                return GsonUtils.toJson(json0);
            case CHIVOX_WORD:
                // The boolean is true for both word core types and false for both sentence core
                // types.
                ChivoxWordSentenceData json1 = new ChivoxWordSentenceData(mUid, CORE_TYPE_WORD, text, true);
                json1.setVadPath(mVadBinPath);
                return GsonUtils.toJson(json1);
            case CHIVOX_SENTENCE_CHILD:
                ChivoxWordSentenceData json2 = new ChivoxWordSentenceData(mUid, CORE_TYPE_SENTENCE_CHILD, text, false);
                json2.setVadPath(mVadBinPath);
                return GsonUtils.toJson(json2);
            case CHIVOX_WORD_CHILD:
                ChivoxWordSentenceData json3 = new ChivoxWordSentenceData(mUid, CORE_TYPE_WORD_CHILD, text, true);
                json3.setVadPath(mVadBinPath);
                return GsonUtils.toJson(json3);
            default:
                ChivoxWordSentenceData json = new ChivoxWordSentenceData(mUid, CORE_TYPE_SENTENCE, text, false);
                json.setVadPath(mVadBinPath);
                return GsonUtils.toJson(json);
        }
    }

    private String convertArray(List<String> array, int type) {
        String coreType;
        switch (type) {
            case  CHIVOX_ORAL_ANSWER_LONG:
                coreType = CORE_TYPE_ORAL_COMPOSITION_NULL;
                break;
            // Picture composition needs more than 3 answers; with 3 or fewer, or a null list, this
            // case falls through to the multi-answer core type, so 4 answers give the picture type
            // and 2 give the multi-answer type.
            case  CHIVOX_ORAL_ANSWER_PIC:
                int count = 0;
                if (array != null) count = array.size();
                if (count > 3) {
                    coreType = CORE_TYPE_ORAL_COMPOSITION_PIC;
                    break;
                }
            default:
                coreType = CORE_TYPE_MULTI_ANSWER;
        }
        ChivoxMultiAnswersData json = new ChivoxMultiAnswersData(mUid, coreType, array);
        json.setVadPath(mVadBinPath);
        return GsonUtils.toJson(json);
    }

    public static String removeInvalidChar(String text) {
        if (text != null) {
            // Adds a space after every period that is not between two digits, so "end.Next"
            // becomes "end. Next" while "3.5" stays as it is; ? and ! get the same treatment next.
            text = text.replaceAll("(?<!\\d)\\.|\\.(?!\\d)", ". ");
            text = text.replaceAll("\\?", "? ");
            text = text.replaceAll("!", "! ");
            text = text.replaceAll("\n|\r", " ");
            // Collapses the runs of spaces created by the replacements above into single spaces.
            text = text.replaceAll(" ++", " ");
            text = text.replaceAll("\"", "");
            text = text.replaceAll("\\u00a0", " ");
            // "50%" becomes "50 percent" before numbers are normalized.
            text = text.replaceAll("%", " percent");

            // Runs last, so it sees text already split at punctuation and with percent signs
            // spelled out.
            text = NumberToWords.normalizeWords(text);
        }
        return text;
    }

    private AIEngine.aiengine_callback mNativeCallback = new AIEngine.aiengine_callback() {
        @Override
        public int run(byte[] id, int messageType, byte[] data, int dataSize) {
            // Only JSON messages are handled; any other message type goes straight to clearing
            // mRecordFilePath and mPhonetic.
            if (messageType == AIEngine.AIENGINE_MESSAGE_TYPE_JSON) {
                String json = new String(data, 0, dataSize).trim();
                if (mVadBinPath != null) {
                    // VAD status or volume messages: a vad_status of 2 ends the recording
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // VAD and volume messages return 0 before parsing, so they never reach the
                        // result path, reset the state or clear the recording fields; text that is
                        // not valid JSON falls through to the parser.
                        if (jsonObject.has("vad_status") || jsonObject.has("volume")) {
                            int vadStatus = jsonObject.optInt("vad_status");
                            if (vadStatus == 2) {
                                // The stop is posted to the worker thread instead of running
                                // inside the native callback, and mEndReason is set there just
                                // before the recorder stops.
                                runOnWorkThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mEndReason = "VoiceEnd";
                                        mRecorder.stop();
                                    }
                                });
                            }
                            return 0;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                RecordResult result = ChivoxJsonParser.parse(json, mPhonetic, mType, mSentenceArray);
                // Results are delivered only while recording or evaluating, so output after
                // cancelRecord or after an earlier result is dropped; an empty error goes to
                // onResult, otherwise onError gets the parsed error id.
                if (mCallback != null && (mState == STATE_EVALUATING || mState == STATE_RECORDING)) {
                    if (TextUtils.isEmpty(result.getError())) {
                        mCallback.onResult(result, mRecordFilePath, mEndReason, "", mType);
                    } else {
                        mCallback.onError(result.getError(), result.getErrorId(), RecordEngineFactory.RecordEngineType.kChivox, mType);
                    }
                }
                // Every JSON result, whether delivered or not, ends the session: the recorder
                // stops if it is still running, the timeout is cancelled and the state returns to
                // IDLE.
                if (mRecorder.isRunning()) mRecorder.stop();
                cancelTimeoutRunnable();
                mState = STATE_IDLE;
            }
            mRecordFilePath = null;
            mPhonetic = "";
            return 0;
        }
    };

    private void runOnWorkThread(Runnable runnable) {
        mWorkThread.execute(runnable);
    }

    /**
     * Copies an asset into destination once and returns its absolute path; an existing file is
     * reused as it is, and on IOException the partial file is deleted and null is returned.
     */
    private String copyFileFromAssets(File destination, String fileName) {
        File file = new File(destination, fileName);
        if (!file.exists()) {
            OutputStream fos = null;
            InputStream is = null;
            try {
                fos = new FileOutputStream(file);
                is = mContext.getAssets().open(fileName);
                byte[] buf = new byte[1024];
                // Reads 1 KB at a time until read returns 0 or -1.
                for (int n = is.read(buf); n > 0; n = is.read(buf)) {
                    fos.write(buf, 0, n);
                }
                fos.flush();
                is.close();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
                return null;
            } finally {
                // The finally block also closes the streams on the error path, where the explicit
                // closes in the try were skipped.
                try {
                    if (is != null) is.close();
                } catch (IOException ignored) {
                }
                try {
                    if (fos != null) fos.close();
                } catch (IOException ignored) {
                }
            }
        }
        return file.getAbsolutePath();
    }
}
