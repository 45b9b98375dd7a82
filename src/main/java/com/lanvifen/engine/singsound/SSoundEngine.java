/*
 * Adapts a cloud speech-scoring engine to the app's record-engine interface. The constructor
 * starts engine setup on a background thread, and the engine's onReady event marks the engine idle
 * and reports how long setup took. Each startRecord normalizes the reference text, turns the
 * question type into a scoring request and starts an engine session that takes custom audio. It
 * then starts the shared recorder, whose onData callback feeds captured buffers into the engine.
 * Recording ends through stopRecord, cancelRecord, or the engine's length and silence events;
 * scores come back through onResult, which is parsed and passed on with the end reason, and errors
 * come back through onEnd.
 */
package com.lanvifen.engine.singsound;

import android.content.Context;
import android.os.Handler;

import com.constraint.ServerType;
import com.lanvifen.engine.RecordCallback;
import com.lanvifen.engine.RecordEngineFactory;
import com.lanvifen.engine.RecordEngineImp;
import com.lanvifen.engine.RecordResult;
import com.lanvifen.engine.chivox.ChivoxRecorder;

import app.speech2.BaseSingEngine;
import app.speech2.SingEngine;
import app.util.GsonUtils;
import app.util.LogUtils;
import app.util.NumberToWords;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 声回的engine
 */
public class SSoundEngine extends RecordEngineImp {

    /**
     * Prefixes the error description built in onEnd and serves as a log tag.
     */
    private String TAG = "SSoundEngine";

    // vad 模型，用来进行开头和结尾的静音检测
    private static final String VAD_BIN_FILE = "vad.0.1.bin";
    /**
     * Core type names placed in the scoring request; startString and startArray choose among them
     * by question type.
     */
    private static final String CORE_TYPE_PARAGRAPH = "en.pred.score";
    private static final String CORE_TYPE_ALPHA = "en.alpha.score";
    private static final String CORE_TYPE_CHOC = "en.choc.score";
    private static final String CORE_TYPE_ORAL_COMPOSITION = "en.pict.score";
    private static final String CORE_TYPE_SENTENCE = "en.sent.score";
    private static final String CORE_TYPE_SENT_REC = "en.sent.rec";
    private static final String CORE_TYPE_WORD = "en.word.score";
    private static final String CORE_TYPE_MULTI_ANSWER = "en.pqan.score";
    private static final String CORE_TYPE_RETELL_STORY = "en.retell.score";
    private static final String CORE_TYPE_PCHA = "en.pcha.score";
    private static final String CORE_TYPE_PCHE = "en.pche.score";

    // 声回的录音组件
    private ChivoxRecorder mRecorder;
    // 声回测评引擎
    private SingEngine mSingEngine = null;

    /**
     * Set only by onReady and returned by isReady, so it stays false while the background
     * initialization is still running.
     */
    private Boolean mInitSingEngine = false;
    /**
     * startTime is taken in the constructor before the init thread starts, and endTime in onReady,
     * so the difference passed to onPrepared is the engine's setup time in milliseconds.
     */
    private long startTime;
    private long endTime;
    /**
     * Why the take ended, sent along with each result: UserAction from stopRecord, VoiceEnd from
     * the length limit or trailing silence.
     */
    private String mEndReason;
    /**
     * Used both to configure the engine's VAD and as the flag passed to onStartEvaluate when the
     * recorder stops.
     */
    private boolean mVad;

    // 调节阈值
    private int mTypeThres;

    /**
     * Returns before the engine is usable, because initEngine only starts a thread; readiness is
     * reported later through onPrepared and isReady.
     */
    public SSoundEngine(Context context, float threshold, String uid, boolean vad, RecordCallback callback) {
        super(context, uid, callback);
        mVad = vad;
        // For example, a threshold of 1.0 becomes adjust level 1, and 1.3 becomes 2; see
        // convertScoreAdjust.
        mTypeThres = convertScoreAdjust(threshold);
        startTime = System.currentTimeMillis();
        mState = STATE_INVALID;
        initEngine(context, vad);
        if(mRecorder == null){
            mRecorder = ChivoxRecorder.sharedInstance();
        }
    }

    /**
     * 初始化引擎
     */
    private void initEngine(final Context context, final boolean vad) {

        // Engine creation and setup run off the caller's thread; any exception thrown there is
        // reported to the callback as error 1000008 instead of reaching the constructor.
        Thread thread = new Thread() {
            public void run() {
                try {
                    mSingEngine = SingEngine.newInstance(context);
                    // 设置引擎监听器
                    mSingEngine.setEventListener(mResultListener);
                    // 设置使用的服务：云服务
                    mSingEngine.setServerType(ServerType.CLOUD);
                    long logEnable = 0;
                    long logLevel = 4;

                    boolean debugMode = false;
                    mSingEngine.setLogEnable(logEnable);
                    mSingEngine.setDebugMode(debugMode);
                    mSingEngine.setLogLevel(logLevel);

                    // 配置vad信息；
                    mSingEngine.setVadEnabled(vad, VAD_BIN_FILE);

                    // 初始化 json
                    JSONObject initCfg = mSingEngine.buildInitJson("YOUR_APP_KEY", "YOUR_APP_SECRET");
                    // 设置json 初始化配置
                    mSingEngine.setInitConfig(initCfg);         //第一步:引擎初始化
                    // 初始开始引擎init
                    mSingEngine.initialize();
                    // Second setup step after initialize; completion is signalled by the engine
                    // through onReady, not by this thread finishing.
                    mSingEngine.playAudio();                //第二步
                    LogUtils.info("SingSoundEngine", "initEngine:getVersionName------------> " + mSingEngine.getSdkVersion());

                } catch (Exception e) {
                    e.printStackTrace();
                    if (mCallback != null)
                        mCallback.onError("Initial SSound engine failed", 1000008, RecordEngineFactory.RecordEngineType.kSingSound, mType);
                }
            }
        };
        thread.start();
    }

    /**
     * 测评结果的监听
     */
    private BaseSingEngine.EngineEventListener mResultListener = new BaseSingEngine.EngineEventListener() {
        @Override
        public void onBegin() {
            LogUtils.info("SingSoundEngine", "onBegin:------------> ");
        }

        // Left empty; captured audio reaches the engine through mRecorderCB.onData instead.
        @Override
        public void onRecordingBuffer(byte[] buffer, int size) {

        }

        @Override
        public void onUpdateVolume(int volume) {
            if (mCallback != null) {
                mCallback.onVolume(volume);
            }
        }

        /**
         * 引擎抛出的错误
         **/
        @Override
        public void onEnd(int errorCode, String errorMsg) {
            // Code 0 is not reported as an error, and any non-zero code goes to onError with TAG
            // prefixed to the standardized message; in both cases a running recorder is stopped
            // and the timeout is cancelled.
            LogUtils.info("SingSoundEngine", "onEnd: i = " + errorCode + " s = " + errorMsg);
            String desc = TAG + SingsoundJsonParser.standardErr(errorCode, errorMsg);
            if (mCallback != null && errorCode != 0) {
                LogUtils.info("SingSoundEngine", "onEnd: ------onError------> ");
                mCallback.onError(desc, errorCode, RecordEngineFactory.RecordEngineType.kSingSound, mType);
            }
            // 停止录音
            if (mRecorder.isRunning()) {
                mRecorder.stop();
            }
            cancelTimeoutRunnable();
        }

        /**
         * 测评结果
         **/
        @Override
        public void onResult(JSONObject jsonObject) {
            LogUtils.info("SingSoundEngine", "onResult:----engine result--------> " + jsonObject.toString());

            // mType and mSentenceArray decide how the engine JSON is mapped into a RecordResult.
            RecordResult result = SingsoundJsonParser.parse(jsonObject, mType, mSentenceArray);

            LogUtils.info("SingSoundEngine", "onResult:---RecordResult---------> " + GsonUtils.toJson(result));

            if (mCallback != null) {
                // mEndReason tells the receiver whether the user or voice detection ended the
                // take.
                mCallback.onResult(result, mRecordFilePath, mEndReason, "", mType);
            }
            // 停止录音
            if (mRecorder.isRunning()) {
                mRecorder.stop();
            }
            cancelTimeoutRunnable();
        }

        @Override
        public void onRecordStop() {

        }

        @Override
        public void onPlayCompeleted() {

        }

        /**
         * 引擎内部的录音到达最大上限
         **/
        @Override
        public void onRecordLengthOut() {
            // Hitting the engine's length limit stops both the recorder and the engine session and
            // marks the end as VoiceEnd, so a later result reports an automatic end.
            if (mRecorder != null) {
                mRecorder.stop();
            }
            if (mSingEngine != null) {
                mSingEngine.stopRecording();
            }
            mEndReason = "VoiceEnd";
        }

        /**
         * 引擎初始化完成
         **/
        @Override
        public void onReady() {
            // Runs when engine initialization completes; it is the only place that sets the ready
            // flag and moves mState from invalid to idle.
            mInitSingEngine = true;
            mState = STATE_IDLE;
            endTime = System.currentTimeMillis();
            if (mCallback != null) {
                mCallback.onPrepared(RecordEngineFactory.RecordEngineType.kSingSound, endTime - startTime);
            }
        }

        /**
         * 引擎内部检测到了后端静音
         **/
        @Override
        public void onBackVadTimeOut() {
            // Trailing silence ends the take exactly like the length limit: both sides stop and
            // the reason becomes VoiceEnd.
            LogUtils.info("SingSoundEngine", "onBackVadTimeOut:------------> ");
            if (mRecorder != null) {
                mRecorder.stop();
            }
            if (mSingEngine != null) {
                mSingEngine.stopRecording();
            }
            mEndReason = "VoiceEnd";
        }

        /**
         * 引擎内部检测到了前端静音
         **/
        @Override
        public void onFrontVadTimeOut() {
            // Silence before any speech cancels the engine session rather than stopping it, and
            // mEndReason is left as it was.
            if (mRecorder != null) {
                mRecorder.stop();
            }
            if (mSingEngine != null) {
                mSingEngine.cancelRecording();
            }
        }

    };

    /**
     * Builds the single-text request. The question type selects the core type: word and paragraph
     * types have their own, and every other type is scored as a sentence. mTypeThres goes in as
     * the adjust level, and the payload passes through Gson into a JSONObject for buildStartJson.
     */
    private void startString(String text, int type) {
        try {
            String strRequest = "";
            switch (type) {
                case CHIVOX_WORD:
                    SingsoundStringData data = new SingsoundStringData(CORE_TYPE_WORD, text, mTypeThres);
                    strRequest = GsonUtils.toJson(data);
                    break;
                case CHIVOX_PARAGRAPH:
                    strRequest = GsonUtils.toJson(new SingsoundStringData(CORE_TYPE_PARAGRAPH, text, mTypeThres));
                    break;
                default:
                    strRequest = GsonUtils.toJson(new SingsoundStringData(CORE_TYPE_SENTENCE, text, mTypeThres));
                    break;
            }
            JSONObject request = new JSONObject(strRequest);
            LogUtils.info(TAG, "SingSoundEngine: " + " request" + GsonUtils.toJson(request));
            JSONObject startCfg = mSingEngine.buildStartJson(mUid, request);
            LogUtils.info(TAG, "SingSoundEngine: " + " startCfg" + GsonUtils.toJson(startCfg));
            if (mSingEngine != null) {
                if (startCfg != null) {

                    mSingEngine.setStartConfig(startCfg);
                    // In custom-audio mode the session is fed through feedAudio from
                    // mRecorderCB.onData.
                    mSingEngine.startWithCustomAudio();
                }
            }
        } catch (Exception e) {
            // A failure while building or starting the request is only printed, so startRecord
            // still starts the recorder and sets the recording state.
            e.printStackTrace();
        }
    }

    /**
     * Multi-text variant. Picture-description and multi-answer types get their own core types and
     * payload classes, every other type is sent as story retelling, and no threshold is included.
     */
    private void startArray(List<String> textList, int type) {
        try {
            String strRequest = "";
            switch (type) {
                case CHIVOX_ORAL_ANSWER_PIC:
                    strRequest = GsonUtils.toJson(new SingsoundMultiLongData(CORE_TYPE_ORAL_COMPOSITION, textList));
                    break;
                case CHIVOX_ORAL_ANSWER:
                    strRequest = GsonUtils.toJson(new SingsoundMultiAnswersData(CORE_TYPE_MULTI_ANSWER, textList));
                    break;
                default:
                    strRequest = GsonUtils.toJson(new SingsoundMultiLongData(CORE_TYPE_RETELL_STORY, textList));
                    break;
            }
            JSONObject request = new JSONObject(strRequest);
            JSONObject startCfg = mSingEngine.buildStartJson(mUid, request);
            LogUtils.info(TAG, "SingSoundEngine: " + " startCfg" + GsonUtils.toJson(startCfg));
            if (mSingEngine != null) {
                if (startCfg != null) {

                    mSingEngine.setStartConfig(startCfg);
                    mSingEngine.startWithCustomAudio();
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught here, unlike startString, so other exceptions propagate
            // to the caller of startRecord.
            e.printStackTrace();
        }
    }


    // 规范化测评文本中的标点和特殊字符
    public static String removeInvalidChar(String str) {
        if(str != null) {
            String newStr = str.replaceAll("(?<!\\d)\\.|\\.(?!\\d)", ". ").replaceAll("\\?", "? ").replaceAll("!", "! ").replaceAll("\n|\r", " ").
                    replaceAll(" ++", " ").replaceAll("\"", "").replaceAll("\\u00a0", " ").replaceAll("%", " percent").
                    replace("True", "true");
            newStr = NumberToWords.normalizeWords(newStr);
            return newStr;
        }
        // Null input stays null.
        return null;
    }

    @Override
    public RecordEngineFactory.RecordEngineType engineType() {
        return RecordEngineFactory.RecordEngineType.kSingSound;
    }

    @Override
    public boolean isReady() {
        return mInitSingEngine;
    }

    @Override
    public void stopRecord(Handler requestHandler) {
        // Both the recorder and the engine session are stopped. mState becomes evaluating only
        // when it was recording, so a stop in any other state leaves it unchanged, and the end
        // reason is always UserAction.
        super.stopRecord(requestHandler);
        if (mRecorder != null) {
            mRecorder.stop();
        }
        if (mSingEngine != null) {
            mSingEngine.stopRecording();
        }
        if (mState == STATE_RECORDING) {
            mState = STATE_EVALUATING;
        }
        mEndReason = "UserAction";
    }

    @Override
    public void cancelRecord() {
        // Unlike stopRecord, this cancels the engine session and returns to idle whatever the
        // previous state was, without touching mEndReason.
        if (mRecorder != null) {
            mRecorder.stop();
        }
        if (mSingEngine != null) {
            mSingEngine.cancelRecording();
        }
        mState = STATE_IDLE;
    }

    @Override
    public boolean isRecording() {

        // Reflects only the shared recorder, not the engine session.
        return mRecorder != null && mRecorder.isRunning();
    }


    @Override
    public void startRecord(String text, String filePath, int type, final int option) {
        // If checkSanity rejects the text, nothing is started and no state changes.
        if (checkSanity(text)) {
            super.startRecord(text, filePath, type, option);
            text = removeInvalidChar(text);
            // The engine session is configured and started before the recorder, so the first
            // buffers from onData arrive after startWithCustomAudio.
            startString(text, type);
            mRecorder.start(filePath, mRecorderCB);
            mState = STATE_RECORDING;
        }
    }

    @Override
    public void startRecord(List<String> sentenceList, String filePath, int type, final int option) {
        // Each sentence is normalized separately; a null entry stays null in cleanList.
        if (checkSanity(sentenceList)) {
            super.startRecord(sentenceList, filePath, type, option);
            List<String> cleanList = new ArrayList<>();
            for (String s : sentenceList) {
                cleanList.add(removeInvalidChar(s));
            }
            startArray(cleanList, type);
            mRecorder.start(filePath, mRecorderCB);
            mState = STATE_RECORDING;
        }
    }

    @Override
    public String engineName() {
        return "SingSoundEngine";
    }

    /**
     * 声回录音组件的回掉监听
     **/
    private ChivoxRecorder.Callback mRecorderCB = new ChivoxRecorder.Callback() {
        @Override
        public void onStarted() {
            if (mCallback != null) {
                // Called from the recorder, so onStartRecord follows the actual start of audio
                // capture.
                mCallback.onStartRecord();
            }
        }

        @Override
        public void onStopped() {
            // onStartEvaluate is sent whenever the recorder stops, whatever stopped it; the score
            // itself arrives later through onResult.
            LogUtils.info("SingSoundEngine", "recordcallback  onStopped: ------------> ");
            if (mCallback != null) {
                mCallback.onStartEvaluate(mRecordFilePath, mVad);
            }
        }

        @Override
        public void onData(byte[] data, int len) {
            if (mSingEngine != null) {
                // 将录音机采集到的数据，传送给声回引擎
                mSingEngine.feedAudio(data, len);
            }
        }

        @Override
        public void onError(String error) {
            // Besides reporting 1000007, a recorder failure clears the take's file path and
            // phonetic text and cancels the timeout; the engine session itself is neither stopped
            // nor cancelled here.
            reportError(error, 1000007);
            mRecordFilePath = null;
            mPhonetic = "";
            cancelTimeoutRunnable();
            mState = STATE_IDLE;
        }
    };


    /**
     * Maps the threshold to one of four levels: 0.6 to 0.8 gives 3, above 0.8 and below 1.1 gives
     * 1, above 1.6 up to 1.9 gives 4, and anything else, such as 1.3 or 2.0, gives 2. Because the
     * float is compared with double literals, 0.8f counts as slightly above 0.8 and yields 1.
     */
    private int convertScoreAdjust(float raw) {
        if (0.6 <= raw && raw <= 0.8) {
            return 3;
        } else if (0.8 <= raw && raw < 1.1) {
            return 1;
        } else if (1.6 < raw && raw <= 1.9) {
            return 4;
        } else {
            return 2;
        }
    }
}
