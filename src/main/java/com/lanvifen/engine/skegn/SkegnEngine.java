/*
 * Wraps the native SkEgn speech-scoring engine behind the RecordEngineImp interface. A
 * single-thread executor builds the engine from copied asset files and app keys. ChivoxRecorder
 * callbacks then start a native session, feed it audio and stop it, and the native callback turns
 * the engine's JSON into volume, voice-activity or final score events. Sessions flagged offline
 * also queue their recording for MP3 conversion and upload: one file converts at a time on the
 * worker thread, and the queue head uploads either to the object store or to the LAN address, each
 * finished upload removing the head and starting the next. mState goes from invalid to idle after
 * init, to recording on start, to evaluating on stop, and back to idle when a result or recorder
 * error arrives.
 */
package com.lanvifen.engine.skegn;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.lanvifen.convert.JNIConvertUtil;
import com.lanvifen.engine.RecordCallback;
import com.lanvifen.engine.RecordEngineFactory;
import com.lanvifen.engine.RecordEngineImp;
import com.lanvifen.engine.RecordResult;
import com.lanvifen.engine.RecordUploader;
import com.lanvifen.engine.chivox.ChivoxRecorder;
import com.lanvifen.http.common.HttpProxy;
import com.lanvifen.http.common.interfaces.ProgressCallBack;
import com.lanvifen.http.okgoclient.interfaces.OSSFileUploadCallback;
import com.tt.SkEgn;

import app.util.GsonUtils;
import app.util.LocationXmlParser;
import app.util.LogUtils;
import app.util.NumberToWords;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class SkegnEngine extends RecordEngineImp {

    /**
     * Asset names copied into the app's documents directory during init; their absolute paths go
     * into the engine config.
     */
    private static final String PROVISION_FILE = "skegn_2019_12_31.provision";
    private static final String NATIVE_RES_FILE = "native_ekw.res";
    public static final String SKEGN_SERVER = "wss://api.17kouyu.com:8443";
    public static final int SKEGN_SERVER_TIMEOUT = 20;

    /**
     * One thread, so engine init, MP3 conversion steps and VAD-triggered stops run one after
     * another in submission order.
     */
    private ExecutorService mWorkThread = Executors.newFixedThreadPool(1);
    /**
     * Written on the worker thread and read from caller and callback threads, hence volatile; 0
     * means no engine was created.
     */
    private volatile long mEngineId;
    private String mNativeResPath;
    /**
     * Read when an upload starts, not when it is queued, so toggling it also reroutes files
     * already waiting in the queue.
     */
    private boolean lanModeOn = false;
    /**
     * Set by each start method before the request JSON is built; the native callback reads it to
     * choose between queuing an upload and latency logging.
     */
    private boolean mOffline;
    /**
     * Time-based id stamped onto offline results so they can be matched with their later upload
     * report.
     */
    private String mOfflineRecordId;
    private String lanUploadUrl = "";

    /**
     * Returns at once; engine creation runs on the worker thread. Success reports onPrepared with
     * the milliseconds from construction to readiness, and a zero engine id reports error 1000008.
     * A missing asset or a malformed key string only logs, so the state stays invalid and no
     * callback fires.
     */
    public SkegnEngine(Context context, float scoreAdjust, final String keys, String uid, boolean vad, final RecordCallback callback) {
        super(context, uid, callback);

        LogUtils.info("SkegnEngine", "uid  : " + uid);
        final long startTime = System.currentTimeMillis();
        mVad = vad;
        mState = STATE_INVALID;
        mAdjust = convertScoreAdjust(scoreAdjust);
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                // Skips native creation when an engine already exists, but still moves to idle and
                // reports prepared.
                if (mEngineId == 0) {
                    File outDir = null;
                    // getExternalFilesDir(DIRECTORY_DOCUMENTS) is used only from KitKat on; on
                    // older systems, or when it returns null, the same app-specific path is built
                    // by hand under external storage.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        outDir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                    }
                    if (outDir == null) {
                        outDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" +
                                mContext.getPackageName() + "/files/Documents");
                    }
                    if (!outDir.exists()) {
                        outDir.mkdirs();
                    }
                    // Both copies must succeed; either null ends init here with the engine left at
                    // 0.
                    String provisionFilename = copyFileFromAssets(outDir, PROVISION_FILE);
                    mNativeResPath = copyFileFromAssets(outDir, NATIVE_RES_FILE);
                    if (provisionFilename == null || mNativeResPath == null) {
                        LogUtils.info("SkegnEngine", "can not find provision / native res file!!");
                        return;
                    }

                    String appKey, privateKey;
                    // Only the first two colon-separated parts are used: "a:b:c" gives appKey "a"
                    // and privateKey "b", while "a" with no colon aborts init.
                    String[] parts = keys.split(":");
                    if (parts.length >= 2) {
                        appKey = parts[0];
                        privateKey = parts[1];
                    } else {
                        LogUtils.info("SkegnEngine", "please set \"appKey:privateKey\" as parameter keys");
                        return;
                    }

                    // The config is serialized with Gson and handed to the native constructor
                    // together with the application context.
                    String jsonString = GsonUtils.toJson(new SkegnConfigData(appKey, privateKey,
                            provisionFilename, mNativeResPath, true));
                    mEngineId = SkEgn.skegn_new(jsonString, mContext.getApplicationContext());
                    if (mEngineId == 0) {
                        if (callback != null) {
                            callback.onError("Initial Skegn engine failed", 1000008, RecordEngineFactory.RecordEngineType.kSkegn, mType);
                        }
                        return;
                    }
                }
                mState = STATE_IDLE;

                // The recorder is the shared ChivoxRecorder singleton and is attached only after
                // an engine exists, which isReady relies on.
                if (mRecorder == null) {
                    mRecorder = ChivoxRecorder.sharedInstance();
                }
                final long endTime = System.currentTimeMillis();
                if (callback != null) {
                    callback.onPrepared(RecordEngineFactory.RecordEngineType.kSkegn, endTime - startTime);
                }
            }
        });
    }

    public void setLanUploadUrl(@NonNull String lanUploadUrl) {
        this.lanUploadUrl = lanUploadUrl;
    }

    /**
     * Drops the session without a result: the recorder stops, the native session is cancelled and
     * the state returns to idle.
     */
    @Override
    public void cancelRecord() {
        if (mRecorder != null) {
            mRecorder.stop();
        }
        SkEgn.skegn_cancel(mEngineId);

        mState = STATE_IDLE;
    }

    @Override
    public void cleanCache() {
        // Stops any recording before the base class clears its cache.
        stopRecord(null);
        super.cleanCache();
    }

    @Override
    public RecordEngineFactory.RecordEngineType engineType() {
        return RecordEngineFactory.RecordEngineType.kSkegn;
    }

    @Override
    public String engineName() {
        return "SkegnEngine";
    }

    @Override
    public boolean isReady() {
        return (mRecorder != null) && (mEngineId != 0);
    }

    @Override
    public boolean isRecording() {
        return ((mRecorder != null) && mRecorder.isRunning());
    }

    @Override
    public void setScoreAdjust(float pronAdjust) {
        // The converted value is baked into the request JSON at start, so a change applies only to
        // the next recording.
        mAdjust = convertScoreAdjust(pronAdjust);
    }

    @Override
    public void startRecord(@NonNull String content, String filePath, int recordType, int option) {
        if (!checkSanity(content)) {
            return;
        }

        super.startRecord(content, filePath, recordType, option);
        SkEgn.skegn_cancel(mEngineId);
        mOffline = false;
        mInput = convertString(content, recordType);
        mRecorder.start(mRecordFilePath, mRecorderCB);

        mState = STATE_RECORDING;
    }

    /**
     * Offline scoring for record types 0 and 2; any other record type is scored online.
     */
    public void startRecordOffLine(String content, String filePath, int recordType, int option) {
        // Types other than word and sentence fall back to online scoring; in that path the state
        // and offline id below are still set after startRecord returns.
        if (recordType != CHIVOX_WORD && recordType != CHIVOX_SENTENCE) {
            startRecord(content, filePath, recordType, option);
        } else {
            if (!checkSanity(content)) {
                return;
            }
            super.startRecord(content, filePath, recordType, option);
            SkEgn.skegn_cancel(mEngineId);
            // The offline flag makes the native callback queue this recording for MP3 conversion
            // and upload once it is scored.
            mOffline = true;
            mInput = convertString(content, recordType);
            mRecorder.start(mRecordFilePath, mRecorderCB);
        }
        mState = STATE_RECORDING;
        mOfflineRecordId = "offlineSpeech" + System.currentTimeMillis();
    }

    /**
     * Scoring in LAN mode; requires LAN mode on and an upload address set.
     * Only record types 0 and 2 are supported.
     */
    public void startRecordLan(String content, String filePath, int recordType, int option) {
        // An address shorter than 5 characters counts as unset, matching the length check in
        // doUploading. Both failures throw IllegalStateException instead of returning.
        if (!lanModeOn || lanUploadUrl.length() < 5) {
            throw new IllegalStateException("局域网模式未开启，或未设置局域网录音上传地址");
        }
        if (recordType != CHIVOX_WORD && recordType != CHIVOX_SENTENCE) {
            throw new IllegalStateException("离线引擎暂不支持该题型");
        }
        if (!checkSanity(content)) {
            return;
        }
        super.startRecord(content, filePath, recordType, option);
        SkEgn.skegn_cancel(mEngineId);
        // LAN sessions reuse the offline flag; the upload goes to the LAN address only because
        // lanModeOn is still true when doUploading runs.
        mOffline = true;
        mInput = convertString(content, recordType);
        mRecorder.start(mRecordFilePath, mRecorderCB);
        mState = STATE_RECORDING;
        mOfflineRecordId = "offlineSpeech" + System.currentTimeMillis();
    }

    @Override
    public void stopRecord(Handler handler) {
        // Evaluating is entered only from recording, so stopping while idle changes no state.
        // "UserAction" marks a manual stop, unlike the "VoiceEnd" the VAD path sets.
        super.stopRecord(handler);

        if (mRecorder != null) {
            mRecorder.stop();
        }

        if (mState == STATE_RECORDING) {
            mState = STATE_EVALUATING;
        }
        mEndReason = "UserAction";
    }

    /**
     * Has no effect on a recording already in progress; it only changes LAN start checks and how
     * later uploads are routed.
     */
    public void switchLanMode(boolean on) {
        lanModeOn = on;
    }

    // Rejects non-LAN scoring while LAN mode is on.
    private void checkLanMode() {
        if (lanModeOn) {
            throw new IllegalStateException("禁止在局域网模式下使用非局域网评分，请检查lanMode状态，或者使用startRecordLan进行评分");
        }
    }

    @Override
    public void startRecord(@NonNull List<String> content, String filePath, int recordType, int option) {
        if (!checkSanity(content)) {
            return;
        }
        super.startRecord(content, filePath, recordType, option);
        SkEgn.skegn_cancel(mEngineId);
        mOffline = false;
        mInput = convertArray(content, recordType);
        mRecorder.start(mRecordFilePath, mRecorderCB);

        mState = STATE_RECORDING;
    }

    /**
     * Truncates scoreAdjust times 10 to an int, clamps it to 6..19 and maps it piecewise. Up to 16
     * the result is 0.1 per step below zero, so 1.0 gives 10 and then -0.6, and 0.5 clamps to 6
     * and gives -1.0. From 17 it starts at 0.4 and rises 0.3 per step, so 17 gives 0.4 and 19 (for
     * example from 2.0) gives about 1.0.
     */
    private float convertScoreAdjust(float scoreAdjust) {
        int adjust = (int) (scoreAdjust * 10);
        if (adjust < 6) {
            adjust = 6;
        } else if (adjust > 19) {
            adjust = 19;
        }
        float result;
        if (adjust <= 16) {
            result = 0.1f * (adjust - 16);
        } else if (adjust < 17) {
            result = 0.1f * 4 * (adjust - 16);
        } else {
            result = 0.1f * (4 + 3 * (adjust - 17));
        }

        return result;
    }

    /**
     * Each answer is cleaned and the answers are joined with '|', and the trailing bar is removed;
     * for example "yes" and "no" give "yes|no", and an empty list gives an empty reference text.
     */
    private String convertArray(List<String> data, int recordType) {
        StringBuilder inputStringBuilder = new StringBuilder();
        for (String word : data) {
            inputStringBuilder.append(removeInvalidChar(word));
            inputStringBuilder.append('|');
        }
        if (inputStringBuilder.length() > 0) {
            inputStringBuilder.deleteCharAt(inputStringBuilder.length() - 1);
        }

        String jsonString = GsonUtils.toJson(new SkegnSimpleReqData(inputStringBuilder.toString(), mAdjust, CORE_TYPE_MULTI_ANSWER, mUid, recordType, mOffline));
        LogUtils.info("SkegnEngine", "convertArray  : " + jsonString);
        return jsonString;
    }

    /**
     * A non-empty predefined sentence at index 0 of mSentenceArray overrides the content argument
     * as the reference text.
     */
    private String convertString(String content, int recordType) {
        String coreType = null;
        String refText = null;
        if (mSentenceArray.size() > 0) {
            RecordEngineImp.StressToneSentence predefinedSentence = mSentenceArray.get(0);
            if ((predefinedSentence.sentence != null) && (predefinedSentence.sentence.length() > 0)) {
                refText = removeInvalidChar(predefinedSentence.sentence);
            }
        }

        if (refText == null) {
            refText = removeInvalidChar(content);
        }
        // a word item holding several words is scored as a sentence
        if (recordType == CHIVOX_WORD && refText.split(" ").length > 1) {
            recordType = CHIVOX_SENTENCE;
        }
        // Paragraph maps to para.eval, word to word.eval, and every other type to sent.eval.
        switch (recordType) {
            case CHIVOX_PARAGRAPH:
                coreType = CORE_TYPE_PARAGRAPH;
                break;
            case CHIVOX_WORD:
                coreType = CORE_TYPE_WORD;
                break;
            default:
                coreType = CORE_TYPE_SENTENCE;
                break;
        }

        String jsonString = GsonUtils.toJson(new SkegnSimpleReqData(refText, mAdjust, coreType, mUid, recordType, mOffline));
        LogUtils.info("SkegnEngine", "convertString JsonBuilder : " + jsonString);
        return jsonString;
    }

    /**
     * An existing target file is reused as-is without comparing contents. Otherwise the asset is
     * copied in 1 KB chunks until read returns no more bytes. Any IOException closes both streams,
     * deletes the partial file and returns null, which callers treat as a failed init.
     */
    private String copyFileFromAssets(File targetDir, String filename) {
        File targetFile = new File(targetDir, filename);
        if (!targetFile.exists()) {
            OutputStream outputStream = null;
            InputStream inputStream = null;
            try {
                outputStream = new FileOutputStream(targetFile);
                inputStream = mContext.getAssets().open(filename);
                byte[] buffer = new byte[1024];
                int length = inputStream.read(buffer);
                while (length > 0) {
                    outputStream.write(buffer, 0, length);
                    length = inputStream.read(buffer);
                }
                outputStream.flush();
                inputStream.close();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException ignored) {
                }
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException ignored) {
                }
                targetFile.delete();
                return null;
            }
        }

        return targetFile.getAbsolutePath();
    }

    /**
     * Queue entry for one scored recording. A null mp3File means conversion has not begun; the
     * name is set when conversion starts, not when it ends.
     */
    private static class RecordResultInner {
        public RecordResult result;
        public String wavFile;
        public String mp3File;

        public RecordResultInner(RecordResult result, String wavName) {
            this.result = result;
            // The wav path must be non-null here, since this String copy constructor throws on
            // null.
            this.wavFile = new String(wavName);
            this.mp3File = null;
        }

        public void setMp3(String mp3Name) {
            this.mp3File = mp3Name;
        }
    }

    /**
     * Runs on the native callback's thread. The file is appended, conversion is started, and an
     * upload attempt follows; that attempt waits if this entry is the head but has not been
     * converted yet.
     */
    private void convertAndUpload(RecordResult result, String wavFilename) {
        mUploadFiles.add(new RecordResultInner(result, wavFilename));

        startConvert();
        if (!mIsUploading) {
            doUploading();
        }
    }

    private RecordUploader mUploader;
    private RecordResultInner mCurrentResult;
    private long mCurrentFileLength;
    private OSSFileUploadCallback mUploadCallback;
    /**
     * Copy-on-write so the converter's scan and the uploader's head access can run on different
     * threads while entries are added and removed.
     */
    private List<RecordResultInner> mUploadFiles = new CopyOnWriteArrayList<>();
    private volatile boolean mIsConverting = false;
    /**
     * Entry the encoder is working on now; doUploading skips the head while it matches, because
     * its MP3 name is already set.
     */
    private volatile RecordResultInner mConvertingFile = null;

    /**
     * Synchronized with the scan in mConvertTask so the queue check and the flag change agree. The
     * encoder and its listener are created once, on first use.
     */
    private synchronized void startConvert() {
        if (!mUploadFiles.isEmpty() && !mIsConverting) {
            mIsConverting = true;
            if (mEncoder == null) {
                mEncoder = new JNIConvertUtil();
                mEncoder.setListener(mConvertCb);
            }
            runOnWorkThread(mConvertTask);
        }
    }

    private JNIConvertUtil mEncoder = null;
    /**
     * Each finished conversion clears the in-progress marker, schedules a scan for the next
     * unconverted file, and starts uploading if nothing is uploading.
     */
    private JNIConvertUtil.onConvertListener mConvertCb = new JNIConvertUtil.onConvertListener() {
        @Override
        public void convertFinished() {
            mConvertingFile = null;
            runOnWorkThread(mConvertTask);
            if (!mIsUploading) {
                doUploading();
            }
        }
    };
    /**
     * Takes the first entry without an MP3 name. When there is none it clears mIsConverting, which
     * ends the chain until startConvert runs again.
     */
    private Runnable mConvertTask = new Runnable() {
        @Override
        public void run() {
            RecordResultInner pendingFile = null;
            synchronized (SkegnEngine.this) {
                for (RecordResultInner f : mUploadFiles) {
                    if (f.mp3File == null) {
                        pendingFile = f;
                        break;
                    }
                }
                if (pendingFile == null) {
                    mIsConverting = false;
                }
            }
            if (pendingFile != null) {
                String mp3Name = pendingFile.wavFile + ".mp3";
                mConvertingFile = pendingFile;
                // The name is set before conversion begins so the next scan does not pick the same
                // file again.
                pendingFile.setMp3(mp3Name);
                mEncoder.convertmp3(pendingFile.wavFile, mp3Name, 8000, 1);
                mIsConverting = true;
            }
        }
    };

    private volatile boolean mIsUploading = false;

    /**
     * Uploads strictly in queue order, one file at a time. The head is removed in
     * handleUploadFinished, which then starts the next. If the head has no MP3 name yet or is
     * still being converted, uploading pauses until a conversion finishes.
     */
    private synchronized void doUploading() {
        if (!mUploadFiles.isEmpty()) {
            RecordResultInner firstFile = mUploadFiles.get(0);
            if (firstFile.mp3File != null && firstFile != mConvertingFile) {
                mIsUploading = true;
                if (lanModeOn) {
                    if (lanUploadUrl.length() > 4) {
                        upload2LAN(firstFile);
                    } else {
                        // This throws on whichever thread triggered the upload, such as the
                        // encoder's callback thread, and the queue does not advance.
                        throw new IllegalStateException("未设置局域网录音上传地址");
                    }
                } else {
                    upload2OSS(firstFile);
                }
            } else {
                mIsUploading = false;
            }
        } else {
            mIsUploading = false;
        }
    }

    /**
     * Removal matches by equals, which for this class is identity, so only the finished entry
     * leaves the queue.
     */
    private void handleUploadFinished(RecordResultInner r) {
        mUploadFiles.remove(r);
        doUploading();
    }

    /**
     * The callback is created once and reused for every upload. It reads mCurrentResult, which is
     * set just before each upload call. Only responses with request code 24051 are acted on; a
     * failure still reports its message and advances the queue.
     */
    private void upload2OSS(RecordResultInner raw) {
        if (mUploadCallback == null) {
            mUploadCallback = new OSSFileUploadCallback() {
                @Override
                public void onFailure(String filePath, int code, String message, int requestCode, long costTime) {
                    if (requestCode == 24051) {
                        mCallback.onUploadFinished(mCurrentResult.result, message, costTime, mCurrentFileLength);
                        handleUploadFinished(mCurrentResult);
                    }
                }

                @Override
                public void onLoading(float percent, int requestCode) {

                }

                @Override
                public void onOssOrder(String bucketName, int requestCode) {

                }

                @Override
                public void onStart(int requestCode) {

                }

                @Override
                public void onSuccess(String fileKey, String result, int requestCode, long costTime) {
                    if (requestCode == 24051) {
                        String ossFilename = "";
                        try {
                            // Takes the stored file location from the upload response; if parsing
                            // fails, audioUrl is reported as an empty string.
                            ossFilename = LocationXmlParser.parseLocation(result);
                        } catch (Exception e) {

                        }

                        mCurrentResult.result.audioUrl = ossFilename;
                        mCallback.onUploadFinished(mCurrentResult.result, null, costTime, mCurrentFileLength);
                        handleUploadFinished(mCurrentResult);
                    }
                }
            };
        }

        if (mUploader == null) {
            mUploader = new RecordUploader("https://common.service.example/getPass?", mUploadCallback);
        }

        File mp3RecFile = new File(raw.mp3File);
        if (mp3RecFile.exists() && mp3RecFile.isFile()) {
            mCurrentFileLength = mp3RecFile.length();
            mCurrentResult = raw;
            mUploader.upload(raw.mp3File);
        } else {
            // A missing MP3 is reported with zero cost and length and skipped, so one bad entry
            // does not stall the queue.
            mCallback.onUploadFinished(raw.result, "File does not exist", 0, 0);
            handleUploadFinished(raw);
        }
    }

    /**
     * Sends the MP3 as a multipart "file" field. Success expects a JSON body with data.url. An
     * unparseable body is passed to the caller as the error message, and cost is reported as -1
     * because it is not measured on this path.
     */
    private void upload2LAN(RecordResultInner raw) {
        Log.e("SkegnEngine", "upload2LAN 开始执行: " + lanUploadUrl);
        File mp3RecFile = new File(raw.mp3File);
        if (mp3RecFile.exists() && mp3RecFile.isFile()) {
            mCurrentFileLength = mp3RecFile.length();
            mCurrentResult = raw;

            Map<String, Object> params = new HashMap<>();
            params.put("file", mp3RecFile);

            HttpProxy.getInstance().upload(lanUploadUrl, raw.mp3File, new HashMap<String, String>(), params, false, new ProgressCallBack() {
                @Override
                public void onCacheSuccess(String result) {
                }

                @Override
                public void onError(int code, Throwable throwable) {
                    mCallback.onUploadFinished(mCurrentResult.result, throwable.getMessage(), -1, mCurrentFileLength);
                    handleUploadFinished(mCurrentResult);
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onProgress(float progress, long currentSize, long totalSize) {
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        String filePath = object.getJSONObject("data").getString("url");
                        mCurrentResult.result.audioUrl = filePath;
                        mCallback.onUploadFinished(mCurrentResult.result, null, -1, mCurrentFileLength);
                        handleUploadFinished(mCurrentResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mCallback.onUploadFinished(mCurrentResult.result, result, -1, mCurrentFileLength);
                        handleUploadFinished(mCurrentResult);
                    }
                }
            });

        } else {
            Log.e("SkegnEngine", "音频文件不存在");
            mCallback.onUploadFinished(raw.result, "File does not exist", 0, 0);
            handleUploadFinished(raw);
        }
    }


    private boolean mVad;
    private float mAdjust;
    private ChivoxRecorder mRecorder;
    /**
     * Request JSON built by a start method; onStarted hands it to the native session and clears
     * it.
     */
    private String mInput;
    private String mEndReason;

    private void runOnWorkThread(Runnable r) {
        mWorkThread.execute(r);
    }

    /**
     * Recorder lifecycle connected to the native session. Start opens a scoring session, each
     * audio chunk is fed in, and stop tells the engine the input is complete so it can send its
     * final result.
     */
    private ChivoxRecorder.Callback mRecorderCB = new ChivoxRecorder.Callback() {
        @Override
        public void onStarted() {
            byte[] errBuffer = new byte[64];
            Object customData = this;
            // Starts the native session with the prepared request; the errBuffer contents are not
            // read afterwards.
            SkEgn.skegn_start(mEngineId, mInput, errBuffer, mNativeCallback, customData);
            if(!mOffline){
                // Latency tracking is kept only for online sessions; beginStamp is set in
                // onStopped, when the engine begins final evaluation.
                mDebugData = new HighLatencyData(mInput);
            }
            mInput = null;
            if (mCallback != null) {
                mCallback.onStartRecord();
            }
        }

        @Override
        public void onStopped() {
            SkEgn.skegn_stop(mEngineId);
            if(!mOffline && mDebugData!=null){
                mDebugData.beginStamp = System.currentTimeMillis();
            }
            if (mCallback != null) {
                mCallback.onStartEvaluate(mRecordFilePath, mVad);
            }
        }

        @Override
        public void onData(byte[] data, int length) {
            SkEgn.skegn_feed(mEngineId, data, length);
        }

        @Override
        public void onError(String errStr) {
            // A recorder failure is reported as error 1000007 and the session is reset to idle
            // without a result.
            reportError(errStr, 1000007);
            mRecordFilePath = null;
            mPhonetic = "";
            cancelTimeoutRunnable();
            mState = STATE_IDLE;
        }
    };

    /**
     * Handles only JSON messages. Volume messages and, with VAD on, voice-status messages return
     * early; everything else is treated as the final result. JSON that fails to parse also falls
     * through to the result parser.
     */
    private SkEgn.skegn_callback mNativeCallback = new SkEgn.skegn_callback() {
        @Override
        public int run(byte[] id, int messageType, byte[] data, int size) {
            if (messageType == SkEgn.SKEGN_MESSAGE_TYPE_JSON) {
                String jsonResult = new String(data, 0, size).trim();
                LogUtils.info("SkegnEngine", "engine result : " + jsonResult);
                try {
                    JSONObject json = new JSONObject(jsonResult);
                    if (json.has("sound_intensity")) {
                        int volumeLevel = json.optInt("sound_intensity");
                        if (mCallback != null) {
                            mCallback.onVolume(volumeLevel);
                        }
                        return 0;
                    }

                    if (mVad && (json.has("vad_status") || json.has("volume"))) {
                        // Status 2 stops the recorder on the worker thread, which leads to
                        // onStopped and skegn_stop, so the final result arrives as a later
                        // callback.
                        if (json.optInt("vad_status") == 2) {
                            // voice stop, we should stop the record immediately.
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
                RecordResult result = SkegnJsonParser.parse(jsonResult, mPhonetic, mType, mSentenceArray);
                LogUtils.info("SkegnEngine", " RecordResult : "  + GsonUtils.toJson(result));
                result.offlineSpeech = mOffline;
                if(!mOffline && mDebugData!=null){
                    mDebugData.setResult(result);
                    // When more than 15000 ms pass between the stop stamp and the result stamp,
                    // the debug record is posted as a log.
                    if (mDebugData.endStamp - mDebugData.beginStamp > HIGH_LATENCY_THRESHOLD) {
                        Map<String, String> map = new HashMap<>();
                        map.put("log",GsonUtils.toJson(mDebugData));
                        HttpProxy.getInstance().post(DEBUG_API_URL, DEBUG_API_URL, map, false, null);
                    }
                }
                // Offline results get the session's offline id and are queued for conversion and
                // upload regardless of the checks below.
                if (mOffline) {
                    result.id = mOfflineRecordId;
                    convertAndUpload(result, mRecordFilePath);
                }
                // A session cancelled earlier is already idle, so its late result is not
                // delivered. Success needs an empty error and a score above -1; otherwise onError
                // receives the source and error text joined together.
                if (mCallback != null && (mState == STATE_EVALUATING || mState == STATE_RECORDING)) {
                    if (TextUtils.isEmpty(result.error) && result.score > -1) {
                        mCallback.onResult(result, mRecordFilePath, mEndReason, "", mType);
                    } else {
                        mCallback.onError(result._from + result.error, result.getErrorId(), RecordEngineFactory.RecordEngineType.kSkegn, mType);
                    }
                    mCallback.onStatistical_Skegn(jsonResult, result);
                }

                // Stops a recorder that is still running so the next session starts clean, then
                // resets the per-session fields.
                if (mRecorder.isRunning()) {
                    mRecorder.stop();
                }
                cancelTimeoutRunnable();
                mState = STATE_IDLE;
                mRecordFilePath = null;
                mPhonetic = "";
            }
            return 0;
        }
    };

    /**
     * Turns reference text into the form sent to the engine. A period gets a trailing space unless
     * it sits between digits, so "3.5" stays but "end.Next" becomes "end. Next". Question and
     * exclamation marks get a space, line breaks become spaces and runs of spaces collapse. Double
     * quotes are removed, non-breaking spaces become spaces, "50%" becomes "50 percent" and "True"
     * becomes "true", and then NumberToWords runs. Null input returns null.
     */
    private static String removeInvalidChar(String text) {
        String result = null;
        if (text != null) {
            result = text.replaceAll("(?<!\\d)\\.|\\.(?!\\d)", ". ");
            result = result.replaceAll("\\?", "? ");
            result = result.replaceAll("!", "! ");
            result = result.replaceAll("\n|\r", " ");
            result = result.replaceAll(" ++", " ");
            result = result.replaceAll("\"", "");
            result = result.replaceAll("\\u00a0", " ");
            result = result.replaceAll("%", " percent");
            result = result.replace("True", "true");
            result = NumberToWords.normalizeWords(result);
        }
        return result;
    }

    /**
     * Core type names written into the request and used to choose the scoring mode.
     */
    private static final String CORE_TYPE_SENTENCE = "sent.eval";
    private static final String CORE_TYPE_PARAGRAPH = "para.eval";
    public static final String CORE_TYPE_WORD = "word.eval";
    private static final String CORE_TYPE_MULTI_ANSWER = "open.eval";

    private static final boolean SEND_DEBUG = true;

    /**
     * In milliseconds, compared against the debug record's stop-to-result gap.
     */
    private static final int HIGH_LATENCY_THRESHOLD = 15000;
    private static final String DEBUG_API_URL = "http://pub.17kouyu.com:8030/s";
    /**
     * Created per online session in onStarted and updated at stop and on result.
     */
    private HighLatencyData mDebugData;
}
