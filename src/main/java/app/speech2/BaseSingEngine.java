/*
 * Drives the native SSound scoring engine with audio the caller supplies. It builds the init and
 * start JSON, picks a server address, creates the engine handle on a single background thread,
 * feeds audio chunks and hands JSON results to a subclass through handleJsonResult. Control starts
 * at initialize: it either calls initEngine at once with a fixed wss URL, or starts an AuthManager
 * whose DNS callbacks (onDnsSuccess/onDnsFail) call initEngine. The expected call order is
 * buildInitJson/setInitConfig, initialize, wait for onReady, buildStartJson/setStartConfig,
 * startWithCustomAudio, then repeated feedAudio calls, and finally stopRecording or
 * cancelRecording. engineHandle, engineReady, recording and both configs are shared by the
 * caller's thread, the executor thread and the native callback.
 */
package app.speech2;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.constraint.AudioType;
import com.constraint.CoreType;
import com.constraint.ResultBody;
import com.constraint.ServerType;
import com.constraint.SourceType;
import com.tt.SSound;

import app.net.DnsResultListener;
import app.net.store.DeviceIdStore;

import app.speech2.auth.AuthManager;
import app.speech2.callback.ResultCallback;
import app.speech2.audio.AudioPlayer;
import app.speech2.audio.AudioSession;
import app.speech2.config.ResourceConfig;
import app.speech2.util.DebugLog;
import app.speech2.util.DigestUtils;
import app.speech2.util.FileUtils2;
import app.speech2.util.LogConfig;
import app.speech2.util.NetworkChecker;
import app.speech2.util.SilenceGenerator;

import java.io.File;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可自定义音频源的引擎调用，处理建立连接、发数据、收数据、获取结果的逻辑，不处理录音
 */

public abstract class BaseSingEngine implements DnsResultListener {
    private static final String TAG = "BaseSingEngine";

    // 标准参数
    protected Context appContext; // 上下文
    /**
     * Receives lifecycle callbacks; destroyEngine sets it to null, so no events are delivered
     * after that.
     */
    protected EngineEventListener eventListener; // 事件监听
    /**
     * Only notifyEnd uses it, and it passes just the error id and message.
     */
    protected ResultCallback resultCallback;
    protected String appKey; // 云端APPKEY
    protected String audioPath; // 音频路径
    protected String warrantId; // 令牌
    protected AudioType audioFormat = AudioType.WAV; // 音频格式
    protected ServerType serverType = ServerType.CLOUD; // 默认类型
    protected SourceType sourceType = SourceType.SOURCE_EN;
    protected AudioPlayer audioPlayer = null;
    protected SessionIdListener sessionIdListener;
    protected RequestIdListener requestIdListener;
    protected ServerAddressListener serverAddressListener;
    protected WarrantListener warrantListener;
    protected AuthManager authManager;
    protected ResourceManager resourceManager;
    /**
     * initConfig must be set before initEngine runs, because buildEngineConfig and addVadConfig
     * add "cloud", "native" and "vad" keys to this same object. startConfig must be set before
     * startWithCustomAudio, which reads and changes it.
     */
    protected JSONObject initConfig = null, startConfig = null; // 发送参数
    // 其它


    protected String resourceFileName; // 资源名称
    /**
     * Used by onDnsFail and by initialize when the server type is neither AUTO nor CLOUD.
     */
    protected String defaultWssUrl = "wss://" + AuthManager.hosts[0]; // 默认链接
    /**
     * initialize uses it for any appKey that starts with "t".
     */
    protected String backupWssUrl = "wss://" + AuthManager.hosts[6]; // 备用链接,用于试用用户使用
    /**
     * Filled from the ResourceManager unzip calls in buildNativeConfig; the first-failure listener
     * may overwrite it.
     */
    protected String nativeResourceJson = null;
    protected String authenServer; // 鉴权认证
    protected String activeServerType; // 当前模式
    protected String modelDir = null;
    protected String vadResourcePath = null;
    /**
     * Warrant windows are in seconds and are added to the current epoch second before comparing
     * with warrantExpireTime; see isWarrantTimeout.
     */
    protected long warrantTimeout = 900;  // 令牌提前过期时间
    protected long warrantTipTimeout = 10; // 提示令牌过期时间
    protected long warrantExpireTime; // 令牌过期时间
    protected boolean errorLogEnabled = false; // 是否开启错误日志
    protected boolean vadEnabled = false; // 是否开启静音侦测
    protected boolean forceRefreshVadResource = false; // 是否启用默认VAD模型
    protected boolean httpDnsSucceeded = false; // 是否获取成功httpDNS
    /**
     * Set to true on the executor thread once ssound_new succeeds. It is cleared by destroyEngine
     * and handleWarrantError, and startWithCustomAudio refuses to start while it is false.
     */
    protected volatile boolean engineReady = false; // 引擎是否就绪
    protected boolean silenceFeedEnabled = false; // 是否塞入静音
    protected boolean insecureWs = false; // 是否使用非加密服务器地址，true-->ws,false-->wss

    /**
     * Zero means no native engine exists; initEngine deletes a non-zero handle before creating a
     * new one.
     */
    protected volatile long engineHandle = 0; // 引擎句柄
    /**
     * Milliseconds; addVadConfig divides them with integer division, so 2000 becomes 66 for
     * maxBeginSil and 40 for rightMargin.
     */
    protected long vadMaxBeginSil = 2000;
    protected long vadRightMargin = 2000;
    protected long logEnable = 1;
    protected long logLevel = 3;
    /**
     * These three values go into the "audio" block of buildStartJson and also size the silence
     * buffer that feedSilence sends.
     */
    protected long sampleRate = 16000; // 采样率
    protected int sampleBytes = 2; // 采样字节数
    protected int channelCount = 1; // 通道数
    protected long connectTimeout = 20; // 连接服务超时时间
    protected long serverTimeout = 60; // 服务端超时时间
    /**
     * enableAsync goes into the cloud init block; contonativeEnable is sent as "enableContonative"
     * in the start JSON.
     */
    protected int enableAsync = 0;
    protected int contonativeEnable = 0;
    /**
     * Epoch milliseconds; handleRecordedData subtracts recordStartTime to check the per-core
     * recording limits.
     */
    protected long recordStartTime;
    protected long lastRecordTime;
    /**
     * A single thread runs engine creation in submission order; after destroyEngine shuts it down,
     * later initEngine calls create nothing.
     */
    protected ExecutorService executor;
    /**
     * Set by startWithCustomAudio and cleared by stopRecording/cancelRecording; a second start is
     * rejected with 70012 while it is true.
     */
    protected volatile boolean recording = false; // 是否正在录音中
    protected int soundIntensityEnable = 1; // 音量值是否返回

    /**
     * Keeps the application context rather than the caller's, so the long-lived engine does not
     * hold the caller's context. It also creates crash.txt, which buildInitJson later names as the
     * profiler output, and it reports low storage from ResourceManager as error 70013.
     */
    protected BaseSingEngine(Context context) {
        DebugLog.debug(TAG, "BaseSingEngine Structure");
        this.appContext = context.getApplicationContext();
        initLocalLog(context);
        setWavPath(getRecordDir(context));
        FileUtils2.createFile(FileUtils2.getRootDir(context.getApplicationContext()).getPath() + "/crash.txt");
        this.resourceManager = new ResourceManager(this.appContext);
        this.resourceManager.setStorageListener(new ResourceManager.StorageListener() {
            public void onSpaceNotEnough() {
                BaseSingEngine.this.notifyError(70013, "space is not enough");
            }
        });
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Builds the buffer from the current sampleRate, sampleBytes and channelCount, so changing
     * them changes the silence length.
     */
    private byte[] createSilenceBuffer(){
        return SilenceGenerator.generate(sampleRate, sampleBytes, channelCount);
    }

    /**
     * Produces the "native" block: shareType, an optional authenServer, then score-model entries
     * chosen by sourceType. SOURCE_BOTN adds both languages, SOURCE_CH adds Chinese only, and
     * every other type adds English. On a JSONException the trace is printed and the partly filled
     * object is returned.
     */
    private JSONObject buildZipJson(String resDir) {
        JSONObject nativeZipJson = new JSONObject();

        try {
            nativeZipJson.put("shareType", sourceType.getValue());

            if (!TextUtils.isEmpty(authenServer)) {
                nativeZipJson.put("authenServer", authenServer);
            }

           switch(this.sourceType) {
           case SOURCE_BOTN:
               this.addChineseScoreModels(nativeZipJson, resDir);
               this.addEnglishScoreModels(nativeZipJson, resDir);
               break;
           case SOURCE_CH:
               this.addChineseScoreModels(nativeZipJson, resDir);
               break;
           default:
               this.addEnglishScoreModels(nativeZipJson, resDir);
           }
       } catch (JSONException e) {
           e.printStackTrace();
       }

       DebugLog.debug(TAG, "nativeZipJson: " + nativeZipJson);
       return nativeZipJson;
   }

    private String getOrCreateDeviceId() {
        // A stored device id is reused, so the value stays the same across calls and restarts.
        String device = DeviceIdStore.getInstance(this.appContext).getDeviceId();
        if (!TextUtils.isEmpty(device)) {
            return device;
        } else {
            // nextInt(990000) yields 0..989999, so num falls in 10000..999999. It is joined with
            // the version, appKey and the current millis, then digested and saved for later calls.
            int num = (new Random()).nextInt(990000) + 10000;
            String mDeviceTemp = "Android" + "2.0.4" + this.appKey + System.currentTimeMillis() + num;
            DebugLog.info(TAG, mDeviceTemp);
            String mDeviceId = DigestUtils.digest(mDeviceTemp);
            DeviceIdStore.getInstance(this.appContext).setDeviceId(mDeviceId);
            return mDeviceId;
        }
    }

    public static String getRecordDir(Context context) {
        // The returned path ends with "/record/", so callers can append a file name directly.
        File file = FileUtils2.getRootDir(context.getApplicationContext());
        return file.getPath() + "/record/";
    }

    private boolean isTrialAppKey() {
        // appKey must be non-null. initialize turns a null or empty key into "", and
        // checkAccountMatchesEnvironment tests for emptiness before calling this.
        return this.appKey.startsWith("t");
    }

    /**
     * 令牌是否超时
     */
    private boolean isWarrantTimeout(boolean warrantTip) {
        // warrantTip=true uses the 10 s window, which blocks a start; false uses the 900 s window,
        // which only warns.
        long timeout = 0L;
        boolean itTimeout;
        if (warrantTip) {
            timeout = this.warrantTipTimeout;
        } else {
            timeout = this.warrantTimeout;
        }
        // Example: with warrantExpireTime 10000 and warrantTimeout 900, this is true from epoch
        // second 9100 on. It is never true while warrantId is empty.
        itTimeout = System.currentTimeMillis() / 1000L + timeout >= this.warrantExpireTime && !TextUtils.isEmpty(this.warrantId);
        DebugLog.debug(TAG, "isTipWarrantTimeout: " + itTimeout);
        return itTimeout;
    }

    /**
     * 打印日志
     */
    private void logInfo(String msg) {
        DebugLog.info(TAG, msg);
    }

    /**
     * 打印线程id
     */
    private void logThreadId(String method, long id) {
        DebugLog.info(method, "线程ID：" + id);
    }

    private String getModelPath() {
        // An explicit modelDir wins. The first-unzip error listener sets modelDir to "", which
        // makes later calls fall back to the derived path.
        String modelPath;
        if (!TextUtils.isEmpty(this.modelDir)) {
            modelPath = this.modelDir;
        } else {
            // The regex strips only the last extension, so "resource_en.zip" becomes "<resource
            // dir>/resource_en".
            modelPath = (new File(FileUtils2.getResourceDir(this.appContext), this.getResourceFileName().replaceAll("\\.[^.]*$", ""))).getPath();
        }

        return modelPath;
    }


    /**
     * 使用给定的服务器地址创建引擎
     */
    private void initEngine(boolean isHttpDNS, final String address) throws JSONException {
        // Records whether the address came from HTTP DNS; handleWarrantError reauthorizes only
        // when this is true.
        this.httpDnsSucceeded = isHttpDNS;
        // The listener hears every address passed in, including one that
        // checkAccountMatchesEnvironment rejects just after.
        if (this.serverAddressListener != null) {
            this.serverAddressListener.onServerAddress(address);
        }

        DebugLog.debug(TAG, "newEngine");
        if (!this.executor.isShutdown()) {
            // On a mismatch, error 70016 has already been sent and no engine is built, so
            // engineReady stays false.
            if (!this.checkAccountMatchesEnvironment(address)) {
                return;
            }

            this.executor.execute(new Runnable() {
                public void run() {
                    try {
                        logInfo("before buildEngine");
                        // 配置云端和本地初始化参数
                        buildEngineConfig(address);
                        logInfo("after buildEngine and before buildAvd");
                        // vad 配置
                        addVadConfig();
                        logInfo("after buildAvd and before ssound_new");
                        logInfo("NewCfg" + initConfig.toString());
                        // 1创建引擎对象
                        if (engineHandle != 0L) {
                            SSound.ssound_delete(engineHandle);
                        }
                        engineHandle = SSound.ssound_new(BaseSingEngine.this.initConfig.toString(), BaseSingEngine.this.appContext);
                        logInfo("after ssound_new");
                        // A zero handle means native creation failed; the method reports 60001 and
                        // returns before engineReady is set.
                        if (engineHandle == 0L) {
                            // 引擎初始化失败
                            notifyError(60001, " init fail, please check param");
                            return;
                        }

                        // 2 获取播放器
                        audioPlayer = AudioPlayer.getInstance();
                        // 4 调用创建引擎回调
                        engineReady = true;
                        notifyReady();
                        logThreadId("ssound_new", Thread.currentThread().getId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * 通知requestId
     */
    private void notifyRequestId(String requestId) {
        // The request id and session id callbacks get the same string; see startWithCustomAudio.
        if (this.requestIdListener != null) {
            this.requestIdListener.onRequestId(requestId);
        }

    }

    /**
     * 通知sessionId
     */
    private void notifySessionId(String sessionId) {
        if (this.sessionIdListener != null) {
            this.sessionIdListener.onSessionId(sessionId);
        }

    }

    /**
     * 开启引擎
     */
    private int startNativeEngine(byte[] userId) {
        // The native start fills userId, a 64-byte buffer, with the session id. The callback
        // forwards only SSOUND_MESSAGE_TYPE_JSON messages to handleJsonResult, ignores other types
        // and always returns 0. A non-zero start code calls stopEngine, and an exception returns
        // -1; either way startWithCustomAudio returns early.
        DebugLog.debug(TAG, "SSoundStart");
        int  startCode = 0;
        try {
            logThreadId("ssound_ssound_start_test", Thread.currentThread().getId());
            startCode = SSound.ssound_start(engineHandle, startConfig.toString(), userId, new SSound.ssound_callback() {
                        public int run(byte[] userId, int id, byte[] buf, int len) {
                            logThreadId("ssound_ssound_start", Thread.currentThread().getId());
                            String res;
                            if (id == SSound.SSOUND_MESSAGE_TYPE_JSON) {
                                // Only the first len bytes are decoded; the rest of buf is
                                // ignored.
                                res = new String(buf, 0, len).trim();
                                // An empty message is logged through the engine but is still
                                // passed to handleJsonResult.
                                if (res.isEmpty()) {
                                    SSound.ssound_log(BaseSingEngine.this.engineHandle, " empty result：" + res);
                                }

                                BaseSingEngine.this.handleJsonResult(res);
                            }

                            return 0;
                        }
                    },appContext);
            if(startCode != 0){
                stopEngine();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
      return startCode;
    }

    /**
     * 音频处理，塞给引擎
     */
    private void handleRecordedData(byte[] data, int len) {
        // Every chunk is fed. In cloud mode, after feeding, the time since start is checked
        // against a limit for the coreType: 18 s for word cores, 38 s for English sentences and
        // 295 s for predictions and Chinese sentences. Example: an en word chunk at 18 200 ms is
        // fed, then onRecordLengthOut fires. The notice repeats for every later chunk, because
        // stopping is left to the listener.
        DebugLog.debug(TAG, "playR");
        // activeServerType is set only by selectServerTypeWhenAuto during a start; native mode and
        // unknown core types have no length limit.
        if (activeServerType != null && activeServerType.equals(ServerType.CLOUD.getValue())) {
            JSONObject request = startConfig.optJSONObject("request");
            String coreType = request.optString("coreType");
            lastRecordTime = System.currentTimeMillis();
            long recordTime = lastRecordTime - recordStartTime;
            if (coreType != null && coreType.equals(CoreType.EN_WORD_SCORE.getValue())) {
                this.feedAudioData(data, len);
                if (recordTime >= 18000L) {
                    logInfo("record timeout : en word");
                    this.notifyRecordLengthOut();
                }
            } else if (coreType != null && coreType.equals(CoreType.EN_SENT_SCORE.getValue())) {
                this.feedAudioData(data, len);
                if (recordTime >= 38000L) {
                    logInfo("record timeout : en sent");
                    this.notifyRecordLengthOut();
                }
            } else if (coreType != null && coreType.equals(CoreType.EN_PRED_SCORE.getValue())) {
                this.feedAudioData(data, len);
                if (recordTime >= 295000L) {
                    logInfo("record timeout : en pred");
                    this.notifyRecordLengthOut();
                }
            } else if (coreType != null && coreType.equals(CoreType.CN_WORD_SCORE.getValue())) {
                this.feedAudioData(data, len);
                if (recordTime >= 18000L) {
                    logInfo("record timeout : cn word");
                    this.notifyRecordLengthOut();
                }
            } else if (coreType != null && coreType.equals(CoreType.CN_SENT_SCORE.getValue())) {
                this.feedAudioData(data, len);
                if (recordTime >= 295000L) {
                    logInfo("record timeout : cn sent");
                    this.notifyRecordLengthOut();
                }
            } else if (coreType != null && coreType.equals(CoreType.CN_PRED_SCORE.getValue())) {
                this.feedAudioData(data, len);
                if (recordTime >= 295000L) {
                    logInfo("record timeout : cn pred");
                    this.notifyRecordLengthOut();
                }
            } else {
                this.feedAudioData(data, len);
            }
        } else {
            this.feedAudioData(data, len);
        }

    }

    /**
     * TYPE==AUTO,设置模式
     */
    private void selectServerTypeWhenAuto() {
        // Runs for every server type, not just AUTO. CLOUD and NATIVE are copied as they are. AUTO
        // checks the network and writes the chosen mode into startConfig's coreProvideType, so the
        // native start gets a concrete mode.
        DebugLog.debug(TAG, "selectServerTypeWhenAuto");

        try {
            if (serverType == ServerType.CLOUD) {
                activeServerType = ServerType.CLOUD.getValue();
            } else if (serverType == ServerType.NATIVE) {
                activeServerType = ServerType.NATIVE.getValue();
            } else if (!NetworkChecker.getInstance().isNetworkAvailable(appContext)) {
                startConfig.put("coreProvideType", ServerType.NATIVE.getValue());
                activeServerType = ServerType.NATIVE.getValue();
            } else {
                startConfig.put("coreProvideType", ServerType.CLOUD.getValue());
                activeServerType = ServerType.CLOUD.getValue();
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

    }

    /**
     * 设置发送给引擎cloud参数，type为cloud或auto时生效
     */
    private void addCloudConfig(String url) throws JSONException {
        DebugLog.debug(TAG, "addCloudInitJson");
        // Replaces any earlier "cloud" block; it carries the resolved server URL and the two
        // timeouts as numbers.
        JSONObject cloudCfg = new JSONObject();
        cloudCfg.put("enable", 1).put("server", url).put("connectTimeout", connectTimeout)
                .put("serverTimeout", serverTimeout).put("enableAsync", enableAsync);
        initConfig.put("cloud", cloudCfg);
    }

    /**
     * 塞入静音
     */
    private void feedSilence(){
        // Runs only when silence feeding is on and the format is WAV; it sends one silence buffer
        // right after onBegin.
        if(silenceFeedEnabled){
            if(audioFormat == AudioType.WAV){
                byte[] data = createSilenceBuffer();
                int len = data.length;
                SSound.ssound_feed(engineHandle, data, len);
                DebugLog.debug(TAG,"writing mute:  " + " " + data +"  ,length: " + len);
            }
        }
    }

    /**
     * 设置发送给引擎native参数，type为native或auto时生效
     */
    private void addNativeConfig() throws JSONException {
        // Replaces any earlier "native" block in initConfig.
        DebugLog.debug(TAG, "addNativeInitJson");
        initConfig.put("native", this.buildNativeConfig());
    }

    /**
     * 添加中文模型
     */
    private void addChineseScoreModels(JSONObject nativeCfg, String resDir) {
        // Scans resDir/eval/bin for files whose names start with "chn". The second dot-separated
        // part picks the key: "wrd" maps to cn.word.score, "snt" to cn.sent.score, and any other
        // part X to cn.X.score. Example: "chn.snt.bin" maps to cn.sent.score with {"res": path}. A
        // missing directory (listFiles returns null) adds nothing, and two files with the same
        // part overwrite each other.
        try {
            File dir = new File(resDir + "/eval/bin");
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }

            for (int pos = 0; pos < files.length; ++pos) {
                File file = files[pos];
                String fileName = file.getName();
                if (fileName.startsWith("chn")) {
                    String nameParts[] = fileName.split("\\.");
                    if (nameParts.length >= 2) {
                        String type = nameParts[1];
                        String key;
                        if (TextUtils.equals("wrd", type)) {
                            key = "cn.word.score";
                        } else if (TextUtils.equals("snt", type)) {
                            key = "cn.sent.score";
                        } else {
                            key = "cn." + type + ".score";
                        }

                        nativeCfg.put(key, this.buildResourceJson(resDir + "/eval/bin/" + fileName));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 添加英文模型
     */
    private void addEnglishScoreModels(JSONObject nativeCfg, String resDir) {
        // Same scan as the Chinese version, for files that start with "eng". Example: a file named
        // "eng.wrd.bin" maps to en.word.score, and "eng.pred.bin" maps to en.pred.score.
        try {
            File dir = new File(resDir + "/eval/bin");
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }

            for (int pos = 0; pos < files.length; ++pos) {
                File file = files[pos];
                String fileName = file.getName();
                if (fileName.startsWith("eng")) {
                    String nameParts[] = fileName.split("\\.");
                    if (nameParts.length >= 2) {
                        String type = nameParts[1];
                        String key;
                        if (TextUtils.equals("wrd", type)) {
                            key = "en.word.score";
                        } else if (TextUtils.equals("snt", type)) {
                            key = "en.sent.score";
                        } else {
                            key = "en." + type + ".score";
                        }

                        nativeCfg.put(key, this.buildResourceJson(resDir + "/eval/bin/" + fileName));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * vad配置
     */
    private void addVadConfig() throws JSONException {
        DebugLog.debug(TAG, "buildAvdInitJson");
        // Adds the "vad" block only when VAD is enabled; when it is disabled, any earlier "vad"
        // key in a reused initConfig stays.
        if (vadEnabled) {
           JSONObject vad = new JSONObject();
           vad.put("enable", 1);
           vad.put("res", getVadResourcePath());
           vad.put("maxBeginSil", vadMaxBeginSil / 30L);
           vad.put("rightMargin", vadRightMargin / 50L);
           initConfig.put("vad", vad);
        }
    }

    /**
     * 获取VAD资源路径
     */
    private String getVadResourcePath() throws JSONException {
        DebugLog.debug(TAG, "buildAvdPath");
        //是否启用默认VAD模型
        if (forceRefreshVadResource) {
            vadResourcePath = FileUtils2.extractAsset(appContext, ResourceConfig.vadResourceName);
        } else {
            if (vadResourcePath == null) {
               vadResourcePath = FileUtils2.extractAsset(appContext, ResourceConfig.vadResourceName);
            }
        }
        return vadResourcePath;
    }

    /**
     * 设置发送给引擎的vad参数
     */
    private void addVadStartConfig() {
        DebugLog.debug(TAG, "buildAvdStartJson");

      try {
          // Only adds the key. A "vad" entry from an earlier start stays in the same startConfig
          // after VAD is turned off.
          if (vadEnabled) {
              JSONObject vad = new JSONObject();
              vad.put("vadEnable", 1);
              startConfig.put("vad", vad);
          }
      }catch (Exception e){
          e.printStackTrace();
      }
    }

    /**
     * 塞给引擎
     */
    private void feedAudioData(byte[] data, int len) {
        // The whole buffer is turned into a string for the debug log on every chunk.
        DebugLog.debug("ssoundFeed", "end flag: " + "  data: " + Arrays.toString(data));
        // The listener sees each chunk before the engine does; a non-zero ssound_feed result then
        // calls stopEngine.
        this.notifyRecordingBuffer(data, len);
        int result = SSound.ssound_feed(this.engineHandle, data, len);
        if (result != 0) {
            stopEngine();
        }

        this.logThreadId("ssound_feed", Thread.currentThread().getId());
    }

    /**
     * 初始化参数配置
     */
    private void buildEngineConfig(String url) throws JSONException {
        DebugLog.debug(TAG, "buildEngineJson");
        // AUTO writes both blocks so the engine can use either mode; any server type other than
        // these three adds neither.
        if (serverType == ServerType.AUTO) {
            addCloudConfig(url);
            addNativeConfig();
        } else if (serverType == ServerType.CLOUD) {
            addCloudConfig(url);
        } else if (serverType == ServerType.NATIVE) {
            addNativeConfig();
        }
    }

    /**
     * 设置发送给引擎native的参数
     */
    private JSONObject buildResourceJson(String scoreFile) {
        // Wraps one model path as {"res": path}, which is the value format the score-model entries
        // use.
        JSONObject modelJson = new JSONObject();

        try {
            modelJson.put("res", scoreFile);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return modelJson;
    }

    /**
     * 构建本地引擎参数
     */
    private JSONObject buildNativeConfig() {
        DebugLog.debug(TAG, "buildNativePath");
        // Tries unzipResource into modelPath first. If that fails, the listener clears modelDir
        // and unzips from assets into nativeResourceJson. If the fallback also fails, the engine
        // is destroyed (which also shuts the executor) and 70014 is reported.
        String modelPath = getModelPath();
        ResourceManager manager = this.resourceManager;
        String fileName = this.getResourceFileName();
        SourceType source = this.sourceType;
        ResourceManager.ResourceErrorListener listener = new ResourceManager.ResourceErrorListener() {
            public void onError(Exception e) {
                modelDir = "";
                DebugLog.info(TAG, "第一次解析zip资源失败 ： error_msg = " + e.getMessage() + " cause = " + e.getCause() + " LocalizedMessag = " + e.getLocalizedMessage());

                nativeResourceJson = resourceManager.unzipAssetResource(getResourceFileName(), sourceType, new ResourceManager.ResourceErrorListener() {
                    public void onError(Exception exception) {
                        String error_msg = exception.getMessage();
                        DebugLog.info(TAG, "第二次解析zip资源失败 ： error_msg = " + error_msg + " cause = " + exception.getCause() + " LocalizedMessag = " + exception.getLocalizedMessage());
                        if (engineHandle != 0L) {
                            destroyEngine();
                        }

                        notifyError(70014, error_msg);
                    }
                }).toString();
            }
        };

        // The returned value, or the fallback value when the first unzip fails, is used as the
        // resource root. buildZipJson looks for scoring models under its eval/bin directory.
        nativeResourceJson = null;
        String primaryResourceJson = manager.unzipResource(fileName, modelPath, source, listener).toString();
        // A non-null value here means the error listener stored the fallback result, which then
        // takes priority over primaryResourceJson.
        if (nativeResourceJson == null) {
            nativeResourceJson = primaryResourceJson;
        }
        JSONObject nativeJson = this.buildZipJson(nativeResourceJson);
        DebugLog.info(TAG, "buildNativePath: " + nativeJson.toString());
        return nativeJson;
    }

    /**
     * 停止引擎
     */
    private void stopNativeEngine() {
        // Finishes the native session; the final result comes later through the start callback,
        // and a non-zero stop code is reported as 70002.
        DebugLog.debug(TAG, "stopNative");
        long startTime = System.currentTimeMillis();
        DebugLog.info(TAG, "stopNative" + ":" + " start   : " + startTime);
        int result = SSound.ssound_stop(this.engineHandle);
        DebugLog.info(TAG, "stopNative" + ":  end    : " + (System.currentTimeMillis() - startTime));
        if (result != 0) {
            this.notifyError(70002, "engine stop error");
        }

        this.logThreadId("ssound_stop", Thread.currentThread().getId());
    }

    /**
     * 取消引擎
     */
    private void cancelNativeEngine() {
        // Drops the native session without waiting for a result; a non-zero code is reported as
        // 70003.
        DebugLog.debug(TAG, "cancelNative");
        int result = SSound.ssound_cancel(this.engineHandle);
        if (result != 0) {
            this.notifyError(70003, "cancel error");
        }

        this.logThreadId("ssound_cancel", Thread.currentThread().getId());
    }

    /**
     * 判断配置参数和环境是否匹配
     */
    private boolean checkAccountMatchesEnvironment(String address) {
        if (serverType == ServerType.NATIVE) {
            return true;
        } else if (!TextUtils.isEmpty(this.appKey) && !this.isTrialAppKey()) {
            if (address.contains("trial")) {
                this.notifyError(70016, " The account does not match the environment");
                return false;
            }
        } else if (!TextUtils.isEmpty(this.appKey) && this.isTrialAppKey() && !address.contains("trial")) {
            this.notifyError(70016, " The account does not match the environment");
            return false;
        }

        return true;
    }


    /**
     * Deletes the native engine even when the handle is already 0, then shuts the executor
     * permanently. It detaches the auth listener so DNS callbacks stop, and clears the event and
     * address listeners; resultCallback and the other listeners stay set.
     */
    public void destroyEngine() {
        DebugLog.debug(TAG, "delete");
        int result = SSound.ssound_delete(this.engineHandle);
        if (result != 0) {
            this.notifyError(70010, "delete error");
        }
        this.engineHandle = 0;
        this.engineReady = false;
        this.executor.shutdown();
        this.logThreadId("ssound_delete", Thread.currentThread().getId());
        if (this.authManager != null) {
            this.authManager.setListener(null);
        }

        this.eventListener = null;
        this.serverAddressListener = null;
    }

    /**
     * An explicit name wins. Otherwise SOURCE_EN gives resource_en.zip, SOURCE_CH gives
     * resource_cn.zip, and every other source type, SOURCE_BOTN included, gives resource.zip.
     */
    public String getResourceFileName() {
        String fileName;
        if (!TextUtils.isEmpty(this.resourceFileName)) {
            fileName = this.resourceFileName;
        } else if (this.sourceType == SourceType.SOURCE_EN) {
            fileName = "resource_en.zip";
        } else if (this.sourceType == SourceType.SOURCE_CH) {
            fileName = "resource_cn.zip";
        } else {
            fileName = "resource.zip";
        }

        return fileName;
    }


    /**
     * Points LogConfig at the SDK root directory; notifyEnd writes to it when errorLogEnabled is
     * true.
     */
    protected void initLocalLog(Context context) {
        DebugLog.debug(TAG, "initLocalLog");
        LogConfig.setTag("singsound");
        LogConfig.setFileName("SSError");
        LogConfig.setOutput(false, true);
        LogConfig.setLogDir(FileUtils2.getRootDir(context.getApplicationContext()).getPath());
    }

    protected void notifyBackVadTimeOut() {
        if (this.eventListener != null) {
            this.eventListener.onBackVadTimeOut();
        }

    }

    protected void notifyBegin() {
        if (this.eventListener != null) {
            this.eventListener.onBegin();
        }

    }

    protected void notifyEnd(int errorCode, String errorMsg) {
        // Writes a log line only for non-zero codes. The line holds the version, code, message,
        // both configs, the OS release and the device model.
        if (this.errorLogEnabled && errorCode != 0) {
            LogConfig.write(TAG, String.format("version:%s;\terrorCode:%d;\terrorMsg:%s;\tinitCfg:%s;\tstartCfg:%s;\tsystem:%s;\tmodel:%s", "2.0.4", errorCode, errorMsg, this.initConfig, this.startConfig, Build.VERSION.RELEASE, Build.MODEL));
        }

        if (this.eventListener != null) {
            this.eventListener.onEnd(errorCode, errorMsg);
        }

        // The callback gets a ResultBody with only errId and error set; the other fields keep
        // their defaults.
        if (this.resultCallback != null) {
            ResultBody resultBody = new ResultBody();
            resultBody.setErrId(errorCode);
            resultBody.setError(errorMsg);
            this.resultCallback.onResult(resultBody);
        }

    }

    protected void notifyFrontVadTimeOut() {
        if (this.eventListener != null) {
            this.eventListener.onFrontVadTimeOut();
        }

    }

    protected void notifyPlayCompleted() {
        if (this.eventListener != null) {
            this.eventListener.onPlayCompeleted();
        }

    }

    protected void notifyReady() {
        if (this.eventListener != null) {
            this.eventListener.onReady();
        }

    }

    protected void notifyJsonResult(JSONObject jsonObject) {
        // Listeners that do not implement JsonEventListener are skipped without any notice.
        if (this.eventListener != null && this.eventListener instanceof JsonEventListener) {
            ((JsonEventListener) this.eventListener).onJsonResult(jsonObject);
        }

    }

    protected void notifyRecordLengthOut() {
        if (this.eventListener != null) {
            this.eventListener.onRecordLengthOut();
        }

    }

    protected void notifyRecordStop() {
        if (this.eventListener != null) {
            this.eventListener.onRecordStop();
        }

    }

    protected void notifyRecordingBuffer(byte[] data, int len) {
        if (this.eventListener != null) {
            this.eventListener.onRecordingBuffer(data, len);
        }

    }


    @Override
    public void onDnsSuccess(String ip) {
        DebugLog.debug(TAG, "httpDNSDataSuccess" + " ip: " + ip);

        try {
            initEngine(true, this.insecureWs ? "ws://" + ip + ":8080" : "wss://" + ip);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    protected void notifyResult(JSONObject jsonObject) {
        if (this.eventListener != null) {
            DebugLog.info(TAG, "notifyResult: ");
            this.eventListener.onResult(jsonObject);
        }

    }

    @Override
    public void onDnsFail() {
        // Falls back to defaultWssUrl with httpDnsSucceeded false, so warrant errors on this
        // address trigger no reauthorize.
        DebugLog.debug(TAG, "httpDNSDataFail");
        try {
            initEngine(false, this.defaultWssUrl);
        } catch (JSONException ignored) {
        }

    }

    protected void notifyVolume(int volume) {
        if (this.eventListener != null) {
            this.eventListener.onUpdateVolume(volume);
        }

    }

    public void playAudio() {
        DebugLog.debug(TAG, "playback");

        try {
            // Playback starts only if the path contains ".wav", ".pcm" or ".m" anywhere, not just
            // at the end. audioPlayer is set only after initEngine succeeds, and exceptions are
            // caught and printed.
            if (this.audioPath != null) {
                if (!this.audioPath.contains(".wav") && !this.audioPath.contains(".pcm") && !this.audioPath.contains(".m")) {
                    return;
                }

                this.audioPlayer.play(this.audioPath, new AudioPlayer.PlaybackListener() {
                    public void onCompleted() {
                        BaseSingEngine.this.notifyPlayCompleted();
                    }
                });
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * 结果提取,封装
     */
    protected ResultBody parseResultBody(String dataJson) {
        // Defaults stay in place when the string is not JSON, so errId becomes -1. In valid JSON
        // without "errId", optInt gives 0. The request id comes from params.request.request_id,
        // and the raw string is always kept. Example: {"errId":16385,"error":"x"} gives errId
        // 16385.
        String tokenId = "";
        String applicationId = "";
        String recordId = "";
        int errId = -1;
        String error = "";
        String requestId = "";

        try {
            JSONObject json = new JSONObject(dataJson);
            tokenId = json.optString("tokenId");
            applicationId = json.optString("applicationId");
            recordId = json.optString("recordId");
            errId = json.optInt("errId");
            error = json.optString("error");
            JSONObject params = json.optJSONObject("params");
            if (params != null) {
                JSONObject request = params.optJSONObject("request");
                if (request != null) {
                    requestId = request.optString("request_id");
                }
            }
        } catch (Exception ignored) {
        }

        ResultBody resultBody = new ResultBody();
        resultBody.setTokenId(tokenId);
        resultBody.setApplicationId(applicationId);
        resultBody.setRecordId(recordId);
        resultBody.setErrId(errId);
        resultBody.setError(error);
        resultBody.setRequestId(requestId);
        resultBody.setRawResult(dataJson);
        return resultBody;
    }

    public void setEventListener(EngineEventListener listener) {
        this.eventListener = listener;
    }

    public void setLogEnable(long enable) {
        DebugLog.debug(TAG, "setLogEnable: " + enable);
        this.logEnable = enable;
    }

    public void setLogLevel(long level) {
        DebugLog.debug(TAG, "setLogLevel: " + level);
        this.logLevel = level;
    }

    public void setInitConfig(JSONObject config) {
        DebugLog.debug(TAG, "setNewCfg: " + config);
        // The object is kept by reference; buildEngineConfig later adds keys to this same
        // instance.
        this.initConfig = config;
    }

    public void setVadEnabled(boolean isOpenVAD, String resourceName) {
        DebugLog.debug(TAG, "setOpenVad isOpenVAD: " + isOpenVAD + "  resourceName: " + resourceName);
        // The resource name goes into the static ResourceConfig.vadResourceName, which all engines
        // share; disabling VAD leaves the old name in place.
        this.vadEnabled = isOpenVAD;
        if (isOpenVAD) {
            ResourceConfig.vadResourceName = resourceName;
        }

    }

    public void setDebugMode(boolean debug) {
        DebugLog.setDebug(debug);
    }

    public void setServerType(ServerType type) {
        // type must be non-null, because getValue is called on it for the log.
        DebugLog.debug(TAG, "setServerType: " + type.getValue());
        this.serverType = type;
    }

    public void setStartConfig(JSONObject startConfig) {
        DebugLog.debug(TAG, "setStartCfg: " + startConfig);
        this.startConfig = startConfig;
    }

    public void setWavPath(String path) {
        DebugLog.debug(TAG, "setWavPath: " + path);
    }

    protected void notifyError(int errorCode, String errorMsg) {
        // Errors and ends share one path, so every error reaches onEnd and resultCallback.
        notifyEnd(errorCode, errorMsg);
    }

    protected void notifyErrorFromJson(String json) {
        // A string that cannot be parsed ends with errId -1 and an empty message.
        ResultBody result = parseResultBody(json);
        notifyEnd(result.getErrId(), result.getError());
    }

    public void feedAudio(byte[] data, int len) {
        // Expects a successful startWithCustomAudio first, since feeding uses the handle and
        // startConfig set up then.
        this.handleRecordedData(data, len);
    }

    public JSONObject buildInitJson(String appKey, String secretKey) throws JSONException {
        // A null key or secret is reported as 60000, but the JSON is still built. The appKey is
        // stored here, and initialize and the device id depend on it. logEnable and logLevel are
        // read now, so their setters must be called before this.
        DebugLog.debug(TAG, "buildInitJson appKey: " + appKey);
        if (appKey == null || secretKey == null) {
            notifyError(60000, "please check your appKey,secretKey");
        }

        this.appKey = appKey;
        String crashPath = FileUtils2.getRootDir(this.appContext.getApplicationContext()).getPath() + "/crash.txt";
        JSONObject prof = new JSONObject();
        prof.put("enable", 1);
        // Profiler output goes to the crash.txt file that the constructor created.
        prof.put("output", crashPath);

        JSONObject initJson = new JSONObject();
        initJson.put("appKey", appKey);
        initJson.put("secretKey", secretKey);
        initJson.put("logEnable", this.logEnable);
        initJson.put("logLevel", this.logLevel);
        initJson.put("prof", prof);
        return initJson;
    }

    public void startWithCustomAudio() {
        DebugLog.debug(TAG, "startWithCustomAudio");
        // The checks run in order: not ready gives 60002, already recording gives 70012, and a
        // warrant within 10 s of expiry gives 70017. Within 900 s, onWarrantExpiring fires and the
        // start continues.
        if (!this.engineReady) {
            this.notifyError(60002, "Engine is reIniting.");
        } else if (this.recording) {
            this.notifyError(70012, "Please try again later.");
        } else if (this.isWarrantTimeout(true)) {
            this.notifyError(70017, "warrantId timeout");
        } else {
            if (this.isWarrantTimeout(false) && this.warrantListener != null) {
                this.warrantListener.onWarrantExpiring();
            }

            // vad配置
            this.addVadStartConfig();
            // 选择模式
            this.selectServerTypeWhenAuto();
            logInfo("StartCfg" + startConfig.toString());
            // The native start fills this buffer with the id. Bytes it leaves unset stay zero, and
            // trim removes them because it strips every char at or below ' '.
            byte[] idBuffer = new byte[64];
           int startCode = this.startNativeEngine(idBuffer);
           // On a failed start, recording stays false and no onBegin fires.
           if(startCode != 0){
                return;
           }
            notifySessionId((new String(idBuffer)).trim());
            notifyRequestId((new String(idBuffer)).trim());
            // Timestamps and the recording flag are set only after a successful native start, so
            // the length limits count from here.
            this.recordStartTime = System.currentTimeMillis();
            this.recording = true;
            this.notifyBegin();
            this.feedSilence();
        }
    }


    /**
     * Stops only the shared AudioSession; the native engine is stopped by stopRecording or
     * cancelRecording.
     */
    public void stopEngine() {
        DebugLog.debug(TAG, "stop");
        DebugLog.info(TAG, "stop" + ":" + "  run  ");
        AudioSession.getInstance().stop();
    }

    public JSONObject buildStartJson(String userId, JSONObject request) throws JSONException {
        DebugLog.debug(TAG, "buildStartJson UserId: " + userId + "  request: " + request);
        // A null user becomes "guest", and the user id is trimmed. The caller's request object is
        // changed to include attachAudioUrl=1. warrantId is added only when it is non-empty. For
        // AUTO, coreProvideType is later replaced by selectServerTypeWhenAuto.
        if (userId == null) {
            userId = "guest";
        }

        JSONObject startJson = new JSONObject();

        JSONObject audio = new JSONObject();
        JSONObject app = new JSONObject();
        app.put("userId", userId.trim());
        String deviceId = this.getOrCreateDeviceId();
        app.put("deviceId", deviceId);
        if (request != null) {
            request.put("attachAudioUrl", 1);
        }

        audio.put("audioType", this.audioFormat.getValue()).put("sampleRate", this.sampleRate).put("sampleBytes", this.sampleBytes).put("channel", this.channelCount);
        if (!TextUtils.isEmpty(this.warrantId)) {
            app.put("warrantId", this.warrantId);
        }

        startJson.put("coreProvideType", this.serverType.getValue()).put("soundIntensityEnable", this.soundIntensityEnable).put("enableRetry", 1).put("enableContonative", this.contonativeEnable).put("app", app).put("audio", audio).put("request", request);
        return startJson;
    }

    /**
     * 停止录音
     */
    public void stopRecording() {
        // The flag is cleared before the native stop, so a new start is not blocked while
        // stopping; onRecordStop fires afterwards.
        this.recording = false;
        this.stopNativeEngine();
        this.notifyRecordStop();
    }

    /**
     * 错误处理
     */
    protected void handleWarrantError(String data) {
        // Reauthorizes only on HTTP DNS addresses and only for errIds 16385 to 16389. engineReady
        // then becomes false, so starts fail with 60002 until a DNS callback builds a new engine.
        if (this.httpDnsSucceeded) {
            ResultBody resultBody = this.parseResultBody(data);
            if (resultBody.getErrId() == 16385 || resultBody.getErrId() == 16386 || resultBody.getErrId() == 16387 || resultBody.getErrId() == 16388 || resultBody.getErrId() == 16389) {
                if (this.authManager != null) {
                    this.authManager.reauthorize();
                    this.engineReady = false;
                }
            }
        }

    }


    /**
     * 取消录音
     */
    public void cancelRecording() {
        // Same order as stopRecording but discards the session; onRecordStop still fires.
        this.recording = false;
        this.cancelNativeEngine();
        this.notifyRecordStop();
    }

    /**
     * 开始初始化，
     */
    public void initialize() {
        try {
            // appKey comes only from buildInitJson, so calling this earlier treats the key as ""
            // (not trial).
            if (TextUtils.isEmpty(this.appKey)) {
                this.appKey = "";
            }
            // The trial check comes before the server type, so a trial key always uses the backup
            // URL, even in NATIVE mode.
            if (this.isTrialAppKey()) {
                this.initEngine(false, this.backupWssUrl);
            } else if (serverType != ServerType.AUTO && serverType != ServerType.CLOUD) {
                this.initEngine(false, this.defaultWssUrl);
            } else {
                // For AUTO and CLOUD, AuthManager resolves the host and calls back onDnsSuccess or
                // onDnsFail, which then call initEngine.
                this.authManager = new AuthManager(this.appContext, this.appKey, "YOUR_ACCOUNT_ID");
                this.authManager.setListener(this);
                if(this.authManager != null){
                    authManager.start();
                }
            }
        } catch (JSONException ignored) {
        }

    }


    /**
     * 返回版本号
     */
    public String getSdkVersion() {

        // The same version string goes into the device-id seed and the error-log line.
        return "2.0.4";
    }

    /**
     * 数据结果处理逻辑,由不同模型处理
     */
    protected abstract void handleJsonResult(String data);

    /**
     * 引擎事件回调
     */
    public interface EngineEventListener {
        /**
         * Fires after a successful native start, just before any silence is fed.
         */
        void onBegin();

        /**
         * Receives every error code routed through notifyEnd, together with its message.
         */
        @Deprecated
        void onEnd(int errorCode, String errorMsg);

        /**
         * Called with each chunk before it is fed to the engine.
         */
        void onRecordingBuffer(byte[] data, final int len);

        /**
         * Fires after both stopRecording and cancelRecording.
         */
        void onRecordStop();

        /**
         * Fires for every chunk fed past the core's time limit in cloud mode.
         */
        void onRecordLengthOut();

        void onPlayCompeleted();

        void onResult(JSONObject result);

        /**
         * Called on the executor thread right after engineReady becomes true.
         */
        void onReady();

        void onUpdateVolume(int volume);

        void onFrontVadTimeOut();

        void onBackVadTimeOut();
    }

    /**
     * 返回原始json的接口
     */
    public interface JsonEventListener extends EngineEventListener {
        /**
         * Called only for listeners of this subtype, through notifyJsonResult.
         */
        void onJsonResult(JSONObject result);
    }

    /**
     * 可以用RequestIdListener替代
     */
    @Deprecated
    public interface SessionIdListener {
        /**
         * Receives the same trimmed id that onRequestId receives.
         */
        @Deprecated
        void onSessionId(String sessionId);
    }

    /**
     * 获取requestId
     */
    public interface RequestIdListener {
        void onRequestId(String requestId);
    }

    /**
     * 获取服务器地址
     */
    public interface ServerAddressListener {
        /**
         * Called with each address given to initEngine, before the account check.
         */
        void onServerAddress(String address);
    }

    /**
     * 刷新令牌接口，在令牌剩余时间达到提前过期时间时回调
     */
    public interface WarrantListener {
        /**
         * Fired during a start when the warrant is within warrantTimeout of expiry but outside the
         * 10 s block window.
         */
        void onWarrantExpiring();
    }
}
