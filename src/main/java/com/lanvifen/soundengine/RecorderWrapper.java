/*
 * Picks and drives the speech-scoring engine for each question type (word, sentence, paragraph,
 * multi-answer) from the server setting in SoundEngineCfgEntity. SoundEngineCombine decodes each
 * type's two-digit code into a SoundEngineDef. updateEngineSetting keeps one instance per engine
 * type in mAllEngines, indexed by enum ordinal and built by createRecorder. startRecord takes an
 * engine from getEngineInstance and holds it in mCurrentEngine until cancelRecord or stopRecord
 * clears it. Listener, phonetic, adjust and vad changes go to engines already built.
 */
package com.lanvifen.soundengine;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.lanvifen.soundengine.chivox.ChivoxEngine;
import com.lanvifen.soundengine.skegn.SkegnEngine;
import com.lanvifen.soundengine.altemex.AltemexEngine;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 评测引擎的统一封装类
 * 使用必须先获取服务器的评测设置类：SoundEngineCfgEntity
 */

public class RecorderWrapper {

    private final static int TYPE_WORD = 0;
    private final static int TYPE_SENTENCE = 1;  //句子
    private final static int TYPE_PARAGRAPH = 2;  //段落
    private final static int TYPE_MULTIANSWER = 3;  //多答案
    private final static int TYPE_TOTAL = 4;

    private String mUid;
    private boolean mUseVad;
    private Context mContext;
    private RecordCallback mListener;

    private int mEngineErrorCount;
    private int mEngineCt;

    private float mAdjust;

    private SoundEngineCfgEntity mCfg;
    private SoundEngineCombine mEngineSetting;

    /**
     * Engine running the current recording, or null when idle; startRecord sets it, and
     * cancelRecord and stopRecord clear it together with mIsRecording.
     */
    private RecordEngineImp mCurrentEngine;
    private RecordEngineImp[] mAllEngines;
    /**
     * 按题型（单词、句子、段落、多答案）记录上次就绪的引擎
     * 当对应类型的引擎未就绪时，从这里取用可用引擎
     */
    private RecordEngineImp[] mUsedEngines;


    public RecorderWrapper(Context context, @NonNull SoundEngineCfgEntity cfg, String uid, float adjust) {
        mContext = context;
        mCfg = cfg;
        mUid = uid;
        mAdjust = adjust;

        // The array is sized by kEngineCt's ordinal, so each type declared before kEngineCt has a
        // slot and kEngineCt itself does not.
        mEngineCt = RecordEngineFactory.RecordEngineType.kEngineCt.ordinal();
        mAllEngines = new RecordEngineImp[mEngineCt];
        for (int i = 0; i < mEngineCt; i++)
            mAllEngines[i] = null;

        mUsedEngines = new RecordEngineImp[TYPE_TOTAL];
        for (int i = 0; i < TYPE_TOTAL; i++)
            mUsedEngines[i] = null;

        // Builds the engines named by cfg right away; mListener is still null at this point, so
        // they get no listener until setListener is called.
        updateEngineSetting(mCfg); //先分配
    }

    public void setUid(String uid) {
        // An empty or unchanged uid is ignored; the new uid only reaches engines built later by
        // createRecorder, and existing engines are not updated here.
        if (TextUtils.isEmpty(uid) || uid.equals(this.mUid))
            return;

        this.mUid = uid;
    }


    //释放所有引擎
    public void releaseAllEngines() {
        // This only clears the two arrays. mCurrentEngine and the per-vendor fields mAltemex,
        // mChivox and mSkegn keep their references.
        for (int i = 0; i < mEngineCt; i++)
            mAllEngines[i] = null;
        for (int i = 0; i < TYPE_TOTAL; i++)
            mUsedEngines[i] = null;
    }

    //释放指定类型的引擎
    public void releaseEngine(RecordEngineFactory.RecordEngineType type) {
        int index = type.ordinal();

        if (index >= mEngineCt)
            return;

        // Only the instance slot is cleared; a copy held in mUsedEngines can still be returned as
        // a fallback, and the next getEngineInstance for this type rebuilds the slot.
        mAllEngines[index] = null;
    }

    public void setListener(RecordCallback listener) {
        mListener = listener;
        for (int i = 0; i < mEngineCt; i++) {
            if (mAllEngines[i] != null) {
                mAllEngines[i].setListener(listener);
            }
        }
    }

    public void increaseEngineErr() {
        mEngineErrorCount++;
    }

    public void resetEngineErr() {
        mEngineErrorCount = 0;
    }

    public int getEngineErrCt() {
        return mEngineErrorCount;
    }

    /**
     * Reaches only engines already built; the value is not kept, so engines created afterwards do
     * not get it.
     */
    public void setPhonetic(String phonetic) {
        for (int i = 0; i < mEngineCt; i++) {
            if (mAllEngines[i] != null) {
                mAllEngines[i].setPhonetic(phonetic);
            }
        }
    }

    /**
     * Like setPhonetic, this reaches only existing engines; mAdjust, which createRecorder uses for
     * later engines, stays unchanged.
     */
    public void setAdjust(float adjust) {
        for (int i = 0; i < mEngineCt; i++) {
            if (mAllEngines[i] != null) {
                mAllEngines[i].setScoreAdjust(adjust);
            }
        }
    }

    //切换vad开关，重建驰声引擎并更新各引擎的vad时长
    public void setVad(boolean useVad) {
        if (mUseVad != useVad) {
            mUseVad = useVad;

            //更新驰声vad设置
            int chivoxIdx = RecordEngineFactory.RecordEngineType.kChivox.ordinal();
            // Chivox takes the vad flag at creation, so an existing Chivox instance is replaced by
            // one built with the new flag; an absent one stays absent.
            if (mAllEngines[chivoxIdx] != null)
                mAllEngines[chivoxIdx] = createRecorder(RecordEngineFactory.RecordEngineType.kChivox);

            //更新普遍vad设置
            int beforeMs = (mUseVad ? mCfg.vadBeforeMs : -1);
            int afterMs = (mUseVad ? mCfg.vadAfterMs : -1);
            for (int i = 0; i < mEngineCt; i++) {
                if (mAllEngines[i] != null) {
                    mAllEngines[i].setVadTime(beforeMs, afterMs);
                }
            }
        }
    }

    public SoundEngineCombine getSoundEngineCombine() {
        return this.mEngineSetting;
    }

    /**
     * 获取新的分配类型后
     * 所有分配过的引擎实例必须是新设置中的类型
     *
     * @param cfg 服务器给予引擎类型
     */
    public void updateEngineSetting(SoundEngineCfgEntity cfg) {
        // whichSDK may be null; SoundEngineCombine then treats every question type as code 0,
        // Chivox online.
        mEngineSetting = new SoundEngineCombine(cfg.whichSDK);

		/*
        旧使用过的引擎实例在types中，则继续使用它，不在的移除。
		对于要使用的引擎类型，旧备选分配中不存在，则构建，存在则用。
		*/
        RecordEngineImp[] tmpEngines = new RecordEngineImp[mEngineCt];
        for (int i = 0; i < mEngineCt; i++)
            tmpEngines[i] = null;

        Set<RecordEngineFactory.RecordEngineType> types = mEngineSetting.getAllEngineTypes();
        // Example: with codes 10, 10, 31, 31 the types are Altemex and Skegn; an existing Altemex
        // is reused, Skegn is created, and an old Chivox instance is dropped because its
        // tmpEngines slot stays null.
        for (RecordEngineFactory.RecordEngineType type : types) {
            int idx = type.ordinal();
            if (mAllEngines[idx] != null) {
                tmpEngines[idx] = mAllEngines[idx];
                continue;
            }

            tmpEngines[idx] = createRecorder(type);
        }

        // Copied back only after the loop, so the reuse checks above still see the old array;
        // mUsedEngines is not touched.
        for (int i = 0; i < mEngineCt; i++)
            mAllEngines[i] = tmpEngines[i];

        mEngineErrorCount = 0;
    }

    public AltemexEngine getAsyncEngine() {
        // Tests the typed field rather than the slot; createRecorder sets mAltemex as a side
        // effect, and that field is what is returned.
        if (mAltemex == null) {
            mAllEngines[RecordEngineFactory.RecordEngineType.kAltemex.ordinal()] = createRecorder(RecordEngineFactory.RecordEngineType.kAltemex);
        }
        return mAltemex;
    }

    public ChivoxEngine getChivoxChildEngine() {
        if (mChivox == null) {
            mAllEngines[RecordEngineFactory.RecordEngineType.kChivox.ordinal()] = createRecorder(RecordEngineFactory.RecordEngineType.kChivox);
        }
        return mChivox;
    }

    private volatile boolean mIsRecording = false;

    public void startRecord(String sentence, String audioPath, int engineId, int errorCt) {
        // engineId is a question id mapped by getSoundType, not an engine code; e.g. 1 selects the
        // paragraph setting.
        SoundEngineDef def = mEngineSetting.getSoundEngineDef(engineId);

        int engineType = def.mType.ordinal();
        RecordEngineImp engine = getEngineInstance(engineId);
        // No engine is ready for this question type, including its fallback, so the caller gets
        // error 1000008 and nothing records.
        if (engine == null) {        //没有就绪的引擎
            if (mListener != null)
                mListener.onError("评分准备中，请稍候再试", 1000008, def.mType, engineId);
            return;
        }
        // A recording already under way is cancelled first rather than left running next to the
        // new one.
        if (mIsRecording)
            cancelRecord();

        // The separate offline call is used only when the setting is Skegn offline and the engine
        // returned is the mSkegn instance itself; a fallback engine of another type takes the
        // normal path. Example: sentence code 31 with a ready Skegn goes offline.
        if (def.mOnline || engineType != RecordEngineFactory.RecordEngineType.kSkegn.ordinal() || engine != mSkegn) {
            Log.e("lanvifen_LAN", "startRecord: using engine   name = " + engine.engineName() + ", type = online");
            engine.startRecord(sentence, audioPath, engineId, errorCt);
        } else {
            Log.e("lanvifen_LAN", "startRecord: using engine  name = " + engine.engineName() + ", type = offline");
            //声通离线评测走单独的离线接口
            mSkegn.startRecordOffLine(sentence, audioPath, engineId, errorCt);
        }
        mCurrentEngine = engine;
        mIsRecording = true;
    }

    /**
     * Multi-reference variant; it has no offline branch, so every engine gets startRecord(refs,
     * ...).
     */
    public void startRecord(List<String> refs, String audioPath, int engineId, int errorCt) {
        SoundEngineDef def = mEngineSetting.getSoundEngineDef(engineId);
        RecordEngineImp engine = getEngineInstance(engineId);
        if (engine == null) {
            if (mListener != null)
                mListener.onError("评分准备中，请稍候再试", 1000008, def.mType, engineId);
            return;
        }
        if (mIsRecording)
            cancelRecord();

        engine.startRecord(refs, audioPath, engineId, errorCt);
        mCurrentEngine = engine;
        mIsRecording = true;
    }

    public synchronized void cancelRecord() {
        if (mCurrentEngine != null && mIsRecording) {
            mCurrentEngine.cancelRecord();
            mCurrentEngine.cancelTimeoutRunnable(); //当录制取消，也就没必要超时了。
            mCurrentEngine = null;
            mIsRecording = false;
        }
    }

    public synchronized void stopRecord(Handler handler) {
        if (mCurrentEngine != null && mIsRecording) {
            // Hands the handler to the engine and drops the reference; unlike cancelRecord, this
            // does not cancel the timeout runnable.
            mCurrentEngine.stopRecord(handler);
            mCurrentEngine = null;
            mIsRecording = false;
        }
    }

    /**
     * Returns the slot engine for the question's configured type when it is ready, and records it
     * as that question type's last-used engine. If that engine is not ready, or the slot is empty
     * (then one is created now but not returned), it returns the last-used engine for the question
     * type if that one is ready, otherwise null. Example: right after a setting switches sentences
     * to Skegn, a not-yet-ready Skegn makes this return the engine last used for sentences.
     */
    public RecordEngineImp getEngineInstance(int engineId) {
        RecordEngineImp engine;
        SoundEngineDef def = mEngineSetting.getSoundEngineDef(engineId);
        int type = def.mType.ordinal();
        int soundType = getSoundType(engineId);
        if (mAllEngines[type] != null) {
            engine = mAllEngines[type];
            if (engine.isReady()) {
                mUsedEngines[soundType] = engine;
                return engine;
            }

            //此类型引擎未就绪，与它同类型的正在使用者未就绪，没得用
            if (mUsedEngines[soundType] == null || !mUsedEngines[soundType].isReady()) {
                return null;
            }
            return mUsedEngines[soundType];
        }

        mAllEngines[type] = createRecorder(def.mType);
        if (mUsedEngines[soundType] != null && mUsedEngines[soundType].isReady()) {
            return mUsedEngines[soundType];
        }

        return null;
    }

    public RecordEngineFactory.RecordEngineType getEngineType(int engineId) {
        SoundEngineDef def = mEngineSetting.getSoundEngineDef(engineId);
        return def.mType;
    }

    //云知声
    private AltemexEngine mAltemex;
    //驰声
    private ChivoxEngine mChivox;
    //声通
    private SkegnEngine mSkegn;

    /**
     * Also refreshes mChivox, mSkegn or mAltemex. Every other type, including kSingSound, is
     * built as a Altemex engine but stored at the requested type's index.
     */
    private RecordEngineImp createRecorder(RecordEngineFactory.RecordEngineType type) {
        RecordEngineImp engine;
        switch (type) {

            case kChivox:
                // Chivox is created with a score adjust of 0, while the other engines get mAdjust.
                engine = RecordEngineFactory.createRecord(RecordEngineFactory.RecordEngineType.kChivox,
                        mContext, 0, "YOUR_CHIVOX_APP_KEY:YOUR_CHIVOX_SECRET_KEY",
                        mUid,
                        mUseVad,
                        mListener);
                mChivox = ((ChivoxEngine) engine);
                break;
            case kSkegn:
                engine = RecordEngineFactory.createRecord(RecordEngineFactory.RecordEngineType.kSkegn,
                        mContext, mAdjust, "YOUR_SKEGN_APP_KEY:YOUR_SKEGN_SECRET_KEY",
                        mUid,
                        mUseVad,
                        mListener);
                mSkegn = ((SkegnEngine) engine);
                break;
            default:
                engine = RecordEngineFactory.createRecord(RecordEngineFactory.RecordEngineType.kAltemex,
                        mContext, mAdjust, SoundEngineCfgEntity.DEFAULT_SERVICE_TYPE,
                        mUid,
                        mUseVad,
                        mListener);

                mAltemex = ((AltemexEngine) engine);
                break;
        }
        // With vad off the engine keeps the times it was created with; setVad pushes -1 when vad
        // is later turned off.
        if (mUseVad) {
            engine.setVadTime(mCfg.vadBeforeMs, mCfg.vadAfterMs);
        }
        Log.e("lanvifen_LAN", "createRecorder: ++++" + engine.getClass().getSimpleName());
        return engine;
    }


    /**
     * Maps a question id to a question type: 0 is sentence, 1 is paragraph, 5 to 7 are
     * multi-answer, and every other value, including 2 to 4 and negatives, is word.
     */
    private static int getSoundType(int engineId) {
        int soundType;
        switch (engineId) {
            case 0://句子
                soundType = TYPE_SENTENCE;
                break;

            case 1://段落
                soundType = TYPE_PARAGRAPH;
                break;

            //以下为多答案题
            case 5:
            case 6:
            case 7:
                soundType = TYPE_MULTIANSWER;
                break;

            default:
                soundType = TYPE_WORD;
                break;
        }
        return soundType;
    }


    //唯一构成 类为RecordEngineFactory.RecordEngineType 用包装类演示含义
    private class SoundEngineDef {
        public String mEngineName;//引擎中文名(驰、云、先、声)
        private String mModeName;//模式中文名(在、离)
        public RecordEngineFactory.RecordEngineType mType;
        public boolean mOnline;

        /**
         * @param engine 两位数 十位引擎，0=驰，2=先，3=声，其余为云
         *               个位在离线，1是离线，其余是在线
         */
        public SoundEngineDef(int engine) {
            // Example: 31 gives Skegn offline, 10 gives Altemex online, and 0 gives Chivox
            // online. For -11, eType is -1, which falls to Altemex, and eOl is -1, which is
            // online.
            int eType = engine / 10;
            int eOl = engine % 10;
            switch (eType) {
                case 0:
                    mType = RecordEngineFactory.RecordEngineType.kChivox;
                    mEngineName = "驰声";
                    break;
                case 1:
                    mType = RecordEngineFactory.RecordEngineType.kAltemex;
                    mEngineName = "云知声";
                    break;
                case 2:
                    mType = RecordEngineFactory.RecordEngineType.kSingSound;
                    mEngineName = "先声";
                    break;
                case 3:
                    mType = RecordEngineFactory.RecordEngineType.kSkegn;
                    mEngineName = "声通";
                    break;
                default://还不存在 暂定yzx
                    mType = RecordEngineFactory.RecordEngineType.kAltemex;
                    mEngineName = "云知声";
                    break;
            }

            if (eOl == 1) {
                mOnline = false;
                mModeName = "离线";
            } else {
                mOnline = true;
                mModeName = "在线";
            }
        }




        @Override
        public String toString() {
            return mEngineName + mModeName;
        }
    }

    /**
     * Per-question-type engine choice built from one setting, plus the set of engine types that
     * must be instantiated.
     */
    public class SoundEngineCombine {
        private SoundEngineDef mAllDef[];
        private Set<RecordEngineFactory.RecordEngineType> mAllType;


        /**
         * 构造 可空 设置
         */
        public SoundEngineCombine(SoundEngineCfgEntity.SoundEngineSetting setting) {
            // A null setting becomes one whose four codes are all 0, so every question type maps
            // to Chivox online and the type set is Altemex plus Chivox.
            if (setting == null)
                setting = new SoundEngineCfgEntity.SoundEngineSetting();

            mAllDef = new SoundEngineDef[TYPE_TOTAL];
            mAllDef[TYPE_WORD] = new SoundEngineDef(setting.word);
            mAllDef[TYPE_SENTENCE] = new SoundEngineDef(setting.sentence);
            mAllDef[TYPE_PARAGRAPH] = new SoundEngineDef(setting.paragraph);
            mAllDef[TYPE_MULTIANSWER] = new SoundEngineDef(setting.multiAnswer);
            mAllType = new HashSet<>();
            // Altemex is always included, so updateEngineSetting always builds it even when no
            // question type is mapped to it.
            mAllType.add(RecordEngineFactory.RecordEngineType.kAltemex);
            mAllType.add(mAllDef[TYPE_WORD].mType);
            mAllType.add(mAllDef[TYPE_SENTENCE].mType);
            mAllType.add(mAllDef[TYPE_PARAGRAPH].mType);
            mAllType.add(mAllDef[TYPE_MULTIANSWER].mType);
        }

        /**
         * 把所有评测引擎按类型映射
         */
        public SoundEngineDef getSoundEngineDef(int engineId) {
            int idx = getSoundType(engineId);
            return mAllDef[idx];
        }

        public Set<RecordEngineFactory.RecordEngineType> getAllEngineTypes() {
            return this.mAllType;
        }


        public String toString() {
            return "单词" + mAllDef[TYPE_WORD].toString()
                    + " 句子" + mAllDef[TYPE_SENTENCE].toString()
                    + " 段落" + mAllDef[TYPE_PARAGRAPH].toString()
                    + " 多答案" + mAllDef[TYPE_MULTIANSWER].toString();
        }

    }


}
