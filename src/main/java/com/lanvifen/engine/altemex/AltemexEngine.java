/*
 * Drives the remote oral-evaluation SDK for one recording at a time and acts as its callback. A
 * start method checks the text, cleans it with filterHtmlBytes and converts it with convertString
 * or convertArray, builds a StartConfig in getCfg, stops any running shared recorder, starts the
 * SDK and sets the state to recording. SDK callbacks then pass volume on and append audio bytes to
 * a file that is opened on the first chunk. onStop or onError closes that file, reports either to
 * the async callback or to the RecordCallback, and returns the state to idle. mOralEval is
 * non-null only while a session runs, and isRecording reports that.
 */
package com.lanvifen.engine.altemex;

import android.content.Context;
import android.os.Handler;

import com.lanvifen.engine.RecordCallback;
import com.lanvifen.engine.RecordEngineFactory;
import com.lanvifen.engine.RecordEngineImp;
import com.lanvifen.engine.RecordResult;
import com.lanvifen.engine.chivox.ChivoxRecorder;
import com.altemex.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.altemex.edu.oraleval.sdk.sep15.OralEvalSDKFactory;
import com.altemex.edu.oraleval.sdk.sep15.SDKError;

import app.util.GsonUtils;
import app.util.LogUtils;
import app.util.NumberToWords;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 云知声Engine
 */
public class AltemexEngine extends RecordEngineImp implements IOralEvalSDK.ICallback {

    /**
     * Score adjustment, kept within 0.6 to 1.9 by both the constructor and setScoreAdjust; for
     * example, 2.5 is stored as 1.9.
     */
    private float mAdjust;
    private String mService;
    /**
     * Silence windows in milliseconds, passed to the SDK only when mIsVad is true.
     */
    private int mFrontMs = 2000;
    private int mAfterMs = 3000;
    private boolean mIsVad;
    private IOralEvalSDK mOralEval;
    /**
     * Stream for the current recording file; it is created on the first audio chunk and cleared by
     * closeRecordFile.
     */
    private FileOutputStream mRecordFile;
    /**
     * When set, start, async results and errors go here instead of the RecordCallback; onStop and
     * onError clear it.
     */
    private AltemexAsyncCb mAsyncCb;

    // 构造函数
    public AltemexEngine(Context context, float adjust, String service, String uid, boolean isVad, RecordCallback cb) {
        super(context, uid, cb);
        // time covers only the assignments made before onPrepared, and no SDK is loaded in this
        // constructor.
        long time = System.currentTimeMillis();
        mAdjust = adjust;
        mService = service;
        mIsVad = isVad;
        // The raw value was already stored, so this clamp leaves mAdjust within [0.6, 1.9].
        if (adjust < 0.6f) {
            mAdjust = 0.6f;
        } else if (adjust > 1.9f) {
            mAdjust = 1.9f;
        }
        RecordEngineFactory.RecordEngineType kAltemex = RecordEngineFactory.RecordEngineType.kAltemex;
        time = System.currentTimeMillis() - time;
        if (cb != null) {
            cb.onPrepared(kAltemex, time);
        }
        mState = STATE_IDLE;
    }

    private String filterHtmlBytes(String content) {
        // 去除非法字节
        byte[] bs = {(byte) 0xc2, (byte) 0xa0}; // 处理无效字符0xc2a0
        try {
            content = content.replace(new String(bs, "utf-8"), " ");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The entity replacements and the "%" rewrite run before normalizeWords, so "50%" reaches
        // it as "50 percent".
        content = content.replace("&nbsp;", " ");
        content = content.replace("&#39;", "'");
        content = content.replaceAll("\\u00a0", " ");// 去除不换行空格
        // replaceAll takes a regex, but "%" has no special meaning there, so every percent sign is
        // replaced.
        content = content.replaceAll("%", " percent");
        return NumberToWords.normalizeWords(content);
    }


    // 取参数配置
    private OralEvalSDKFactory.StartConfig getCfg(String txt, String service, boolean async) {
        OralEvalSDKFactory.StartConfig config = new OralEvalSDKFactory.StartConfig(txt);
        // The VAD flag is set again from mIsVad below, so that later call decides the final value.
        config.setVadEnable(false);// 关闭内置vad,自定义
        config.setMp3Audio(true);
        config.setBufferLog(true);
        config.setMp3Audio(true);
        config.setScoreAdjuest(mAdjust);
        config.setVolumeReport(true);
        config.setServiceType(service);
        config.setUid(mUid);
        config.setConnectTimeout(3000);
        // async selects the SDK's async recognition mode; only startRecordAsync passes true.
        config.setAsyncRecognize(async);
        config.setVadEnable(mIsVad);
        if (mIsVad) {
            config.setVadBeforeMs(mFrontMs);
            config.setVadAfterMs(mAfterMs);
        }
        return config;
    }

    // 关闭录音文件
    private String closeRecordFile() {
        // Returns the path only when a stream was open and closed without error; otherwise it
        // returns null, and that null is what onStop passes to onStartEvaluate and onResult.
        String ret = null;
        if (mRecordFile != null) {
            try {
                mRecordFile.close();
                ret = mRecordFilePath;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                mRecordFile = null;
            }
        }
        return ret;
    }

    // 录音文件
    private void recordAudioData(byte[] audioBuf, int pos, int len) {
        // If opening fails, the chunk is dropped and the next chunk tries again; a successful
        // later open starts a fresh file.
        if (mRecordFile == null) {
            try {
                mRecordFile = new FileOutputStream(new File(mRecordFilePath));
            } catch (Exception e) {
                e.printStackTrace();
                mRecordFile = null;
            }
        }
        if (mRecordFile != null) {
            try {
                mRecordFile.write(audioBuf, pos, len);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 处理转换传入文本
    private String convertArray(List<String> text, int option) {
        // Each entry is cleaned, and with the number bit its digits are also spelled out, before
        // AltemexData's list constructor turns the entries into an enumerate grammar; the return
        // value is that object as JSON.
        ArrayList<String> array = new ArrayList<>(text.size());
        for (String str : text) {
            if ((option & NUMBER_CONVERT) != 0) {
                array.add(NumberToWords.convertNumbersInText(filterHtmlBytes(str)));
            } else {
                array.add(filterHtmlBytes(str));
            }
        }
        return GsonUtils.toJson(new AltemexData(array, mSentenceArray));
    }

    // 处理转换传入文本
    private String convertString(String text, int option) {
        String body = filterHtmlBytes(text);
        // Bit 4 sends AltemexData JSON with stress and tone markers, and bit 2 spells out
        // numbers; a value of 6 does both. With bit 4, only DisplayText gets number conversion.
        if ((option & CONTENT_CONVERT) != 0) {
            // 传递标示
            AltemexData altemexData = new AltemexData(body, mSentenceArray);
            if ((option & NUMBER_CONVERT) != 0) {
                altemexData.DisplayText = NumberToWords.convertNumbersInText(altemexData.DisplayText);
            }
            body = GsonUtils.toJson(altemexData);
        } else if ((option & NUMBER_CONVERT) != 0) {
            body = NumberToWords.convertNumbersInText(body);
        }
        return body;
    }

    // 开始录音
    private void doStartRecord(String body, String service, boolean async) {
        // The config is logged before anything starts, so the exact SDK settings appear in the log
        // even if the start fails.
        OralEvalSDKFactory.StartConfig config = getCfg(body, service, async);
        LogUtils.info("altemexEngine", "config-----------> " + config);
        // 先停止ChivoxRecorder
        ChivoxRecorder recorder = ChivoxRecorder.getInstance();
        // Any running shared recorder is stopped first so that it is not left running alongside
        // the SDK session.
        if (recorder != null) {
            recorder.stop();
        }
        // The engine passes itself as the SDK callback, so the on* methods below receive this
        // session's events.
        mOralEval = OralEvalSDKFactory.start(mContext, config, this);
    }

    @Override
    public String engineName() {
        return "Altemex";
    }

    /**
     * Maps an SDK error number to a display message. Codes in the outer switch get fixed labels.
     * -1, -7, -8 and -9 get the poor-network message, and 65527 gets the empty-text label. Any
     * other code gets the busy-network message with the raw error text. If that text contains
     * 65525, the id shown becomes 65525; for example, id 500 with text "...65525..." yields
     * "(65525-...65525...)".
     */
    public static String standardErr(int id, String error) {
        LogUtils.info("engine error", "standardErr" + "====================" + "errId:" + id + "======" + "originalErr:" + error);
        int errId = id;
        // httpCode copies id, so the inner switch tests the same number that the outer switch
        // failed to match.
        int httpCode = id;
        String errStr = null;
        switch (errId) {
            case -2001:
                errStr = String.format("TEXT VOC（%s）", errId);
                break;
            case -2002:
            case -3004:
                errStr = String.format("TEXT EMPTY（%s）", errId);
                break;
            case -3003:
            case 57351:
                errStr = String.format("TEXT TOO LONG（%s）", errId);
                break;
            case -1001:
            case -1002:
                errStr = String.format("DEVICE ERR（%s）", errId);
                break;
            default:
                switch (httpCode) {
                    case -1:
                    case -7:
                    case -8:
                    case -9:
                        errStr = String.format("网络不佳，请切换到更流畅的网络环境（%s-%s）", errId, error);
                        break;
                    case 65527:
                        errStr = String.format("TEXT EMPTY（%s）", errId);
                        break;
                    default:
                        if (error.contains("65525")) {//if contains 65525, error code replace as 65525
                            errId = 65525;
                        }
                        errStr = String.format("网络繁忙，请等待2～3分钟后重试（%s-%s）", errId, error);
                        break;
                }
                break;
        }

        return errStr;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void setServiceType(String service) {
        mService = service;
    }

    @Override
    public void setVadTime(int frontMs, int afterMs) {
        mFrontMs = frontMs;
        mAfterMs = afterMs;
        // VAD is on only when both windows are positive; setVadTime(0, 3000) turns it off but
        // still stores both values.
        mIsVad = mFrontMs > 0 && mAfterMs > 0;
    }

    @Override
    public void setScoreAdjust(float adjust) {
        super.setScoreAdjust(adjust);
        // super receives the unclamped value; only this engine's copy is clamped.
        mAdjust = adjust < 0.6f ? 0.6f : (adjust > 1.9f ? 1.9f : adjust);
    }

    @Override
    public void startRecord(String text, String recordPath, int type, int option) {
        // A failed check returns before any change, so mState and the SDK session stay as they
        // were.
        if (!checkSanity(text)) {
            return;
        }
        super.startRecord(text, recordPath, type, option);
        // The service choice below tests mType, read after super.startRecord, not the type
        // argument.
        String body = convertString(text, option);
        String service = mService;
        // 类型2或0使用"G"服务
        if (mType == CHIVOX_WORD || mType == CHIVOX_SENTENCE) {
            service = "G";
        }
        // Regular recording is never async, so its result arrives through onStop.
        doStartRecord(body, service, false);
        mState = STATE_RECORDING;
    }

    @Override
    public void startRecord(List<String> texts, String recordPath, int type, int option) {
        if (!checkSanity(texts)) {
            return;
        }
        super.startRecord(texts, recordPath, type, option);
        String body = convertArray(texts, option);
        String service = mService;
        // 类型2或0使用"G"服务
        if (mType == CHIVOX_WORD || mType == CHIVOX_SENTENCE) {
            service = "G";
        }
        doStartRecord(body, service, false);
        mState = STATE_RECORDING;
    }

    @Override
    public void cancelRecord() {
        // The SDK is cancelled before the file is closed; mOralEval is cleared later, in onCancel,
        // not here.
        if (mOralEval != null) {
            mOralEval.cancel();
        }
        closeRecordFile();
        mState = STATE_IDLE;
    }

    @Override
    public void stopRecord(Handler handler) {
        // Clearing mOralEval right after stop makes isRecording false at once, while the result
        // still comes later through onStop.
        super.stopRecord(handler);
        if (mOralEval != null) {
            mOralEval.stop();
            mOralEval = null;
        }
        // Only a recording session moves to evaluating; onStop passes a result to the
        // RecordCallback only in that state, so a stop from idle produces none.
        if (mState == STATE_RECORDING) {
            mState = STATE_EVALUATING;
        }
    }

    @Override
    public RecordEngineFactory.RecordEngineType engineType() {
        return RecordEngineFactory.RecordEngineType.kAltemex;
    }

    @Override
    public boolean isRecording() {
        return mOralEval != null ? true : false;
    }

    /***************************************************************************/
    // 以下为异步录制
    public interface AltemexAsyncCb {
        void onStartAsy();

        void onAsyncResult(String result, String url, String path);

        void onError(String err, int id);
    }


    // 异步录制
    public void startRecordAsync(String body, int type, int option, AltemexAsyncCb cb) {
        // The callback, type and a timestamped .mp3 path under mBaseDir are set before the sanity
        // check, so they stay set even when the check fails.
        mAsyncCb = cb;
        mType = type;
        mRecordFilePath = mBaseDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".mp3";
        if (!checkSanity(body)) {
            return;
        }
        super.startRecord(body, mRecordFilePath, type, option);
        // This passes mService directly, so the "G" service override of the regular start methods
        // does not apply to async recording.
        doStartRecord(convertString(body, option), mService, true);
        mState = STATE_RECORDING;
    }

    // 异步录制
    public void startRecordAsync(List<String> body, int type, int option, AltemexAsyncCb cb) {
        mAsyncCb = cb;
        mType = type;
        mRecordFilePath = mBaseDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".mp3";
        if (!checkSanity(body)) {
            return;
        }
        super.startRecord(body, mRecordFilePath, type, option);
        doStartRecord(convertArray(body, option), mService, true);
        mState = STATE_RECORDING;
    }

    @Override
    public void onStartOralEval() {
    }

    // SDK回调
    @Override
    public void onVolume(IOralEvalSDK sdk, int volume) {
        // Volume goes only to the RecordCallback, even during async recording.
        if (mCallback != null) {
            mCallback.onVolume(volume);
        }
    }

    @Override
    public void onAudioData(IOralEvalSDK sdk, byte[] buffer, int offset, int length) {
        // Every chunk is appended to the recording file; this is the only caller of
        // recordAudioData.
        recordAudioData(buffer, offset, length);
    }

    @Override
    public void onCancel() {
        mOralEval = null;
    }

    @Override
    public void onOpusData(IOralEvalSDK sdk, byte[] buffer, int offset, int length) {
    }

    // 开始
    @Override
    public void onStart(IOralEvalSDK sdk, final int version) {
        // Only one listener hears of the start: the async callback when it is set, otherwise the
        // RecordCallback.
        if (mAsyncCb != null) {
            mAsyncCb.onStartAsy();
        } else if (mCallback != null) {
            mCallback.onStartRecord();
        }
    }

    // 结束
    @Override
    public void onStop(IOralEvalSDK sdk, String res, boolean timeout, String audioUrl, IOralEvalSDK.EndReason reason) {
        // The session is cleared and the file closed before any callback, so listeners get the
        // path of a finished file.
        mOralEval = null;
        String path = closeRecordFile();
        String log = sdk.getLog();
        // In async mode the result comes separately through onAsyncResult, so here the callback is
        // only dropped.
        if (mAsyncCb != null) {
            mAsyncCb = null;
        } else if (mCallback != null) {
            mCallback.onStartEvaluate(path, mIsVad);
            LogUtils.info("altemexEngine", "onResult:" + "-engine result-----------> " + res);
            RecordResult result = AltemexJsonParser.parse(res, audioUrl, mPhonetic, mType, mSentenceArray);
            LogUtils.info("altemexEngine", "onResult:" + "---record result---------> " + GsonUtils.toJson(result));
            // The parse always runs, but the result is passed on only after stopRecord moved the
            // state to evaluating; a null reason is reported as UserAction.
            if (mState == STATE_EVALUATING) {
                if (null == reason) reason = IOralEvalSDK.EndReason.UserAction;
                mCallback.onResult(result, path, reason.toString(), log, mType);
            }
        }
        // State, phonetic and the timeout are reset on every stop, async or not.
        mState = STATE_IDLE;
        mPhonetic = "";
        cancelTimeoutRunnable();
    }

    @Override
    public void onAsyncResult(IOralEvalSDK sdk, String res) {
        if (mAsyncCb != null) {
            // The audio URL is built by replacing every "result" in res with "audio/play"; for
            // example, ".../result/42" becomes ".../audio/play/42".
            String url = res.replace("result", "audio/play");
            mAsyncCb.onAsyncResult(res, url, mRecordFilePath);
        }
    }

    // 错误
    @Override
    public void onError(IOralEvalSDK sdk, SDKError error, IOralEvalSDK.OfflineSDKError offlineError) {
        mOralEval = null;
        String errStr = String.valueOf(error);
        String stdErr = standardErr(error.errno, errStr);
        closeRecordFile();
        // Only one listener gets the error; the async callback is dropped afterwards, so a later
        // regular recording reports to the RecordCallback.
        if (mAsyncCb != null) {
            mAsyncCb.onError(stdErr, error.errno);
            mAsyncCb = null;
        } else if (mCallback != null) {
            mCallback.onError(stdErr, error.errno, RecordEngineFactory.RecordEngineType.kAltemex, mType);
        }
        mPhonetic = "";
        cancelTimeoutRunnable();
        mState = STATE_IDLE;
    }
    /***************************************************************************/
}
