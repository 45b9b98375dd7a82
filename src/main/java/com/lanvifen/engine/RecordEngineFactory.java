/*
 * Maps a RecordEngineType to a concrete RecordEngineImp subclass and hands every engine the same
 * callback for its events. The shared construction arguments pass straight through, but
 * ChivoxEngine does not get scoreAdjust and SSoundEngine does not get uid. The caller gets back a
 * new engine object on each call, with nothing cached between calls.
 */
package com.lanvifen.engine;

import android.content.Context;

import com.lanvifen.engine.chivox.ChivoxEngine;
import com.lanvifen.engine.singsound.SSoundEngine;
import com.lanvifen.engine.skegn.SkegnEngine;
import com.lanvifen.engine.altemex.AltemexEngine;

/**
 * 录音操作对象
 */
public class RecordEngineFactory {
    /**
     * kSkegn and kSkegn_lan build the same engine class; the _lan value differs only by the
     * LAN-mode switch applied after construction.
     */
    public enum RecordEngineType {
        kAltemex,
        kChivox,
        kSingSound,
        kSkegn,
        kSkegn_lan,
        kEngineCt
    }
    
    /**
     * 创建评测对象
     *
     * @param eType
     *            要使用的评测引擎
     * @param context
     *            上下文
     * @param scoreAdjust
     *            加分系数
     * @param uid
     *            用户id
     * @param appID
     *            APPID
     * @param keywordReconigtion
     *            关键词识别
     * @param callBack
     *            回调
     * @return 引擎对象
     */
    public static RecordEngineImp createRecord(RecordEngineType eType, Context context,
                                               float scoreAdjust,
                                               String uid, String appID,
                                               boolean keywordReconigtion,
                                               RecordCallback callBack) {
        RecordEngineImp recordEngine = null;
        // A null eType throws NullPointerException here. kAltemex and kEngineCt both
        // reach default and get a AltemexEngine.
        switch (eType) {
            case kChivox:
                recordEngine = new ChivoxEngine(context, uid, appID, keywordReconigtion, callBack);
                break;
            case kSkegn:
                recordEngine = new SkegnEngine(context, scoreAdjust, uid, appID, keywordReconigtion, callBack);
                break;
            case kSkegn_lan:
                // LAN mode is switched on before the engine is returned, so the caller only ever
                // receives it in LAN mode.
                recordEngine = new SkegnEngine(context, scoreAdjust, uid, appID, keywordReconigtion, callBack);
                ((SkegnEngine) recordEngine).switchLanMode(true);
                break;
            case kSingSound:
                recordEngine = new SSoundEngine(context, scoreAdjust, appID, keywordReconigtion, callBack);
                break;
            default:
                recordEngine = new AltemexEngine(context, scoreAdjust, uid, appID, keywordReconigtion, callBack);
                break;
        }
        return recordEngine;
    }
}
