/*
 * Adapts the AIEngine speech evaluation library to the RecordEngineImp interface, pairing it with
 * the shared ChivoxRecorder. The constructor creates the native engine on a single worker thread
 * and then reports onPrepared or onError. Each startRecord overload starts the recorder, and its
 * callbacks build the JSON request, start the evaluation, feed it audio chunks and stop it.
 * Results return through mNativeCallback, which also stops the recorder on a VAD status message.
 * mState is -1 while initializing or after a failed start-up, 0 when idle, 1 while recording and 2
 * once the user has stopped.
 */
package com.lanvifen.soundengine.chivox;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.chivox.AIEngine;
import com.lanvifen.http.JsonBuilder;
import com.lanvifen.soundengine.EnginLogUtils;
import com.lanvifen.soundengine.RecordCallback;
import com.lanvifen.soundengine.RecordEngineFactory;
import com.lanvifen.soundengine.RecordEngineImp;
import com.lanvifen.soundengine.RecordResult;
import com.lanvifen.soundengine.Utils;

import java.io.Closeable;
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

    public static final String CHIVOX_SERVER = "ws://cloud.chivox.com:80/";
    public static final int CHIVOX_SERVER_TIMEOUT = 10;
    private static final String CORE_TYPE_SENTENCE = "en.sent.score";  // 句子
    private static final String CORE_TYPE_PARAGRAPH = "en.pred.exam";  // 篇章
    private static final String CORE_TYPE_WORD = "en.word.score";
    private static final String CORE_TYPE_SENTENCE_CHILD = "en.sent.child";    // 儿童句子
    private static final String CORE_TYPE_WORD_CHILD = "en.word.child";
    private static final String CORE_TYPE_ORAL_COMPOSITION_PIC = "en.pict.exam";
    private static final String CORE_TYPE_MULTI_ANSWER = "en.strn.exam";
    private static final String CORE_TYPE_ORAL_COMPOSITION_NULL = "en.oesy.exam";

    private static final String VAD_BIN_FILE = "vad.0.10.20131216.bin";  // asset目录下的文件VAD
    private static final String PROVISION_FILE = "aiengine_2017_8_7.provision"; // asset目录下的
    /**
     * Handle returned by aiengine_new, where 0 means no engine. It is written on the worker thread
     * and read by methods on the calling thread, and volatile makes that write visible to them.
     */
    private volatile long mEngineId;
    /**
     * Absolute path of the copied VAD model, or null when VAD was not requested or the copy
     * failed. Requests, onStartEvaluate and the result handling all test it to decide whether VAD
     * is in use.
     */
    private String mVadBinPath;
    private ChivoxRecorder mRecorder;

    /**
     * A single thread, so the initialization task and the VAD stop tasks run one at a time in the
     * order they were submitted.
     */
    private ExecutorService mWorkThread = Executors.newFixedThreadPool(1);

    /**
     * Passed along with each result: "UserAction" after stopRecord and "VoiceEnd" after a
     * VAD-triggered stop. It is not reset between sessions.
     */
    private String mEndReason;

    public ChivoxEngine(final Context context, final String paramKeys, String uid, final boolean vad, final RecordCallback callback) {
        super(context, uid, callback);
        // Stays -1 until the worker task below finishes; isReady also stays false until then,
        // because mRecorder is still null.
        mState = -1;
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                // mEngineId starts at 0 for a new instance, so the native engine is created here
                // once.
                if (mEngineId == 0) {
                    File fileDir = mContext.getApplicationContext().getFilesDir();
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }
                    // The provision file is required. The VAD model is copied only when vad is
                    // true, and a failed copy leaves mVadBinPath null, so the engine then runs
                    // without VAD instead of failing.
                    String provisionPath = copyFileFromAssets(fileDir, PROVISION_FILE);
                    mVadBinPath = vad ? copyFileFromAssets(fileDir, VAD_BIN_FILE) : null;
                    if (null == provisionPath) {
                        EnginLogUtils.e("ChivoxEngine", "can not find provision file!!");
                        if (null != callback) callback.onError("Initial SSound engine failed", 1000008, RecordEngineFactory.RecordEngineType.kChivox, mType);
                        return;
                    }
                    // paramKeys must look like "appKey:secretKey". Extra ':'-separated parts are
                    // ignored, and fewer than two parts fail initialization with error 1000008.
                    String[] keyPair = paramKeys.split(":");
                    if (keyPair.length < 2) {
                        EnginLogUtils.e("ChivoxEngine", "please set \"appKey:privateKey\" as parameter keys");
                        if (null != callback) callback.onError("Initial SSound engine failed", 1000008, RecordEngineFactory.RecordEngineType.kChivox, mType);
                        return;
                    }
                    ChivoxConfigData config = new ChivoxConfigData(keyPair[0],
                            keyPair[1],
                            provisionPath,
                            mVadBinPath);
                    String configJsonString = JsonBuilder.toJsonString(config);

                    long ts = System.currentTimeMillis();
                    mEngineId = AIEngine.aiengine_new(configJsonString, mContext.getApplicationContext());
                    EnginLogUtils.d("ChivoxEngine", "AIEngine.aiengine_new finished, spent " + (System.currentTimeMillis() - ts) + " ms");
                    // A zero handle means no native engine was created; mState stays -1 and
                    // mRecorder stays null.
                    if (mEngineId == 0) {
                        if (null != callback) callback.onError("Initial SSound engine failed", 1000008, RecordEngineFactory.RecordEngineType.kChivox, mType);
                        return;
                    }
                }
                if (null == mRecorder) {
                    mRecorder = ChivoxRecorder.sharedInstance();
                }
                // Only now is the engine usable: mState is 0 and mRecorder, which isReady checks,
                // is set.
                mState = 0;
                if (null != callback) callback.onPrepared(RecordEngineFactory.RecordEngineType.kChivox);
            }
        });

    }

    @Override
    public void startRecord(final String content, String phonetic, int recordTimeout, int type) {
        // When checkSanity fails, nothing is started and mState keeps its current value.
        if (!checkSanity(content)) {
            return;
        }
        // Runs before mRecorder.start, so the recorder and its callbacks use whatever this call
        // leaves in mRecordFilePath and mType.
        super.startRecord(content, phonetic, recordTimeout, type);

        mRecorder.start(mRecordFilePath,
                new ChivoxRecorder.Callback() {
                    @Override
                    public void onStarted() {
                        // 发起语评
                        byte[] userData = new byte[64]; // XXX: 根据实际需要，分配至少64字节的空间
                        // The evaluation begins only when the recorder reports it has started, and
                        // its results arrive on mNativeCallback.
                        AIEngine.aiengine_start(mEngineId, convertString(content, mType), userData, mNativeCallback, this);
                        if (null != mCallback) mCallback.onStartRecord();
                    }

                    @Override
                    public void onData(byte[] data, int length) {
                        // 将音频数据发给语评
                        AIEngine.aiengine_feed(mEngineId, data, length);
                    }

                    @Override
                    public void onStopped() {
                        // The flag passed to onStartEvaluate tells the caller whether VAD was in
                        // use for this recording.
                        AIEngine.aiengine_stop(mEngineId);
                        if (null != mCallback) mCallback.onStartEvaluate(mRecordFilePath, mVadBinPath != null);
                    }

                    @Override
                    public void onError(String error) {
                        // A recorder failure for a single text is reported as 1000006, and one in
                        // the list overload as 1000007. The session fields are then cleared and
                        // mState returns to 0.
                        reportError(error, 1000006);

                        mRecordFilePath = null;
                        mPhonetic = "";
                        cancelTimeoutRunnable();
                        mState = 0;
                    }
                }
        );
        mState = 1;
    }

    @Override
    public void startRecord(final List<String> words, String phonetic, int recordTimeout, int type) {
        if (!checkSanity(words))
            return;
        super.startRecord(words, phonetic, recordTimeout, type);

        mRecorder.start(mRecordFilePath,
                new ChivoxRecorder.Callback() {
                    @Override
                    public void onStarted() {
                        // 发起语评
                        byte[] userData = new byte[64]; // XXX: 根据实际需要，分配至少64字节的空间
                        // Same flow as the single-text overload, except that convertArray builds
                        // the request from the list of answers.
                        AIEngine.aiengine_start(mEngineId, convertArray(words, mType), userData, mNativeCallback, this);
                        if (null != mCallback) mCallback.onStartRecord();
                    }

                    @Override
                    public void onData(byte[] data, int length) {
                        // 将音频数据发给语评
                        AIEngine.aiengine_feed(mEngineId, data, length);
                    }

                    @Override
                    public void onStopped() {
                        AIEngine.aiengine_stop(mEngineId);
                        if (null != mCallback) mCallback.onStartEvaluate(mRecordFilePath, mVadBinPath != null);
                    }

                    @Override
                    public void onError(String error) {
                        reportError(error, 1000007);

                        mRecordFilePath = null;
                        mPhonetic = "";
                        cancelTimeoutRunnable();
                        mState = 0;
                    }
                }
        );
        mState = 1;
    }

    @Override
    public void stopRecord(Handler handler) {
        super.stopRecord(handler);
        if (mRecorder != null) {  // stop record
            mRecorder.stop();
        }
        // Only a recording session moves to 2. Results are still delivered in state 2, so an
        // evaluation that finishes after the user stops is reported.
        if (mState == 1) {
            mState = 2;
        }
        mEndReason = "UserAction";
    }

    @Override
    public void cancelRecord() {
        if (mRecorder != null) { // stop record
            mRecorder.stop();
        }
        // Because mState becomes 0 here, any result that still reaches mNativeCallback is dropped
        // instead of being passed to mCallback.
        AIEngine.aiengine_cancel(mEngineId); // cancel evaluation
        mState = 0;
    }

    @Override
    public RecordEngineFactory.RecordEngineType engineType() {
        return RecordEngineFactory.RecordEngineType.kChivox;
    }

    @Override
    public String engineName() {
        return "Chivox";
    }

    @Override
    public void cleanCache() {
        // Stops any recording before the base class clears its cache.
        stopRecord(null);
        super.cleanCache();
    }

    @Override
    public boolean isRecording() {
        if (null != mRecorder) {
            return mRecorder.isRunning();
        } else {
            return false;
        }
    }

    @Override
    public boolean isReady() {
        // True only after initialization succeeded, since mRecorder is assigned at the end of the
        // worker task.
        return null != mRecorder;
    }

    private void runOnWorkThread(Runnable runnable) {
        mWorkThread.execute(runnable);
    }

    private String copyFileFromAssets(File dir, String file) {
        // An existing file is reused as is, so a file already in dir is never replaced from the
        // assets.
        String outputFilePath = new File(dir, file).getAbsolutePath();

        File f = new File(outputFilePath);

        // 如果文件不存在，则从assets里面复制
        if (!f.exists()) {
            OutputStream os = null;
            InputStream is = null;
            try {
                os = new FileOutputStream(outputFilePath);
                is = mContext.getAssets().open(file);

                final int BUF_SIZE = 1024;
                byte[] buffer = new byte[BUF_SIZE];
                // read returns -1 at the end of the asset, which ends the loop.
                for (int count = is.read(buffer); count > 0; count = is.read(buffer)) {
                    os.write(buffer, 0, count);
                }

                os.flush();
                is.close();
                os.close();

            } catch (IOException e) {
                // On any I/O error both streams are closed and the partial file is deleted, so the
                // next call copies again; null tells the caller the file is missing.
                e.printStackTrace();
                closeQuietly(is);
                closeQuietly(os);
                f.delete();
                return null;
            }
        }

        return f.getAbsolutePath();
    }

    private static void closeQuietly(Closeable c) {
        // Close failures are ignored so that cleanup after an earlier error cannot throw.
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    private String convertString(String content, int type) {
        // The text is normalized for spacing and hyphens before it goes into the request.
        String text = removeInvalidChar(content);
        ChivoxDataBase dataBase = null;
        // 单词中含有空格时按句子评测
        switch (type == 2 && text.split(" ").length > 1 ? 0 : type) {
            case 1:
                dataBase = new ChivoxParagraphData(mUid, CORE_TYPE_PARAGRAPH, text);
                ((ChivoxParagraphData)dataBase).setVadPath(mVadBinPath);
                break;
            case 2:
                dataBase = new ChivoxWordSentenceData(mUid, CORE_TYPE_WORD, text, true);
                ((ChivoxWordSentenceData)dataBase).setVadPath(mVadBinPath);
                break;
            case 3:
                dataBase = new ChivoxWordSentenceData(mUid, CORE_TYPE_SENTENCE_CHILD, text, false);
                ((ChivoxWordSentenceData)dataBase).setVadPath(mVadBinPath);
                break;
            case 4:
                dataBase = new ChivoxWordSentenceData(mUid, CORE_TYPE_WORD_CHILD, text, true);
                ((ChivoxWordSentenceData)dataBase).setVadPath(mVadBinPath);
                break;
            default:
                dataBase = new ChivoxWordSentenceData(mUid, CORE_TYPE_SENTENCE, text, false);
                ((ChivoxWordSentenceData)dataBase).setVadPath(mVadBinPath);
                break;
        }
        return JsonBuilder.toJsonString(dataBase);
    }

    private String convertArray(List<String> answers, int type) {
        // A null list counts as size 0 for the choice below, though it is still passed on to
        // ChivoxMultiAnswersData.
        int size = answers != null ? answers.size() : 0;
        ChivoxMultiAnswersData dataBase = null;
        String core;
        switch (type) {
            case 7:
                // For type 7, 4 answers select CORE_TYPE_ORAL_COMPOSITION_PIC, while 3 or fewer
                // select CORE_TYPE_MULTI_ANSWER.
                core = size > 3 ? CORE_TYPE_ORAL_COMPOSITION_PIC : CORE_TYPE_MULTI_ANSWER;
                break;
            case 6:
                core = CORE_TYPE_ORAL_COMPOSITION_NULL;
                break;
            default:
                core = CORE_TYPE_MULTI_ANSWER;
                break;
        }
        dataBase = new ChivoxMultiAnswersData(mUid, core, answers);
        dataBase.setVadPath(mVadBinPath);
        return JsonBuilder.toJsonString(dataBase);
    }

    private AIEngine.aiengine_callback mNativeCallback = new AIEngine.aiengine_callback() {
        @Override
        public int run(byte[] bytes,
                       int type,
                       byte[] bytes1,
                       int len) {
            // Only JSON messages are handled; other message types go straight to the reset at the
            // end.
            if (type == AIEngine.AIENGINE_MESSAGE_TYPE_JSON) {
                // The payload is the first len bytes of bytes1, decoded with the default charset
                // and trimmed.
                String result = new String(bytes1, 0, len).trim();
                // use vad.
                if (mVadBinPath != null) {
                    try {
                        JSONObject tmpObj = new JSONObject(result);
                        // With VAD on, a message with vad_status or volume is an interim VAD
                        // report, not a score. It returns early, so it neither ends the session
                        // nor clears mRecordFilePath, which the final result still needs.
                        if (tmpObj.has("vad_status") || tmpObj.has("volume")) {
                            int vadStatus = tmpObj.optInt("vad_status");
                            // A vad_status of 2 ends the recording, but the "VoiceEnd" reason and
                            // the stop are handed to the worker thread instead of running inside
                            // this callback.
                            if (vadStatus == 2) {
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
                        // Text that is not valid JSON falls through and is parsed as a result.
                        e.printStackTrace();
                    }
                }
                // ChivoxJsonParser turns the raw JSON into a RecordResult, using the phonetic
                // text, type and sentence array kept for this session.
                RecordResult recordResult = ChivoxJsonParser.parse(result, mPhonetic, mType, mSentenceArray);
                // Results reach mCallback only in state 1 or 2. After cancelRecord or an earlier
                // result, mState is 0 and the message is dropped.
                if (null != mCallback && (mState == 2 || mState == 1)) {
                    if (TextUtils.isEmpty(recordResult.error)) {
                        mCallback.onResult(recordResult, mRecordFilePath, mEndReason, "", mType);
                    } else {
                        mCallback.onError(recordResult.error, recordResult.getErrorId(), RecordEngineFactory.RecordEngineType.kChivox, mType);
                    }
                }
                // A result can arrive while the recorder is still running, so the recorder is
                // stopped before the session returns to idle.
                if (mRecorder.isRunning()) mRecorder.stop();
                cancelTimeoutRunnable();
                mState = 0;
            }
            // Every message except a VAD report reaches this reset, non-JSON message types
            // included.
            mRecordFilePath = null;
            mPhonetic = "";
            return 0;
        }
    };

    public static String removeInvalidChar(String content) {
        if(null != content) {
            // A dot gets a following space unless it sits between two digits, so "Hi.Bob" becomes
            // "Hi. Bob" while "3.5" stays as it is. Runs of spaces are collapsed after the
            // punctuation steps, and "50%" becomes "50 percent".
            content = content.replaceAll("(?<!\\d)\\.|\\.(?!\\d)", ". ")    // append blank after dot
                    .replaceAll("\\?", "? ") // append blank after question mark
                    .replaceAll("!", "! ")   // append blank after exclamation mark
                    .replaceAll("\n|\r", " ") // replace line breaks by blank
                    .replaceAll(" ++", " ") // remove continuous empty char
                    .replaceAll("\"", "")   // remove quote char
                    .replaceAll("\\u00a0", " ") // replace no-break space by blank
                    .replaceAll("%", " percent") // replace % symbol by word percent
            ;
            content = Utils.word2Chars(content); // 处理单词中的连字符
        }

        // A null content is returned as null.
        return content;
    }

}
