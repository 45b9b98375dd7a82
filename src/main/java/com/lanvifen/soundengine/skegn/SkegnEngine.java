/*
 * Drives a speech-scoring engine: it records audio through the shared ChivoxRecorder, streams each
 * buffer into a native SkEgn session and turns the native JSON replies into RecordResult objects
 * for the RecordCallback. Setup runs once on a single-thread executor, which copies the provision
 * and resource files out of assets and creates the native engine. startRecord builds the request
 * JSON from the reference text and starts the recorder, and the recorder callbacks then start,
 * feed and stop the native session. mState tracks the session (-1 before setup, 0 idle, 1
 * recording, 2 stopped and waiting), and results or errors reach the callback only in states 1 or
 * 2. In offline mode the recording is also converted to MP3 and uploaded, and the result is
 * delivered only once both the score and the upload have finished, tracked as two bits in
 * mOfflineStatus.
 */
package com.lanvifen.soundengine.skegn;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.lanvifen.convert.JNIConvertUtil;
import com.lanvifen.http.JsonBuilder;
import com.lanvifen.http.NetworkRequest;
import com.lanvifen.soundengine.EnginLogUtils;
import com.lanvifen.soundengine.RecordCallback;
import com.lanvifen.soundengine.RecordEngineFactory;
import com.lanvifen.soundengine.RecordEngineImp;
import com.lanvifen.soundengine.RecordEngineManager;
import com.lanvifen.soundengine.RecordResult;
import com.lanvifen.soundengine.RecordUploader;
import com.lanvifen.soundengine.Utils;
import com.lanvifen.soundengine.XmlParseUtil;
import com.lanvifen.soundengine.chivox.ChivoxRecorder;
import com.lidroid.xutils.a_2;
import com.lidroid.xutils.b.b;
import com.lidroid.xutils.c.a.d;
import com.lidroid.xutils.c.b.b_2;
import com.lidroid.xutils.c.c;
import com.tt.SkEgn;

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

/**
 * Skegn语音引擎
 */
@SuppressWarnings("unused")
public class SkegnEngine extends RecordEngineImp {
    //region 常量
    private static final boolean SEND_DEBUG = true;
    private static final String DEBUG_API_URL = "http://pub.17kouyu.com:8030/s"; //调试打印的日志发送地址
    private static final String CORE_TYPE_MULTI_ANSWER = "open.eval"; //选择题核心
    private static final String CORE_TYPE_SENTENCE = "sent.eval"; //句子核心
    public static final String CORE_TYPE_WORD = "word.eval"; //单词核心
    private static final String CORE_TYPE_PARAGRAPH = "para.eval"; //段落核心
    private static final String PROVISION_FILE = "skegn_2019_07_31.provision"; //assets里的provision文件名
    private static final String NATIVE_RES_FILE = "native_18.04.23.res"; // assets 里的native res文件名
    public static final String SKEGN_SERVER = "wss://api.17kouyu.com:8443";
    public static final int SKEGN_SERVER_TIMEOUT = 20;
    /**
     * Milliseconds between the end of recording and the scoring reply; a gap above this posts the
     * debug record to DEBUG_API_URL.
     */
    private static final int HIGH_LATENCY_THRESHOLD = 15000; //定位高延迟的日志阈值
    /**
     * Bit flags for mOfflineStatus: SCORED (1) and UPLOADED (2) are OR-ed in as each job ends, so
     * FINISHED (3) means both are done, in either order.
     */
    private static final int OFFLINE_INITIAL = 0;
    private static final int OFFLINE_SCORED = 1;
    private static final int OFFLINE_UPLOADED = 2;
    private static final int OFFLINE_FINISHED = 3;
    //endregion

    //region 实例变量
    private float mAdjust; //分制调整参数
    /**
     * Request JSON built by convertString or convertArray; it is consumed and cleared in the
     * recorder's onStarted, so each value is used for one session.
     */
    private String mInput; //输入文本
    /**
     * 0 means no native engine. It is volatile because the worker thread writes it while isReady
     * and the recording calls read it from other threads.
     */
    private volatile long mEngineId; //引擎ID
    /**
     * A single thread, so the setup task and the VAD stop requests run one at a time in the order
     * they are submitted.
     */
    private ExecutorService mWorkThread = Executors.newFixedThreadPool(1); //SkEgn操作线程
    private String mNativeResPath;
    private ChivoxRecorder mRecorder;
    /**
     * "UserAction" when stopRecord is called, "VoiceEnd" when VAD reports the end of speech; it is
     * passed on to onResult.
     */
    private String mEndReason; //停止原因
    /**
     * Created for each online session in onStarted and left untouched by offline sessions.
     */
    private HighLatencyData mDebugData; //调试数据
    private NetworkRequest mHttpRequest;
    private RecordUploader mUploader;
    private NetworkRequest.OSSUploadCallback mNetworkCB;

    private boolean mOffline; //是否是离线识别
    private int mOfflineStatus; //离线管理
    /**
     * Audio URL from the latest upload; an empty string when the upload failed or returned no URL.
     */
    private String mOSSUrl; //OSS地址
    /**
     * Replaced by every scoring reply and also read by the upload callbacks, which deliver it when
     * the upload is the second of the two offline jobs to finish.
     */
    private RecordResult mResult; //缓存识别结果
    private boolean mVad; //是否vad
    //endregion

    private NetworkRequest.NetworkCallBack mHttpCallback = new NetworkRequest.NetworkCallBack() {
        @Override
        public void onFailure(b exception, String request, String fileName, int bizId, long flag) {
        }

        @Override
        public void onSuccess(String request, String fileName, int bizId, long flag) {
        }

        @Override
        public void onStart(int bizId) {
        }

        @Override
        public void onLoading(float progress, int bizId) {
        }
    };

    /**
     * Returns at once, because the engine is built on the worker thread. Readiness is reported
     * through callback.onPrepared, or through onError with code 1000008 if the native engine can't
     * be created. A missing asset or a malformed keys string is only logged, which leaves mState
     * at -1 and sends no callback.
     */
    public SkegnEngine(Context context, float adjust, String keys, String uid, boolean vad,
                       RecordCallback callback) {
        super(context, uid, callback);
        System.currentTimeMillis();

        // Example: an adjust of 1.0 becomes -0.6 (see convertScoreAdjust).
        adjust = convertScoreAdjust(adjust);

        mVad = vad;
        // -1 marks the engine as not set up until the worker task sets 0.
        mState = -1;
        mAdjust = adjust;
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                // Skips creation when a native engine already exists.
                if (mEngineId == 0) {
                    File internalFileDir = mContext.getApplicationContext().getFilesDir();
                    if (!internalFileDir.exists()) {
                        internalFileDir.mkdirs();
                    }
                    // The config takes file system paths, so the assets are copied into internal
                    // storage first; copies that already exist are reused.
                    String provisionPath = copyFileFromAssets(internalFileDir,
                            PROVISION_FILE);
                    mNativeResPath = copyFileFromAssets(internalFileDir,
                            NATIVE_RES_FILE);
                    if (provisionPath == null || mNativeResPath == null) {
                        EnginLogUtils.e("SkegnEngine", "can not find provision / native res file!!");
                        return;
                    }
                    // keys must be "appKey:privateKey". For example, "abc:def" gives appKey abc
                    // and privateKey def, and any parts after a second colon are ignored.
                    String[] splits = keys.split(":");
                    if (splits.length < 2) {
                        EnginLogUtils.e("SkegnEngine", "please set \"appKey:privateKey\" as parameter keys");
                        return;
                    }
                    String conf = JsonBuilder.toJsonString(new SkegnConfigData(splits[0], splits[1], provisionPath,
                            mNativeResPath, mVad));
                    // A return of 0 means the native engine could not be created.
                    mEngineId = SkEgn.skegn_new(conf, mContext.getApplicationContext());
                    if (mEngineId == 0) {
                        if (callback != null) {
                            callback.onError("Initial Skegn engine failed", 1000008,
                                    RecordEngineFactory.RecordEngineType.kSkegn, mType);
                        }
                        return;
                    }
                }
                // Also reached when an engine already existed, so onPrepared is still sent in that
                // case.
                mState = 0;
                if (mRecorder == null) {
                    mRecorder = ChivoxRecorder.sharedInstance();
                }
                if (callback != null) {
                    callback.onPrepared(RecordEngineFactory.RecordEngineType.kSkegn);
                    System.currentTimeMillis();
                }
            }
        });
    }

    @Override
    public boolean isRecording() {
        // Reports false until the setup task has set mRecorder.
        if (mRecorder != null) {
            return mRecorder.isRunning();
        }
        return false;
    }

    @Override
    public void setScoreAdjust(float adjust) {
        adjust = convertScoreAdjust(adjust);
        mAdjust = adjust;
    }

    @Override
    public boolean isReady() {
        // Both values are set only by the setup task, so this turns true just before onPrepared is
        // sent.
        return mRecorder != null && mEngineId != 0;
    }

    @Override
    public void startRecord(String reference, String file, int type, int coreType) {
        // Online session: cancels any native session still open, builds the request and starts the
        // recorder; the native session itself starts in mRecorderCB.onStarted. mRecorder comes
        // from the setup task, so this relies on isReady() being true.
        if (!checkSanity(reference)) {
            return;
        }
        super.startRecord(reference, file, type, coreType);
        SkEgn.skegn_cancel(mEngineId);
        mOffline = false;
        mInput = convertString(reference, type);
        mRecorder.start(mRecordFilePath, mRecorderCB);
        mState = 1;
    }

    @Override
    public void startRecord(List<String> reference, String file, int type, int coreType) {
        // Works like the single-reference version, but all references are scored together as one
        // open.eval request joined with '|'.
        if (!checkSanity(reference)) {
            return;
        }
        super.startRecord(reference, file, type, coreType);
        SkEgn.skegn_cancel(mEngineId);
        mOffline = false;
        mInput = convertArray(reference, type);
        mRecorder.start(mRecordFilePath, mRecorderCB);
        mState = 1;
    }

    @Override
    public void stopRecord(Handler uiHandler) {
        // Only ends capture; the score arrives later through mNativeCallback. The state moves from
        // 1 to 2 so the result is still delivered, and any other state is left as it is.
        super.stopRecord(uiHandler);
        if (mRecorder != null) {
            mRecorder.stop();
        }
        if (mState == 1) {
            mState = 2;
        }
        mEndReason = "UserAction";
    }

    @Override
    public void cancelRecord() {
        // Setting mState to 0 means that any reply the native engine still sends is no longer
        // passed to onResult or onError.
        if (mRecorder != null) {
            mRecorder.stop();
        }
        SkEgn.skegn_cancel(mEngineId);
        mState = 0;
    }

    @Override
    public RecordEngineFactory.RecordEngineType engineType() {
        return RecordEngineFactory.RecordEngineType.kSkegn;
    }

    @Override
    public void cleanCache() {
        // Stops capture before the base class clears its cache; a null handler is passed to the
        // base stopRecord.
        stopRecord(null);
        super.cleanCache();
    }

    public void startRecordOffLine(String reference, String file, int type, int coreType) {
        // Only types 0 and 2 (sentence and word in convertString) run offline; any other type
        // falls through to the online startRecord.
        if (type == 0 || type == 2) {
            if (!checkSanity(reference)) {
                return;
            }
            super.startRecord(reference, file, type, coreType);
            SkEgn.skegn_cancel(mEngineId);
            mOffline = true;
            // Clears both done-bits so this session waits for a fresh score and a fresh upload.
            mOfflineStatus = OFFLINE_INITIAL;
            mInput = convertString(reference, type);
            mRecorder.start(mRecordFilePath, mRecorderCB);
        } else {
            startRecord(reference, file, type, coreType);
        }
        mState = 1;
    }

    /**
     * 上传局域网音频文件地址
     */
    private void ossUploadNowLAN(String filePath) {
        // Reads teaId and bagId from two preference files ("nnnn" when absent) and POSTs them with
        // the MP3 to the host from getLanIp().
        Log.e("app_LAN", "ossUploadNowLAN: file = " + filePath);
        String url = "http://" + RecordEngineManager.getInstance().getLanIp() + "/oss.sample.example/wise/index/uploadmimes";
        a_2 httpUtils = new a_2();
        SharedPreferences preferences = mContext.getSharedPreferences("sp_last_course_teaid", Context.MODE_PRIVATE);
        SharedPreferences bagIdPreferences = mContext.getSharedPreferences("sp_last_course_bagid", Context.MODE_PRIVATE);
        String teaId = preferences.getString("sp_last_course_teaid", "nnnn");
        String bagId = bagIdPreferences.getString("sp_last_course_bagid", "nnnn");
        c params = new c();
        params.a("audio/*");
        params.c("teaId", teaId);
        params.c("bagId", bagId);
        params.a("file", new File(filePath));
        httpUtils.a(b_2.a_2.POST, url,
                params,
                new d<String>() {

                    @Override
                    public void onSuccess(com.lidroid.xutils.c.d<String> response) {
                        Log.e("app_LAN", "upload onSuccess: " + response.a);
                        // Starts empty, so a reply without status "0", or one that is not valid
                        // JSON, leaves audioUrl empty.
                        mOSSUrl = "";
                        try {
                            JSONObject json = new JSONObject(response.a);
                            if ("0".equals(json.getString("status"))) {
                                mOSSUrl = json.getJSONObject("data").getString("url");
                            }
                        } catch (JSONException e) {
                        }
                        // The upload bit is set whether or not a URL was found. If the score bit
                        // is already set, the pair is complete and the result goes out here;
                        // otherwise mNativeCallback sends it when the score arrives.
                        mOfflineStatus |= OFFLINE_UPLOADED;
                        if (mOfflineStatus == OFFLINE_FINISHED) {
                            mResult.audioUrl = mOSSUrl;
                            if (mState == 2 || mState == 1) {
                                mResult.offline = mOffline;
                                mCallback.onResult(mResult, mRecordFilePath, mEndReason, "", mType);
                            }
                            // Reset so the next offline session starts with no done-bits; mState 0
                            // blocks any later delivery for this session.
                            mOfflineStatus = OFFLINE_INITIAL;
                            mState = 0;
                            cancelTimeoutRunnable();
                        }
                    }

                    @Override
                    public void onFailure(b error, String msg) {
                        Log.e("app_LAN", "upload onFailure: " + msg);
                        // A failed upload still counts as finished, so the score alone can
                        // complete the session, with an empty audioUrl.
                        mOfflineStatus |= OFFLINE_UPLOADED;
                        mOSSUrl = "";
                        if (mOfflineStatus == OFFLINE_FINISHED) {
                            mResult.audioUrl = "";
                            if (mState == 2 || mState == 1) {
                                mResult.offline = mOffline;
                                mCallback.onResult(mResult, mRecordFilePath, mEndReason, "", mType);
                            }
                            mOfflineStatus = OFFLINE_INITIAL;
                            mState = 0;
                            cancelTimeoutRunnable();
                        }
                    }
                }
        );
    }

    /**
     * 离线上传音频文件获取地址
     */
    private void upload2OSS(String fileName) {
        // The uploader and its callback are built once and reused across sessions, so every upload
        // reports to the same mNetworkCB.
        if (mUploader == null) {
            mUploader = new RecordUploader(mContext, "https://common.sample.example/getPass?");
        }
        if (mNetworkCB == null) {
            mNetworkCB = new NetworkRequest.OSSUploadCallback() {
                @Override
                public void onOssOrder(String url, int bizId) {
                    // Only events with bizId 24051 are handled; the others pass through with no
                    // effect.
                    if (bizId == 24051) {
                        mOSSUrl = url;
                    }
                }

                @Override
                public void onFailure(b error, String request, String fileName, int bizId, long flag) {
                    if (bizId == 24051) {
                        mOfflineStatus |= OFFLINE_UPLOADED;
                        mOSSUrl = "";
                        if (mOfflineStatus == OFFLINE_FINISHED) {
                            mResult.audioUrl = "";
                            if (mState == 2 || mState == 1) {
                                mResult.offline = mOffline;
                                mCallback.onResult(mResult, mRecordFilePath, mEndReason, "", mType);
                            }
                            mOfflineStatus = OFFLINE_INITIAL;
                            mState = 0;
                            cancelTimeoutRunnable();
                        }
                    }
                }

                @Override
                public void onSuccess(String stuId, String txt, int bizId, long flag) {
                    if (bizId == 24051) {
                        try {
                            // If parsing fails, mOSSUrl keeps whatever onOssOrder stored.
                            String url = XmlParseUtil.parseAvatar(txt);
                            mOSSUrl = url;
                        } catch (Exception e) {

                        }
                        mOfflineStatus |= OFFLINE_UPLOADED;
                        if (mOfflineStatus == OFFLINE_FINISHED) {
                            mResult.audioUrl = mOSSUrl;
                            if (mState == 2 || mState == 1) {
                                mResult.offline = mOffline;
                                mCallback.onResult(mResult, mRecordFilePath, mEndReason, "", mType);
                            }
                            mOfflineStatus = OFFLINE_INITIAL;
                            mState = 0;
                            mRecordFilePath = null;
                            cancelTimeoutRunnable();
                        }
                    }
                }

                @Override
                public void onStart(int bizId) {

                }

                @Override
                public void onLoading(float progress, int bizId) {

                }
            };
        }
        mUploader.upload(fileName, mNetworkCB);
    }

    /**
     * 在工作线程运行
     */
    private void runOnWorkThread(Runnable runnable) {
        // All tasks share one thread and run in the order they are submitted.
        mWorkThread.execute(runnable);
    }

    /**
     * 从asset 里拷贝文件
     *
     * @param target    目标目录
     * @param assetName 源文件名
     * @return 目标文件路径，如果文件不存在或拷贝失败则为null
     */
    private String copyFileFromAssets(File target, String assetName) {
        // A file already at the destination is reused without checking its content. On IOException
        // both streams are closed, the partial file is deleted and null is returned, which the
        // constructor treats as a missing asset.
        File destFile = new File(target, assetName);
        if (!destFile.exists()) {
            OutputStream os = null;
            InputStream in = null;
            try {
                os = new FileOutputStream(destFile);
                in = mContext.getAssets().open(assetName);
                byte[] buf = new byte[1024];
                // read returns -1 at the end of the stream, and that ends the loop.
                int size = in.read(buf);
                while (size > 0) {
                    os.write(buf, 0, size);
                    size = in.read(buf);
                }
                os.flush();
                in.close();
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
                closeQuietly(in);
                closeQuietly(os);
                destFile.delete();
                return null;
            }
        }
        return destFile.getAbsolutePath();
    }

    /**
     * Close errors are swallowed; it runs on the copy's failure path, where the file is deleted
     * anyway.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * SkEgn 接口回调
     */
    private SkEgn.skegn_callback mNativeCallback = new SkEgn.skegn_callback() {
        // Handles every message from the native session. With VAD on, JSON that carries vad_status
        // or volume is a status update and returns early. Any other JSON is a score reply, which
        // is parsed, logged for latency when needed, and delivered.
        @Override
        public int run(byte[] usrData, int type, byte[] messageInfo, int messageInfoLen) {
            if (type == SkEgn.SKEGN_MESSAGE_TYPE_JSON) {
                String string = new String(messageInfo, 0, messageInfoLen).trim();
                if (mVad) {
                    try {
                        JSONObject json = new JSONObject(string);
                        if (json.has("vad_status") || json.has("volume")) {
                            //收到vad
                            if (json.optInt("vad_status") == 2) {
                                // vad_status 2 stops the recorder from the worker thread, so
                                // capture ends with the reason VoiceEnd.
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
                        // Text that is not valid JSON is not treated as VAD and falls through to
                        // be parsed as a result.
                        e.printStackTrace();
                    }
                }
                mResult = SkegnJsonParser.parse(string, mPhonetic, mType, mSentenceArray);
                if (!mOffline && mDebugData != null) {
                    mDebugData.setResult(mResult);

                    // beginStamp is set when recording stops. For example, a gap of 16000 ms
                    // exceeds 15000, so the whole debug record is posted as a log= form value.
                    if ((mDebugData.endStamp - mDebugData.beginStamp) > HIGH_LATENCY_THRESHOLD) {
                        if (mHttpRequest == null) {
                            mHttpRequest = new NetworkRequest(mContext, null, true);
                        }
                        String data = "log=" + JsonBuilder.toJsonString(mDebugData);
                        mHttpRequest.reqPost(DEBUG_API_URL, false, null,
                                data, 0, mHttpCallback);
                    }
                }
                if (mCallback != null) {
                    // An empty error means a score. Offline, the score only sets its bit and waits
                    // for the upload; online, it is delivered at once.
                    if (TextUtils.isEmpty(mResult.error)) {
                        if (mOffline) {
                            mOfflineStatus |= OFFLINE_SCORED;
                            if (mOfflineStatus == OFFLINE_FINISHED) {
                                mResult.audioUrl = mOSSUrl;
                                if (mState == 2 || mState == 1) {
                                    mResult.offline = mOffline;
                                    mCallback.onResult(mResult, mRecordFilePath, mEndReason, "", mType);
                                }
                                mOfflineStatus = OFFLINE_INITIAL;
                                mState = 0;
                                mRecordFilePath = null;
                            }
                        } else {
                            if (mState == 2 || mState == 1) {
                                mResult.offline = mOffline;
                                mCallback.onResult(mResult, mRecordFilePath, mEndReason, "", mType);
                            }
                            mState = 0;
                        }
                    } else {
                        // Errors are reported only during an active session, and mState is not
                        // changed here.
                        if (mState == 2 || mState == 1) {
                            mCallback.onError(mResult.error, mResult.getErrorId(), RecordEngineFactory.RecordEngineType.kSkegn, mType);
                        }
                    }
                }
                // Any reply ends capture if the recorder is still running.
                if (mRecorder.isRunning()) {
                    mRecorder.stop();
                }
                // The timeout is cancelled only once the session has ended (mState 0).
                if (mState == 0) {
                    cancelTimeoutRunnable();
                }
            }
            // Online, the file path is dropped after each message; offline, it is kept because the
            // conversion and upload still need it.
            if (!mOffline) {
                mRecordFilePath = null;
            }
            mPhonetic = "";
            return 0;
        }
    };

    private ChivoxRecorder.Callback mRecorderCB = new ChivoxRecorder.Callback() {
        @Override
        public void onStarted() {
            // Runs when capture begins: it opens the native session with the request JSON and
            // mNativeCallback, then clears mInput so the request is used only once.
            byte[] result = new byte[64];
            SkEgn.skegn_start(mEngineId, mInput, result, mNativeCallback, this);
            if (!mOffline) {
                // Latency tracking covers online sessions only.
                mDebugData = new HighLatencyData(mInput);
            }
            mInput = null;
            if (mCallback != null) {
                mCallback.onStartRecord();
            }
        }

        @Override
        public void onData(byte[] data, int dataLen) {
            SkEgn.skegn_feed(mEngineId, data, dataLen);
        }

        @Override
        public void onStopped() {
            // Closes the native session and stamps the start of the wait for the score. In offline
            // mode it then converts the recording to MP3 on the worker thread and uploads the MP3
            // once conversion finishes.
            SkEgn.skegn_stop(mEngineId);
            if (!mOffline && mDebugData != null) {
                mDebugData.beginStamp = System.currentTimeMillis();
            }
            if (mCallback != null) {
                mCallback.onStartEvaluate(mRecordFilePath, mVad);
            }
            if (mOffline) {
                runOnWorkThread(new Runnable() {
                    @Override
                    public void run() {
                        JNIConvertUtil jniConvertUtil = new JNIConvertUtil();
                        // The MP3 goes next to the recording: a path p becomes p.mp3.
                        final String fileName = mRecordFilePath + ".mp3";
                        jniConvertUtil.setListener(new JNIConvertUtil.onConvertListener() {
                            @Override
                            public void convertFinished() {
                                // When a LAN IP is set, the file goes to that local host;
                                // otherwise it goes through RecordUploader.
                                if (RecordEngineManager.getInstance().getLanIp() != null) {
                                    ossUploadNowLAN(fileName);
                                } else {
                                    upload2OSS(fileName);
                                }
                            }
                        });
                        jniConvertUtil.convertmp3(mRecordFilePath, fileName, 8000, 1);
                    }
                });
            }
        }

        @Override
        public void onError(String error) {
            // Reports code 1000007 and resets the session to idle.
            reportError(error, 1000007);
            mRecordFilePath = null;
            mPhonetic = "";
            cancelTimeoutRunnable();
            mState = 0;
        }
    };

    /**
     * 转化句子内容
     *
     * @param refText 如果题目内容和朗读给的内容不一致,以后者为准，组成json之后返回
     * @param type    单词/句子/段落
     * @return 组装好的评分输入内容
     */
    private String convertString(String refText, int type) {
        // A non-empty first entry of mSentenceArray replaces refText; otherwise refText itself is
        // cleaned. Types map to cores as 1 paragraph, 2 word, and anything else sentence.
        String subRef = null;
        String core = CORE_TYPE_SENTENCE;
        if (mSentenceArray.size() > 0) {
            if ((mSentenceArray.get(0)).sentence != null) {
                if (mSentenceArray.get(0).sentence.length() > 0) {
                    subRef = (mSentenceArray.get(0)).sentence;
                    subRef = removeInvalidChar(subRef);
                }
            }
        }
        if (subRef == null) {
            refText = removeInvalidChar(refText);
        } else {
            refText = subRef;
        }
        // 多个单词时按句子评测
        if (type == 2 && refText.split(" ").length > 1) {
            // For example, type 2 with "good morning" splits into two words, so it is scored as a
            // sentence with sent.eval.
            type = 0;
        }
        switch (type) {
            case 1:
                core = CORE_TYPE_PARAGRAPH;
                break;
            case 2:
                core = CORE_TYPE_WORD;
                break;
            default:
                break;
        }
        return JsonBuilder.toJsonString(new SkegnSimpleReqData(refText,
                mAdjust,
                core,
                mUid, type, mOffline));
    }

    /**
     * 转化多个参考答案，以'|'连接后组成json返回
     *
     * @param refText 参考答案列表
     * @return 组装好的评分输入内容
     */
    private String convertArray(List<String> refText, int type) {
        // Each cleaned item is followed by '|' and the final '|' is removed, so items A and B give
        // "A|B"; an empty list gives an empty string.
        StringBuilder builder = new StringBuilder();
        for (String item : refText) {
            item = removeInvalidChar(item);
            builder.append(item);
            builder.append('|');
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return JsonBuilder.toJsonString(new SkegnSimpleReqData(builder.toString(),
                mAdjust,
                CORE_TYPE_MULTI_ANSWER,
                mUid, type, mOffline));
    }

    private static String removeInvalidChar(String str) {
        // Null passes through unchanged.
        if (str != null) {
            // A period that is not between two digits gets a trailing space, so "3.5 km.Next"
            // becomes "3.5 km. Next" while the decimal point stays.
            str = str.replaceAll("(?<!\\d)\\.|\\.(?!\\d)", ". ");
            str = str.replaceAll("\\?", "? ");
            str = str.replaceAll("!", "! ");
            str = str.replaceAll("\n|\r", " ");
            // Collapses runs of spaces, including those added above, into one.
            str = str.replaceAll(" ++", " ");
            str = str.replaceAll("\"", "");
            str = str.replaceAll("\\u00a0", " ");
            // For example, "50%" becomes "50 percent".
            str = str.replaceAll("%", " percent");
            str = str.replace("True", "true");
            str = Utils.word2Chars(str);
        }
        return str;
    }

    /**
     * 分制调整
     *
     * @param adjust 后台定义的分制
     * @return 实际识别引擎打分参数
     */
    private float convertScoreAdjust(float adjust) {
        // Scales by 10 and truncates, clamps to 6..19, then maps: values up to 16 give iValue-16
        // (negative or zero), and values from 17 give 4 plus 3 per step. For example, 1.0 gives
        // 10, then -6, returned as -0.6; 2.0 gives 20, clamped to 19, then 4+2*3 = 10, returned as
        // 1.0; 0.3 gives 3, clamped to 6, then -10, returned as -1.0.
        int iValue = (int) (adjust * 10);
        if (iValue < 6) {
            iValue = 6;
        } else if (iValue > 19) {
            iValue = 19;
        }
        if (iValue <= 16) {
            adjust = iValue - 16;
        } else if (iValue < 17) {
            adjust = (iValue - 16) * 4;
        } else {
            adjust = 4 + (iValue - 17) * 3;
        }
        return 0.1f * adjust;
    }

    @Override
    public String engineName() {
        return "Skegn";
    }
}
