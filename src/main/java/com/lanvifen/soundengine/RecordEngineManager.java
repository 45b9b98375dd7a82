/*
 * Process-wide singleton that owns the engine configuration and the RecorderWrapper that hands out
 * engines. init must run first: it takes settings from the EnglineConfiguration, loads the last
 * saved config JSON through SPUtils, and builds the wrapper. loginReqEngine then posts to the
 * configured URL. A parsed reply replaces the config, is saved back, and is passed to the
 * wrapper's updateEngineSetting.
 */
package com.lanvifen.soundengine;

import android.content.Context;
import android.text.TextUtils;

import com.lanvifen.http.JsonBuilder;
import com.lanvifen.http.NetworkRequest;
import com.lidroid.xutils.b.b;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class RecordEngineManager {
    private static RecordEngineManager mInstance;
    private Context mContext;

    private float mDefaultScoreAdjust = 1.6f;
    private String mUid;
    private EngineRequestWrapper mRequest;
    private RecorderWrapper mRecordWrapper;
    private SoundEngineCfgEntity mEngineCfgEntity;
    private boolean mRequesting;
    private EnglineConfiguration mConfigData;
    private String lanIp = null;

    public void setLanIp(String lanIp) {
        this.lanIp = lanIp;
    }

    public String getLanIp() {
        return lanIp;
    }

    private RecordEngineManager() {
    }

    /**
     * Creates the single instance on first call and checks again inside the class lock, so callers
     * that race here build only one.
     */
    public static RecordEngineManager getInstance() {
        if (mInstance == null) {
            synchronized (RecordEngineManager.class) {
                if (mInstance == null) {
                    mInstance = new RecordEngineManager();
                }
            }
        }

        return mInstance;
    }

    // 引擎初始化
    public void init(EnglineConfiguration configuration) {
        mContext = configuration.context;
        mConfigData = configuration;
        // configuration.context is read before this check, so configuration itself must be
        // non-null.
        if (mConfigData != null) {
            mDefaultScoreAdjust = mConfigData.getScoreAdjust();
            mUid = mConfigData.getUid();
        }
        mRequest = new EngineRequestWrapper(mContext);
        String jsonCfgString = SPUtils.getConfigRecordJson(mContext);
        EnginLogUtils.e("mConfigData", "updateEngineSetting=====0000========" + jsonCfgString);
        // If the stored JSON yields no object, a default entity is used so the wrapper always
        // receives one.
        mEngineCfgEntity = JsonBuilder.toObject(jsonCfgString, SoundEngineCfgEntity.class);
        if (mEngineCfgEntity == null) {
            mEngineCfgEntity = new SoundEngineCfgEntity();
        }
        mRecordWrapper = new RecorderWrapper(mContext, mEngineCfgEntity, mUid, mDefaultScoreAdjust);
    }

    // 请求引擎配置
    public void loginReqEngine(Map<String, String> map) {
        // mRequesting is set in onStart and cleared in onSuccess or onFailure, so calls made while
        // a request is in flight are dropped.
        if (mRequesting) {
            return;
        }
        // Values in map override same-key defaults from the configuration; this needs init to have
        // set mConfigData.
        Map<String, String> allMap = mergeMap(mConfigData.getParams(), map);
        mRequest.reqPost(mConfigData.getUrl(), allMap, 24053,
                new NetworkRequest.NetworkCallBack() {
                    @Override
                    public void onStart(int totalSize) {
                        EnginLogUtils.e("mConfigData", "onstart==============");
                        mRequesting = true;
                    }

                    @Override
                    public void onSuccess(String url, String result, int status, long totalSize) {
                        EnginLogUtils.e("mConfigData", "onSuccess==============");
                        updateEngineSetting(result);
                        mRequesting = false;
                    }

                    @Override
                    public void onFailure(b ex, String strMsg, String url, int status, long totalSize) {
                        EnginLogUtils.e("mConfigData", "onFailure==============");
                        mRequesting = false;
                    }

                    @Override
                    public void onLoading(float progress, int totalSize) {

                    }
                });
    }

    /**
     * If either map is null the other is returned itself, not a copy.
     */
    private static  Map<String, String> mergeMap(Map<String, String> firstMap, Map<String, String> secondMap) {
        if (secondMap == null) {
            return firstMap;
        }

        if (firstMap == null) {
            return secondMap;
        }

        Map<String, String> newDest = new HashMap<>(firstMap);
        newDest.putAll(secondMap);

        return newDest;
    }
    // 获取引擎
    public RecordEngineImp getRecordAsync() {
        // Both engine getters delegate to the wrapper, so init must have run.
        return mRecordWrapper.getAsyncEngine();
    }

    public RecordEngineImp getRecordChild() {
        return mRecordWrapper.getChivoxChildEngine();
    }

    public RecorderWrapper getRecorder() {
        return mRecordWrapper;
    }

    public void setUid(String uid) {
        mRecordWrapper.setUid(uid);
    }

    /**
     * Passes the reply through EngineJsonParser and takes the first element of the resulting array
     * as the new config. Any exception is logged and leaves the current config in place.
     */
    private void updateEngineSetting(String result) {
        SoundEngineCfgEntity entity = null;
        try {
            String resultJson = EngineJsonParser.parse(result);
            if (!TextUtils.isEmpty(resultJson)) {
                entity = JsonBuilder.toObjectArray(resultJson, SoundEngineCfgEntity.class).get(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (EngineJsonParser.StatusOneException e) {
            EnginLogUtils.e("RecordEngineManager", "intent=" + e.intent + ", reason=" + e.reason);
        } catch (Exception e) {
            EnginLogUtils.e("RecordEngineManager", "Exception——>" + e.toString());
        }

        EnginLogUtils.e("mConfigData", "updateEngineSetting=====1=========");
        // Only a parsed entity replaces the config; it is persisted so the next init starts from
        // it, then handed to the live wrapper.
        if (entity != null) {
            mEngineCfgEntity = entity;
            // 保存结果到SharedPreferences
            SPUtils.setConfigRecordJson(mContext, JsonBuilder.toJsonString(mEngineCfgEntity));
            if (mRecordWrapper != null) {
                mRecordWrapper.updateEngineSetting(mEngineCfgEntity);
            }
            EnginLogUtils.e("mConfigData", "updateEngineSetting======2========" + JsonBuilder.toJsonString(mEngineCfgEntity));
        }
    }
}
