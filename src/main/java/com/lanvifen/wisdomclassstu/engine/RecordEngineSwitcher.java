/*
 * Holds the scoring engines for four question slots (word, sentence, paragraph, multi-answer) and
 * starts, stops and cancels recordings on the one chosen for a slot. The constructor and
 * updateConfig build an EngineSelector, which decodes each slot's numeric setting into an engine
 * type and online flag, then keep or create one engine per needed type in enginesByType.
 * startRecord and startRecordMulti ask getEngine for a ready engine, cancel any recording still
 * running, start the new one and remember it in currentEngine so stopRecord and cancelRecord act
 * on it. LAN mode sends single-text recordings through a separate lanEngine created by
 * enableLanMode.
 */
package com.lanvifen.wisdomclassstu.engine;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.lanvifen.engine.RecordCallback;
import com.lanvifen.engine.RecordEngineFactory;
import com.lanvifen.engine.RecordEngineImp;
import com.lanvifen.engine.singsound.SSoundEngine;
import com.lanvifen.engine.skegn.SkegnEngine;
import com.lanvifen.wisdomclassstu.models.beans.SoundEngineCfgEntity;
import com.lanvifen.wisdomclassstu.plugins.course.LanManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 录音引擎的切换器，可以设定切换的规则。
 * 评分引擎对象管理
 */
public class RecordEngineSwitcher {
    private Context context;

    /**
     * Handed to every engine createEngine builds and set on existing engines by setCallback; it is
     * null until setCallback runs.
     */
    private RecordCallback callback;

    /**
     * Supplies vadBeforeMs and vadAfterMs to setVadEnabled and createEngine; only the constructor
     * assigns it, so updateConfig does not change it.
     */
    private SoundEngineCfgEntity config;
    /**
     * Reference id given to every engine at creation; fixed by the constructor.
     */
    private String sentence;
    private float scale;
    /**
     * True from a successful start until stopRecord or cancelRecord; volatile so the flag set by a
     * start is seen by the synchronized stop and cancel methods on other threads.
     */
    private volatile boolean recording = false;
    /**
     * Incremented by countFailure and zeroed by resetFailCount, which updateConfig also calls.
     */
    private int failCount;

    /**
     * When true, engines built by createEngine get the VAD times from config.
     */
    private boolean vadEnabled = false;

    /**
     * Ordinal of the kEngineCt enum constant, used as the size of enginesByType, which is indexed
     * by each type's ordinal.
     */
    private int engineCount;
    /**
     * One engine per RecordEngineType, indexed by ordinal; entries are null for types the current
     * selector does not use.
     */
    private RecordEngineImp enginesByType[];
    /**
     * Last engine that was ready for each slot, indexed by slotIndex; getEngine falls back on it
     * while the type's engine is not ready, so it can hold an engine of the type the slot used
     * before a config change.
     */
    private RecordEngineImp enginesBySlot[];
    /**
     * Engine of the recording in progress; stop and cancel act on it and then clear it.
     */
    private RecordEngineImp currentEngine;

    // maps a slot tag to its index in the slot arrays
    private static int slotIndex(int slot) {
        // Any tag not listed lands on index 0, the slot EngineSelector fills from config.word; the
        // three oral-answer tags share index 3, so they share one slot setting and one cached
        // engine.
        switch (slot) {
            default:
                return 0;
            case RecordEngineImp.CHIVOX_SENTENCE:
                return 1;
            case RecordEngineImp.CHIVOX_PARAGRAPH:
                return 2;
            case RecordEngineImp.CHIVOX_ORAL_ANSWER:
            case RecordEngineImp.CHIVOX_ORAL_ANSWER_LONG:
            case RecordEngineImp.CHIVOX_ORAL_ANSWER_PIC:
                return 3;
        }
    }

    public RecordEngineSwitcher(Context context, @NonNull SoundEngineCfgEntity config, String refId, float scale) {
        this.context = context;
        this.config = config;
        this.sentence = refId;
        this.scale = scale;

        // Every type's ordinal below this count is a valid index into enginesByType.
        engineCount = RecordEngineFactory.RecordEngineType.kEngineCt.ordinal();
        enginesByType = new RecordEngineImp[engineCount];
        for (int i = 0; i < engineCount; i++) {
            enginesByType[i] = null;
        }
        enginesBySlot = new RecordEngineImp[4];
        for (int i = 0; i < 4; i++) {
            enginesBySlot[i] = null;
        }

        // Runs while callback is still null, so engines built here get their listener only when
        // setCallback is called later.
        updateConfig(config);
    }

    /**
     * Resolves the engine setting for each of the four slots. types is the deduplicated set of
     * engine types to keep, always including kAltemex.
     */
    public class EngineSelector {
        private EngineSlot slots[];
        private Set<RecordEngineFactory.RecordEngineType> types;

        public EngineSelector(SoundEngineCfgEntity.SoundEngineSetting config) {
            // A null setting is replaced by a new default SoundEngineSetting so all four slots are
            // always built.
            if (config == null) {
                config = new SoundEngineCfgEntity.SoundEngineSetting();
            }

            slots = new EngineSlot[4];
            slots[0] = new EngineSlot(config.word);
            slots[1] = new EngineSlot(config.sentence);
            slots[2] = new EngineSlot(config.paragraph);
            slots[3] = new EngineSlot(config.multiAnswer);

            // For example, word and sentence on kSkegn and the other two on kSingSound give three
            // types, kAltemex, kSkegn and kSingSound, so updateConfig keeps or creates three
            // engines; createEngine has no kAltemex case, so that entry comes from its default
            // branch.
            types = new HashSet<RecordEngineFactory.RecordEngineType>();
            types.add(RecordEngineFactory.RecordEngineType.kAltemex);
            types.add(slots[0].type);
            types.add(slots[1].type);
            types.add(slots[2].type);
            types.add(slots[3].type);
        }

        public Set<RecordEngineFactory.RecordEngineType> getTypes() {
            return types;
        }

        /**
         * Returns the stored slot object itself, so a change a caller makes (startRecord sets
         * online to false in LAN mode) lasts until updateConfig builds a new selector.
         */
        public EngineSlot getSlot(int slotTag) {
            int index = RecordEngineSwitcher.slotIndex(slotTag);
            return slots[index];
        }

        @Override
        public String toString() {
            return "单词" + slots[0].toString() + " 句子" + slots[1].toString() + " 段落" + slots[2].toString() + " 多答案" + slots[3].toString();
        }
    }

    /**
     * Replaced as a whole by updateConfig; getEngine, startRecord and startRecordMulti read slots
     * from it.
     */
    private EngineSelector engineSet;
    /**
     * Set whenever createEngine builds a kSkegn_lan engine; kept outside enginesByType, so
     * clearEngines and updateConfig leave it alone.
     */
    private SkegnEngine lanEngine;

    /**
     * RecordEngineType type,boolean online,String label
     * */
    private class EngineSlot {
        /**
         * The tens digit picks the vendor and the units digit the mode: 21 gives kSingSound
         * offline (2 / 10 = 2, 21 % 10 = 1), 12 gives kSkegn online; any tens digit other than 2
         * falls to kSkegn and any units digit other than 1 to online, so 0 means kSkegn online.
         */
        public EngineSlot(int slot) {
            int vendorDigit = slot / 10;
            int modeDigit = slot % 10;
            switch (vendorDigit) {
                case 2:
                    type = RecordEngineFactory.RecordEngineType.kSingSound;
                    label = "先声";
                    break;
                default:
                case 1:
                    type = RecordEngineFactory.RecordEngineType.kSkegn;
                    label = "声通";
                    break;
            }
            switch(modeDigit) {
                default:
                case 2:
                    online = true;
                    modeText = "在线";
                    break;
                case 1:
                    online = false;
                    modeText = "离线";
                    break;
            }
        }

        @Override
        public String toString() {
            return "" + label + modeText;
        }

        public RecordEngineFactory.RecordEngineType type;
        public boolean online;
        public String label;
        private String modeText;
    }

    private boolean lanMode = false;


    public void setCallback(RecordCallback callback) {
        Log.e("qwert", "setListener rrr");
        this.callback = callback;
        // Engines created after this call receive the callback through createEngine instead.
        for (int i = 0; i < engineCount; i++)
            if (enginesByType[i] != null) {
                enginesByType[i].setListener(callback);
            }

        if (lanEngine != null) {
            lanEngine.setListener(callback);
        }
    }

    public void setPhonetic2(String phonetic) {
        // Reaches only the engines in enginesByType; lanEngine, held outside that array, does not
        // get the phonetic here.
        for (int i = 0; i < engineCount; i++)
            if (enginesByType[i] != null) {
                enginesByType[i].setPhonetic(phonetic);
            }
    }

    public void setVadEnabled(boolean value) {
        // Returning when the flag is unchanged avoids rebuilding the kChivox engine and resetting
        // VAD times for nothing.
        if (vadEnabled == value) return;

        vadEnabled = value;
        // 更新先声录音对象
        int index = RecordEngineFactory.RecordEngineType.kChivox.ordinal();
        // An existing kChivox entry is replaced by a fresh engine built with the new flag;
        // createEngine has no kChivox case, so the replacement comes from its default branch.
        if (enginesByType[index] != null) {
            enginesByType[index] = createEngine(RecordEngineFactory.RecordEngineType.kChivox);
        }
        // 更新vad
        int before = vadEnabled ? config.vadBeforeMs : -1;
        int after = vadEnabled ? config.vadAfterMs : -1;
        for (int i = 0; i < engineCount; i++) {
            if (enginesByType[i] != null) {
                enginesByType[i].setVadTime(before, after);
            }
        }
    }

    private RecordEngineImp createEngine(RecordEngineFactory.RecordEngineType type) {
        RecordEngineImp engine;
        switch (type) {
            case kSkegn:
                engine = RecordEngineFactory.createRecord(RecordEngineFactory.RecordEngineType.kSkegn, context, scale,"YOUR_APP_KEY:YOUR_SECRET_KEY", sentence, vadEnabled, callback);
                SkegnEngine skegnEngine = (SkegnEngine) engine;
                break;
            case kSingSound:
                engine = RecordEngineFactory.createRecord(RecordEngineFactory.RecordEngineType.kSingSound, context, scale, "B", sentence, vadEnabled, callback);
                SSoundEngine singSoundEngine = (SSoundEngine) engine;
                break;
            case kSkegn_lan:
                engine = RecordEngineFactory.createRecord(RecordEngineFactory.RecordEngineType.kSkegn_lan, context, scale,"YOUR_APP_KEY:YOUR_SECRET_KEY", sentence, vadEnabled, callback);
                // Building this type also replaces lanEngine, which setCallback and startRecord
                // use in LAN mode.
                lanEngine = (SkegnEngine)engine;
                break;
            // Every type without its own case, kAltemex and kChivox included, gets a kSingSound
            // engine.
            default:
                engine = RecordEngineFactory.createRecord(RecordEngineFactory.RecordEngineType.kSingSound, context, scale, "B", sentence, vadEnabled, callback);
                SSoundEngine defaultEngine = (SSoundEngine) engine;
                break;
        }
        // The factory already receives vadEnabled; the explicit times from config are applied only
        // when it is true.
        if (vadEnabled) {
            engine.setVadTime(config.vadBeforeMs, config.vadAfterMs);
        }

        Log.e("lanvifen_LAN", "createRecorder: ++++" + engine.getClass().getSimpleName());

        return engine;
    }

    public RecordEngineImp getEngine(int slotTag) {
        // Picks the engine for the slot's type: if that engine is ready it becomes the slot's
        // cached engine and is returned; if it exists but is not ready, the cached engine is
        // returned when it is ready, else null; if it does not exist it is created and the same
        // fallback applies. After clearEngines, for example, the first call creates the engine and
        // returns null, so startRecord reports that scoring is still being prepared.
        EngineSlot slot = engineSet.getSlot(slotTag);
        int type = slot.type.ordinal();
        int index = RecordEngineSwitcher.slotIndex(slotTag);
        if (enginesByType[type] != null) {
            if (enginesByType[type].isReady()) {
                // find it
                enginesBySlot[index] = enginesByType[type];
            } else {
                if (enginesBySlot[index] == null || !enginesBySlot[index].isReady()) {
                    return null;
                }
            }
        }
        else {
            enginesByType[type] = createEngine(slot.type);
            if (enginesBySlot[index] == null || !enginesBySlot[index].isReady()) {
                return null;
            }
        }

        return enginesBySlot[index];
    }

    public void countFailure() {
        // Only this class's own counter changes; nothing here reads it to switch engines.
        failCount++;
    }

    public void clearEngines() {
        // Drops every type and slot engine but not lanEngine or currentEngine, so a recording in
        // progress can still be stopped; getEngine returns null for a slot until a new engine
        // reports ready.
        for (int i = 0; i < engineCount; i++) {
            enginesByType[i] = null;
        }
        for (int i = 0; i < 4; i++) {
            enginesBySlot[i] = null;
        }
    }

    public void resetFailCount() {
        failCount = 0;
    }

    public void startRecord(String text, String refId, int slotTag, int countNum) {
        EngineSlot slot = engineSet.getSlot(slotTag);
        int type = slot.type.ordinal();

        // 强制不使用离线
        if (lanMode) {
            slot.online = false;
        }

        // A ready slot engine is required even in LAN mode, where the recording itself runs on
        // lanEngine.
        RecordEngineImp engine = getEngine(slotTag);
        if (engine == null) {
            if (callback != null) {
                // 1000008 is the error code sent with the not-ready message, together with the
                // slot's type and tag.
                callback.onError("评分准备中，请稍候再试", 1000008, slot.type, slotTag);
            }
            return;
        }

        // Cancelling first stops the previous engine, which may differ from the one about to
        // start, before currentEngine is replaced.
        if (recording) {
            cancelRecord();
        }

        if (lanMode) {
            Log.e("lanvifen_LAN", "startRecord: using engine  name = " + engine.engineName() + ", type = lan" );
            // lanEngine is created by enableLanMode, the only place that sets lanMode to true.
            lanEngine.startRecordLan(text, refId, slotTag, countNum);
            currentEngine = lanEngine;
        } else {
            // Both branches make the same startRecord call; only the logged text differs.
            if (!slot.online && type == RecordEngineFactory.RecordEngineType.kSkegn.ordinal()) {
                Log.e("lanvifen_LAN", "startRecord: using engine   name = " + engine.engineName() + ", type = offline" );
                engine.startRecord(text, refId, slotTag, countNum);
            } else {
                Log.e("lanvifen_LAN", "startRecord: using engine   name = " + engine.engineName() + ", type = online" );
                engine.startRecord(text, refId, slotTag, countNum);
            }
            currentEngine = engine;
        }
        recording = true;
    }

    /**
     * Same flow as startRecord for a list of texts, except that LAN mode does not switch to
     * lanEngine: the slot engine records in both branches.
     */
    public void startRecordMulti(List<String> text, String refId, int slotTag, int testID) {
        EngineSlot slot = engineSet.getSlot(slotTag);
        int type = slot.type.ordinal();

        // 强制不使用离线
        if (lanMode) {
            slot.online = false;
        }

        RecordEngineImp engine = getEngine(slotTag);
        if (engine == null) {
            if (callback != null) {
                callback.onError("评分准备中，请稍候再试", 1000008, slot.type, slotTag);
            }
            return;
        }

        if (recording) {
            cancelRecord();
        }

        if (lanMode) {
            Log.e("lanvifen_LAN", "startRecord: using engine  name = " + engine.engineName() + ", type = offline" );
            engine.startRecord(text, refId, slotTag, testID);
        } else {
            Log.e("lanvifen_LAN", "startRecord: using engine   name = " + engine.engineName() + ", type = online" );
            engine.startRecord(text, refId, slotTag, testID);
        }

        currentEngine = engine;
        recording = true;
    }

    public synchronized void stopRecord(Handler countDownTimer) {
        // Does nothing unless a recording started through this switcher is still marked as
        // running; the handler is passed through to the engine's stopRecord.
        if (currentEngine != null && recording) {
            currentEngine.stopRecord(countDownTimer);
            currentEngine = null;
            recording = false;
        }
    }

    /**
     * Besides cancelling, clears the engine's pending timeout task so it cannot fire after the
     * recording is gone.
     */
    public synchronized void cancelRecord() {
        if (currentEngine != null && recording) {
            currentEngine.cancelRecord();
            currentEngine.cancelTimeoutRunnable();
            currentEngine = null;
            recording = false;
        }
    }

    /** The names the homework screens call these by. */
    public void start(String text, String refId, int slotTag, int countNum) { startRecord(text, refId, slotTag, countNum); }
    /**
     * These wrappers only forward to startRecord, startRecordMulti, stopRecord, cancelRecord and
     * setPhonetic2 with the same arguments.
     */
    public void startRecording(String text, String refId, int slotTag, int countNum) { startRecord(text, refId, slotTag, countNum); }
    public void startEvaluate(List<String> text, String refId, int slotTag, int testID) { startRecordMulti(text, refId, slotTag, testID); }
    public void stop(Handler countDownTimer) { stopRecord(countDownTimer); }
    public void stopRecording(Handler countDownTimer) { stopRecord(countDownTimer); }
    public void stopEvaluate(Handler countDownTimer) { stopRecord(countDownTimer); }
    public void cancel() { cancelRecord(); }
    public void setPhonetic(String phonetic) { setPhonetic2(phonetic); }

    public void enableLanMode() {
        // The flag is set before the engine exists, and the engine is created only on the first
        // call.
        lanMode = true;
        if (lanEngine == null) {
                lanEngine = (SkegnEngine) createEngine(RecordEngineFactory.RecordEngineType.kSkegn_lan);
        }
        // The upload URL is set on every call, also when lanEngine already existed.
        lanEngine.setLanUploadUrl(LanManager.TeachTypeProvider.toLanUrl("https://mapi.example/student/index/uploads"));
    }

    public void disableLanMode() {
        // lanEngine is kept, and slots already switched to offline stay offline until
        // updateConfig.
        lanMode = false;
    }

    public void updateConfig(SoundEngineCfgEntity config) {
        // Only config.whichSDK is read here; the VAD times keep coming from the config given to
        // the constructor.
        engineSet = new EngineSelector(config.whichSDK);

        // Building into a separate array keeps engines for types still in use, creates missing
        // ones and drops the rest; for example, old types kAltemex and kSkegn with new types
        // kAltemex and kSingSound keep the kAltemex engine, create a kSingSound one and leave
        // kSkegn null.
        RecordEngineImp rebuild[] = new RecordEngineImp[engineCount];
        for (int i = 0; i < engineCount; i++)
            rebuild[i] = null;

        for (RecordEngineFactory.RecordEngineType type : engineSet.getTypes()) {
            int typeID = type.ordinal();
            if (enginesByType[typeID] != null) {
                rebuild[typeID] = enginesByType[typeID];
            } else {
                rebuild[typeID] = createEngine(type);
            }
        }

        for(int i = 0; i < engineCount; i++) {
            // enginesBySlot is not touched, so a slot can still fall back to an engine dropped
            // here until its new type's engine is ready.
            enginesByType[i] = rebuild[i];
        }

        resetFailCount();
    }
}
