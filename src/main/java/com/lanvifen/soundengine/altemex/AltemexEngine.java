/*
 * Runs one speech evaluation session at a time. startRecord or startRecordAsync cleans up the
 * reference text, builds a configuration and creates the evaluator with this object as its
 * listener, and the evaluator then reports back through onStart, onAudioData, onStop or onError.
 * Audio chunks are written to mRecordFilePath as they arrive, and the file is closed when the
 * session ends. mState is 0 when idle, 1 once a session has started, and 2 after stopRecord; a
 * result reaches the regular callback only in state 2. When an async callback is set, it takes the
 * start, result and error events instead.
 */
package com.lanvifen.soundengine.altemex;

import android.content.Context;
import android.os.Handler;

import com.a.a.a.a.a.a_2;
import com.a.a.a.a.a.c_2;
import com.a.a.a.a.a.d_2;
import com.lanvifen.http.JsonBuilder;
import com.lanvifen.soundengine.EnginLogUtils;
import com.lanvifen.soundengine.NumFormatUtils;
import com.lanvifen.soundengine.RecordCallback;
import com.lanvifen.soundengine.RecordEngineFactory;
import com.lanvifen.soundengine.RecordEngineImp;
import com.lanvifen.soundengine.RecordResult;
import com.lanvifen.soundengine.Utils;
import com.lanvifen.soundengine.chivox.ChivoxRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AltemexEngine extends RecordEngineImp implements a_2.b {
    private a_2 mOralEval;
    private String mService;
    /**
     * Score adjustment passed to the evaluator config, kept within 0.6 to 1.9.
     */
    private float mAdjust;
    private FileOutputStream mRecordFile;
    private boolean mIsVad;
    private int mFrontMs = 2000;
    private int mAfterMs = 3000;
    private AltemexAsyncCb mAsyncCb;

    public AltemexEngine(Context context, float adjust, String cloudOrLocal, String spokenLanguage, boolean openVad,
                          RecordCallback callback) {
        super(context, spokenLanguage, callback);
        mAdjust = adjust;
        mService = cloudOrLocal;
        mIsVad = openVad;
        // Clamp the adjustment, e.g. 0.5 becomes 0.6 and 2.0 becomes 1.9.
        if (mAdjust < 0.6f) {
            mAdjust = 0.6f;
        } else if (mAdjust > 1.9f) {
            mAdjust = 1.9f;
        }
        // onPrepared fires inside the constructor, before mState is reset to idle.
        if (callback != null) {
            callback.onPrepared(RecordEngineFactory.RecordEngineType.kAltemex);
        }
        mState = 0;
    }

    @Override
    public void setScoreAdjust(float adjust) {
        super.setScoreAdjust(adjust);
        // Same clamp as the constructor, applied after the base class has received the raw value.
        mAdjust = adjust < 0.6f ? 0.6f : (adjust > 1.9f ? 1.9f : adjust);
    }

    @Override
    public void setServiceType(String serviceType) {
        mService = serviceType;
    }

    @Override
    public void setVadTime(int frontTimeout, int afterTimeout) {
        mFrontMs = frontTimeout;
        mAfterMs = afterTimeout;
        // VAD is on only when both timeouts are positive; a zero or negative value turns it off
        // but is still stored.
        mIsVad = mFrontMs > 0 && mAfterMs > 0;
    }

    @Override
    public void stopRecord(Handler handler) {
        super.stopRecord(handler);
        // The evaluator reference is dropped right after the call, so isRecording reports false
        // from here on.
        if (mOralEval != null) {
            mOralEval.a();
            mOralEval = null;
        }
        // Only a started session moves to state 2, and that state is what lets onStop pass the
        // result to the callback.
        if (mState == 1) {
            mState = 2;
        }
    }

    @Override
    public void cancelRecord() {
        // mOralEval stays set here, so isRecording still reports true until onCancel, onStop or
        // onError clears it.
        if (mOralEval != null) {
            mOralEval.b();
        }
        closeRecordFile();
        mState = 0;
    }

    @Override
    public String engineName() {
        return "Altemex";
    }

    @Override
    public RecordEngineFactory.RecordEngineType engineType() {
        return RecordEngineFactory.RecordEngineType.kAltemex;
    }

    @Override
    public void startRecord(String refText, String toSave, int type, int scoreMode) {
        // A text rejected by checkSanity returns before any state changes.
        if (!checkSanity(refText)) {
            return;
        }
        super.startRecord(refText, toSave, type, scoreMode);
        final String string = convertString(refText, scoreMode);
        // Types 0 and 2 always use core type "G"; other types use the service type from the
        // constructor or setServiceType.
        final String coreType = mType == 2 || mType == 0 ? "G" : mService;
        doStartRecord(string, coreType, false);
        mState = 1;
    }

    @Override
    public void startRecord(List<String> refText, String toSave, int type, int scoreMode) {
        if (!checkSanity(refText)) {
            return;
        }
        super.startRecord(refText, toSave, type, scoreMode);
        // The list path always wraps the texts in AltemexData; see convertArray.
        final String string = convertArray(refText, scoreMode);
        final String coreType = mType == 2 || mType == 0 ? "G" : mService;
        doStartRecord(string, coreType, false);
        mState = 1;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isRecording() {
        // True from doStartRecord until stopRecord, onStop, onError or onCancel clears the
        // evaluator.
        return mOralEval != null;
    }

    @Override
    public void onStart(a_2 evaluator, int version) {
        if (mAsyncCb != null) {
            mAsyncCb.onStartAsy();
        } else if (mCallback != null) {
            mCallback.onStartRecord();
        }
    }

    @Override
    public void onStop(a_2 evaluator, String json, boolean isEnd, String audioUrl, a_2.a_3 reason) {
        mOralEval = null;
        // filePath is null when no audio chunk ever opened the file or when closing it failed.
        final String filePath = closeRecordFile();
        final String sessionId = evaluator.c();
        // In async mode the final event only clears the async callback; the result arrives through
        // onAsyncResult.
        if (mAsyncCb != null) {
            mAsyncCb = null;
        } else if (mCallback != null) {
            mCallback.onStartEvaluate(filePath, mIsVad);
            RecordResult result = AltemexJsonParser.parse(json, audioUrl, mPhonetic, mType, mSentenceArray);
            // A session that ends while still in state 1, without stopRecord, is parsed but never
            // reaches onResult. A missing reason is reported as UserAction.
            if (mState == 2) {
                mCallback.onResult(result, filePath, reason == null ? a_2.a_3.UserAction.toString() : reason.toString()
                        , sessionId, mType);
            }
        }
        mState = 0;
        mPhonetic = "";
        cancelTimeoutRunnable();
    }

    @Override
    public void onError(a_2 evaluator, d_2 aiError, a_2.c extra) {
        mOralEval = null;
        String errLog = String.valueOf(aiError);
        // aiError.b is the numeric code that standardErr maps; the error object's string form
        // serves as the original message.
        final String errMsg = standardErr(aiError.b, errLog);
        closeRecordFile();
        if (mAsyncCb != null) {
            // Only the async path calls umengAltemexErrorLog.
            umengAltemexErrorLog(aiError, errMsg);
            mAsyncCb.onError(errMsg);
            mAsyncCb = null;
        } else if (mCallback != null) {
            mCallback.onError(errMsg, aiError.b, RecordEngineFactory.RecordEngineType.kAltemex, mType);
        }

        mPhonetic = "";
        cancelTimeoutRunnable();
        mState = 0;
    }

    private void umengAltemexErrorLog(d_2 aiError, String errLog) {
        try {
            final HashMap<String, String> params = new HashMap<>();
            params.put("errorCode", String.valueOf(aiError.b));
            params.put("errorlog", aiError.b + "-" + errLog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAudioData(a_2 evaluator, byte[] bytes, int offset, int length) {
        recordAudioData(bytes, offset, length);
    }

    @Override
    public void onOpusData(a_2 evaluator, byte[] bytes, int offset, int length) {

    }

    @Override
    public void onVolume(a_2 evaluator, int volume) {

    }

    @Override
    public void onAsyncResult(a_2 evaluator, String result) {
        if (mAsyncCb != null) {
            // Every occurrence of "result" in the string is replaced, e.g. ".../result/12" becomes
            // ".../audio/play/12".
            String audioUrl = result.replace("result", "audio/play");
            mAsyncCb.onAsyncResult(result, audioUrl, mRecordFilePath);
        }
    }

    @Override
    public void onCancel() {
        mOralEval = null;
    }

    public void startRecordAsync(String refText, int type, int scoreMode, AltemexAsyncCb callback) {
        // The async callback and type are stored before the sanity check, so they stay set even
        // when the text is rejected.
        mAsyncCb = callback;
        mType = type;
        // Each async recording gets a new file under mBaseDir, named by the current time in
        // milliseconds.
        mRecordFilePath = mBaseDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".mp3";
        if (!checkSanity(refText)) {
            return;
        }
        super.startRecord(refText, mRecordFilePath, type, scoreMode);
        final String string = convertString(refText, scoreMode);
        // Async sessions skip the type rule used in startRecord and always pass mService as the
        // core type.
        doStartRecord(string, mService, true);
        mState = 1;
    }

    public void startRecordAsync(List<String> refText, int type, int scoreMode, AltemexAsyncCb callback) {
        mAsyncCb = callback;
        mType = type;
        mRecordFilePath = mBaseDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".mp3";
        if (!checkSanity(refText)) {
            return;
        }
        super.startRecord(refText, mRecordFilePath, type, scoreMode);
        final String string = convertArray(refText, scoreMode);
        doStartRecord(string, mService, true);
        mState = 1;
    }

    private void doStartRecord(String string, String coreType, boolean isAsync) {
        c_2.a_2 cfg = getCfg(string, coreType, isAsync);
        ChivoxRecorder recorder = ChivoxRecorder.getInstance();
        // Any shared recorder instance is stopped before the evaluator is created.
        if (recorder != null) {
            recorder.stop();
        }
        // This engine is passed as the listener, so the evaluator's events arrive at the on*
        // methods above.
        mOralEval = c_2.a(mContext, cfg, this);
    }

    private c_2.a_2 getCfg(String text, String coreType, boolean isAsync) {
        final c_2.a_2 cfg = new c_2.a_2(text);
        cfg.a(false);
        cfg.c(true);
        cfg.b(true);
        cfg.c(true);
        cfg.a(mAdjust);
        cfg.f(false);
        cfg.b(coreType);
        cfg.a(mUid);
        cfg.c(3000);
        cfg.d(isAsync);
        cfg.a(mIsVad);
        // Timeouts are passed only when VAD is on; they come from setVadTime or the 2000 and 3000
        // ms defaults.
        if (mIsVad) {
            cfg.a(mFrontMs);
            cfg.b(mAfterMs);
        }
        return cfg;
    }

    private void recordAudioData(byte[] bytes, int offset, int length) {
        // The file is opened lazily on the first chunk. If opening fails, each later chunk tries
        // again, and audio is dropped until it succeeds.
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
                mRecordFile.write(bytes, offset, length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the path only when a stream was open and closed without error. The stream field is
     * cleared in every case, so the next session opens a new file.
     */
    private String closeRecordFile() {
        if (mRecordFile != null) {
            try {
                mRecordFile.close();
                return mRecordFilePath;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                mRecordFile = null;
            }
        }
        return null;
    }

    //<editor-fold desc="提交参数的处理">
    private String convertString(String refText, int scoreMode) {
        // scoreMode bit 4 wraps the text as AltemexData JSON, and bit 2 spells out numbers. With
        // bit 4, the numbers converted are those in DisplayText, which may come from
        // mSentenceArray rather than refText.
        String newText = filterHtmlBytes(refText);
        final boolean useSegment = (scoreMode & 4) != 0;
        if (useSegment) {
            final AltemexData data = new AltemexData(newText, mSentenceArray);
            // E.g. scoreMode 6 takes this path and converts the numbers in DisplayText, while
            // scoreMode 2 uses the plain conversion below.
            if ((scoreMode & 2) != 0) {
                data.DisplayText = NumFormatUtils.convertString(data.DisplayText);
            }
            newText = JsonBuilder.toJsonString(data);
        } else if ((scoreMode & 2) != 0) {
            newText = NumFormatUtils.convertString(newText);
        }
        return newText;
    }

    private String convertArray(List<String> refText, int scoreMode) {
        //1:移除空格
        //2:数字转换 23 => twenty-three
        //3:套接Data对象
        final ArrayList<String> newList = new ArrayList<>(refText.size());
        // Bit 2 converts numbers in each item after filtering, and bit 4 has no effect here. When
        // mSentenceArray is non-empty, AltemexData builds Grammar from the sentences and does not
        // use these items.
        for (String item : refText) {
            if ((scoreMode & 2) != 0) {
                newList.add(NumFormatUtils.convertString(filterHtmlBytes(item)));
            } else {
                newList.add(filterHtmlBytes(item));
            }
        }
        final AltemexData data = new AltemexData(newList, mSentenceArray);
        return JsonBuilder.toJsonString(data);
    }

    private String filterHtmlBytes(String txt) {//把不间断空格和html转义字符替换为普通字符
        final byte[] id1 = new byte[]{-62, -96};
        try {
            txt = txt.replace(new String(id1, "UTF-8"), " ");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The replaced text then goes through Utils.word2Chars; "%" becomes " percent", so "50%"
        // gives "50 percent".
        return Utils.word2Chars(txt.replace("&nbsp;", " ")
                .replace("&#39;", "\'")
                .replaceAll("\\u00a0", " ")
                .replaceAll("%", " percent"));
    }
    //</editor-fold>

    //<editor-fold desc="错误处理">
    public static String standardErr(int errId, String originalErr) {
        EnginLogUtils.e("standardErr", "====================errId:" + errId + "======originalErr:" + originalErr);
        // Several raw codes share each message, and every message includes the code.
        switch (errId) {
            case -7:
            case -8:
            case -9:
            case -1:
                return String.format("网络不佳，请切换到更流畅的网络环境（%s-%s）", errId, originalErr);
            case 65527:
            case -3004:
            case -2002://-2002、65527 文本为空，走和-3004一样的流程
                return String.format("TEXT EMPTY（%s）", errId);
            case -3003:
            case 57351:
                return String.format("TEXT TOO LONG（%s）", errId);
            case -1002:
            case -1001:
                return String.format("DEVICE ERR（%s）", errId);
            case -2001:
                return String.format("TEXT VOC（%s）", errId);

            default:
                // Unlisted codes whose message contains "65525" are reported under that code, e.g.
                // errId 5 with message "x 65525" gives "(65525-x 65525)".
                if (originalErr.contains("65525")) {
                    errId = 65525;
                }
                return String.format("网络繁忙，请等待2～3分钟后重试（%s-%s）", errId, originalErr);
        }
    }
    //</editor-fold>

    public interface AltemexAsyncCb {
        /**
         * Receives async session events in place of RecordCallback: onStartAsy when the evaluator
         * starts, onAsyncResult with the result string, the derived audio URL and the local file
         * path, and onError with the standardErr message.
         */
        void onStartAsy();

        void onAsyncResult(String result, String audioUrl, String audioPath);

        void onError(String code);
    }
}
