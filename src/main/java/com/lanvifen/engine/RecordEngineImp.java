/*
 * Abstract base for the evaluation engines: it keeps the callback, user id, evaluation type,
 * option bits and a recording state shared with subclasses, plus a list of sentences parsed from
 * stress and tone annotations. startRecord stores the save path and type and, when the
 * CONTENT_CONVERT bit is set, parses the text into mSentenceArray. stopRecord arms a 20-second
 * timeout on the caller's Handler; unless cancelTimeoutRunnable removes it first, it cancels the
 * recording and reports error 1000005. checkSanity validates engine state and text length and
 * reports failures through a delayed Handler post, so the error callback runs after the current
 * call returns.
 */
package com.lanvifen.engine;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.lanvifen.engine.altemex.AltemexEngine;
import com.lanvifen.soundengine.PhoneticSymbol;
import com.lanvifen.soundengine.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class RecordEngineImp {
    /**
     * Evaluation type codes, echoed back as the last argument of onError; 0-4 suit the single-text
     * startRecord and 5-7 the List overload.
     */
    public final static int CHIVOX_SENTENCE       = 0;
    public final static int CHIVOX_PARAGRAPH      = 1;
    public final static int CHIVOX_WORD           = 2;
    public final static int CHIVOX_SENTENCE_CHILD = 3;
    public final static int CHIVOX_WORD_CHILD     = 4;
    public final static int CHIVOX_ORAL_ANSWER     = 5;
    public final static int CHIVOX_ORAL_ANSWER_LONG = 6;
    public final static int CHIVOX_ORAL_ANSWER_PIC = 7;

    /**
     * Bit flags for the option argument; only CONTENT_CONVERT is tested in this class.
     */
    public static final int NUMBER_CONVERT  = 0x2;
    public static final int CONTENT_CONVERT = 0x4;
    public static final int VAD_DISABLE     = -1;

    /**
     * Values of mState; reportErrorDelayed sets RECORDING while an error is pending and IDLE once
     * it has been delivered.
     */
    protected static final int STATE_INVALID    = -1;
    protected static final int STATE_IDLE       = 0;
    protected static final int STATE_RECORDING  = 1;
    protected static final int STATE_EVALUATING = 2;

    /**
     * One parsed text: sentence holds the text with annotations removed, and each XYZ entry
     * locates one annotated word and its value.
     */
    public class StressToneSentence {
        public String              sentence;
        public ArrayList<XYZ>      stressArray;
        public ArrayList<XYZ>      toneArray;

        public StressToneSentence(String txt) {
            sentence = txt;
            stressArray = new ArrayList<>( );
            toneArray = new ArrayList<>();
        }
    }

    /**
     * Filled by parse: x is the word's start in the stripped sentence, y is the word's length, and
     * z is the value read from the one character after 's:' or 't:'.
     */
    public class XYZ {
        public int x;
        public int y;
        public int z;
    }

    protected File mBaseDir;
    protected Context mContext;
    protected String mUid;
    protected RecordCallback mCallback;
    protected int mType;
    protected int mOption;
    protected String mPhonetic = "";
    protected String mRecordFilePath;
    private Runnable mTimeoutRunnable;
    private Handler mDelayedHandler;
    private Handler mTimeoutHandler;
    private int mCallbackTimeout;
    protected ArrayList<StressToneSentence> mSentenceArray;
    /**
     * Written by subclasses, by reportError and by the runnable posted in reportErrorDelayed.
     */
    protected volatile  int mState;
    /**
     * Compiled once and reused by parse for every annotation search.
     */
    private Pattern mBothPattern = Pattern.compile(PhoneticSymbol.STRESS_TONE_PATTERN);

    public RecordEngineImp(Context context, String uid, RecordCallback callback) {
        mContext = context;
        mUid = uid;
        mCallback = callback;
        // Recordings live under <external storage>/Android/data/<package>/files/record, which is
        // created here if missing; cleanCache later empties it.
        String packageName = mContext.getApplicationContext().getPackageName();
        packageName += "/files/record";
        // 放在 Android/data/packageName下
        String rootPath = Environment.getExternalStorageDirectory()
                + "/Android/data/" + packageName;

        mBaseDir = new File(rootPath);
        // stopRecord waits this long, 20000 ms, for a result; every branch here assigns that same
        // value.
        try {
            mCallbackTimeout = 1000 * 20;
        } catch (Exception e) {
            mCallbackTimeout = 1000 * 20;
        }
        if (mCallbackTimeout <= 1000) {
            mCallbackTimeout = 1000 * 20;
        }
        if (!mBaseDir.exists()) {
            mBaseDir.mkdirs();
        }

        // Posted by stopRecord: cancels the recording, reports timeout code 1000005 with the
        // current type, and clears mTimeoutHandler so a later stopRecord can arm it again.
        mTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                cancelRecord();
                HashMap<String, String> extra = new HashMap<>(  );
                extra.put("engine", engineName());
                if (mCallback != null) {
                    mCallback.onError(AltemexEngine.standardErr(1000005, "评测网络超时(ENGINE ERR)"),
                            1000005, engineType(), mType);
                }
                mTimeoutHandler = null;
            }
        };
    }

    public void setListener(RecordCallback cb) {
        mCallback = cb;
    }

    /**
     * 默认 VAD为-1, 表示静音时一直录音
     */
    public void setVadTime(int sampleBlock, int mode) {

    }

    public void setScoreAdjust(float scoreAdjust) {

    }

    public abstract RecordEngineFactory.RecordEngineType engineType();

    public abstract boolean isReady();

    public abstract boolean isRecording();

    public abstract String engineName();

    public abstract void cancelRecord();

    public void setServiceType(String serviceType) {

    }

    /**
     * Types at or above CHIVOX_ORAL_ANSWER fall back to CHIVOX_SENTENCE, so type 6 gives mType 0
     * while type 2 stays 2. The text is parsed only when option has CONTENT_CONVERT (0x4);
     * otherwise an existing mSentenceArray is just emptied.
     */
    public void startRecord(String sentence, String savePath, int type, int option) {
        mRecordFilePath = savePath;
        mType = CHIVOX_SENTENCE;
        if (type < CHIVOX_ORAL_ANSWER) {
            mType = type;
        }
        mOption = option;
        if (mSentenceArray != null) {
            mSentenceArray.clear();
        }
        if ((option & CONTENT_CONVERT) != 0) {
            parseString(sentence);
        }
    }

    /**
     * Types above CHIVOX_ORAL_ANSWER_PIC throw, and types below CHIVOX_ORAL_ANSWER become
     * CHIVOX_ORAL_ANSWER, so 2 gives 5 while 6 stays 6. Each element of txtArray becomes its own
     * entry in mSentenceArray.
     */
    public void startRecord(List<String> txtArray, String savePath,
                            int type, int option) {
        mRecordFilePath = savePath;
        if (type > CHIVOX_ORAL_ANSWER_PIC) {
            throw new IllegalArgumentException("chivoxType is not match");
        }
        mType = CHIVOX_ORAL_ANSWER;
        if (type >= CHIVOX_ORAL_ANSWER) {
            mType = type;
        }

        mOption = option;
        if (mSentenceArray != null) {
            mSentenceArray.clear();
        }
        if ((option & CONTENT_CONVERT) != 0) {
            parseArray(txtArray);
        }
    }

    /**
     * Arms the timeout only while recording and only once: while mTimeoutHandler is set, a
     * repeated call posts nothing.
     */
    public void stopRecord(Handler handler) {
        if (handler == null || !isRecording()) {
            return;
        }

        if (mTimeoutHandler == null) {
            mTimeoutHandler = handler;
            handler.postDelayed(mTimeoutRunnable, mCallbackTimeout);
        }
    }

    /**
     * Removes a pending timeout from the handler it was posted on, then clears the field so
     * stopRecord can arm it again.
     */
    public synchronized  void cancelTimeoutRunnable() {
        if (mTimeoutHandler != null) {
            mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
            mTimeoutHandler = null;
        }
    }

    public void cancelCallBack() {
        if (mCallback != null) {
            mCallback = null;
        }
    }

    /**
     * Deletes the entries directly under mBaseDir on a background thread; File.delete fails on a
     * directory that is not empty, so such a directory stays.
     */
    public void cleanCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File[] allRecords = mBaseDir.listFiles();
                if (allRecords == null) {
                    return;
                }

                if (allRecords.length == 0) {
                    return;
                }

                for (File f:allRecords) {
                    f.delete();
                }
            }
        }).start();
    }

    public void setPhonetic(String phonetic) {
        mPhonetic = phonetic;
    }

    /**
     * Engine state is checked first, then blank text (code 1000001), then text longer than 10000
     * characters (code 1000003). Each failure is reported after 600 ms and returns false.
     */
    protected boolean checkSanity(String text) {
        if (!checkEngineSanity()) {
            return false;
        }

        if (text == null || TextUtils.isEmpty(text.trim())) {
            reportErrorDelayed(AltemexEngine.standardErr(1000001, "TEXT EMPTY"), 1000001, 500 + 100);
            return false;
        }
        if (text.length() > 10000) {
            reportErrorDelayed(AltemexEngine.standardErr(1000003, "TEXT TOO LONG"), 1000003, 500 + 100);
            return false;
        }

        return true;
    }

    /**
     * Lengths are summed across elements, so a list of only empty strings fails with 1000002, and
     * a total over 10000 gives 1000004.
     */
    protected boolean checkSanity(List<String> text) {
        if (!checkEngineSanity()) {
            return false;
        }

        if (text == null || text.size() <= 0) {
            reportErrorDelayed(AltemexEngine.standardErr(1000002, "TEXT EMPTY"), 1000002, 500 + 100);
            return false;
        }

        int len = 0;
        for (String s : text) {
            len += s.length();
        }
        if (len <= 0) {
            reportErrorDelayed(AltemexEngine.standardErr(1000002, "TEXT EMPTY"), 1000002, 500 + 100);
            return false;
        }
        if (len > 10000) {
            reportErrorDelayed(AltemexEngine.standardErr(1000004, "TEXT TOO LONG"), 1000004, 500 + 100);
            return false;
        }

        return true;
    }

    /**
     * Reports at once and resets mState to IDLE, but only when a callback is set.
     */
    protected void reportError(final String errMsg, final int errCode) {
        if (mCallback != null) {
            mCallback.onError(errMsg, errCode, engineType(), mType);
            mState = STATE_IDLE;
        }
    }

    /**
     * Not ready gives code 1000008 and an ongoing recording gives 1000009; any other state that is
     * not idle is cancelled so the new start can go ahead.
     */
    private boolean checkEngineSanity() {

        if (!isReady()) {
            reportErrorDelayed("Initialize engine failed", 1000008, 500 + 100);
            return false;
        }

        if (isRecording()) {
            reportErrorDelayed("Recording is ongoing", 1000009, 500 + 100);
            return false;
        }

        if (mState != STATE_IDLE) {
            cancelRecord();
        }

        return true;
    }


    /**
     * The Handler is created on first use, so it binds to the Looper of the thread that first
     * reports an error. mState stays RECORDING until the posted runnable delivers the error and
     * sets IDLE.
     */
    private void reportErrorDelayed(final String errMsg, final int errCode, long time) {
        if (mDelayedHandler == null) {
            mDelayedHandler = new Handler();
        }

        mState = STATE_RECORDING;
        if (mCallback != null) {
            mDelayedHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onError(errMsg, errCode, engineType(), mType);
                    }
                    mState = STATE_IDLE;
                }
            }, time);
        }
    }

    private void parseString(String sentence) {
        if (mSentenceArray == null) {
            mSentenceArray = new ArrayList<>();
        }
        mSentenceArray.clear();
        parse(sentence);
    }

    private void parseArray(List<String> txtArray) {
        if (mSentenceArray == null) {
            mSentenceArray = new ArrayList<>();
        }
        mSentenceArray.clear();
        for (String s : txtArray) {
            parse(s);
        }
    }

    private void parse(String text) {
        String correctSentence = text.replaceAll(PhoneticSymbol.BRACKET_PATTERN, "(");
        correctSentence = correctSentence.replaceAll(PhoneticSymbol.SPACE_PATTERN, " ");
        // Only text containing 's:' or 't:' goes through the matcher; other text gets just the
        // NBSP and percent replacement.
        if (correctSentence.contains("s:") || correctSentence.contains("t:")) {
            Matcher matcher = mBothPattern.matcher(correctSentence);
            int newStart;
            int lastEnd = 0;
            XYZ xyz;
            StressToneSentence stressToneSentence = new StressToneSentence(null);
            while (matcher.find()) {
                newStart = matcher.start();
                int indexStart = findWordStart(correctSentence, newStart - 1);
                String annotation = matcher.group();

                // One annotation may hold both marks, adding an entry to each list with the same x
                // and y.
                int stressIndex = annotation.indexOf("s:");
                if (stressIndex != -1) {
                    xyz = new XYZ();
                    xyz.x = indexStart - lastEnd;
                    xyz.y = newStart - indexStart;
                    xyz.z = Utils.convertToInt(annotation.substring(stressIndex + 2, stressIndex + 3), 1);
                    stressToneSentence.stressArray.add(xyz);
                }

                int toneIndex = annotation.indexOf("t:");
                if (toneIndex != -1) {
                    xyz = new XYZ();
                    xyz.x = indexStart - lastEnd;
                    xyz.y = newStart - indexStart;
                    xyz.z = Utils.convertToInt(annotation.substring(toneIndex + 2, toneIndex + 3), 1);
                    stressToneSentence.toneArray.add(xyz);
                }
                // Accumulates the lengths of removed annotations so that later x values are
                // offsets in the stripped sentence.
                lastEnd += matcher.end() - newStart;

            }
            // The StressToneSentence was created with null text; the stripped text is filled in
            // after all matches.
            stressToneSentence.sentence = correctSentence.replaceAll(PhoneticSymbol.STRESS_TONE_PATTERN, "");
            stressToneSentence.sentence = stressToneSentence.sentence.replaceAll("\\u00a0", " "); // remove NBSP  c2 a0
            // '%' becomes ' percent', so "50%" reads "50 percent".
            stressToneSentence.sentence = stressToneSentence.sentence.replaceAll("%", " percent");

            mSentenceArray.add(stressToneSentence);
        } else {
            correctSentence = correctSentence.replaceAll("\\u00a0", " "); // remove NBSP  c2 a0
            correctSentence = correctSentence.replaceAll("%", " percent");
            mSentenceArray.add(new StressToneSentence(correctSentence));
        }
    }

    /**
     * 找到单词开始的首个字母下标
     */
    private int findWordStart(String sentence, int start) {
        // Scans left from start, clamped to the last index, for a space and returns the index
        // after it; with no space the word starts at 0.
        int lastIndex = sentence.length() - 1;
        if (lastIndex <= start) {
            start = lastIndex;
        }

        for (int i = start; i >= 0; --i) {
            char ch = sentence.charAt(i);
            if (ch != ' ') {
                continue;
            }

            return i + 1;
        }

        return 0;
    }
}
