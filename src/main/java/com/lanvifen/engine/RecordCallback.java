package com.lanvifen.engine;

/**
 * 评测事件回调接口
 */
public interface RecordCallback {
    /**
     * 引擎准备完毕，可以开始录音评测
     *
     * @param eType
     *            对应 {@link RecordEngineFactory.RecordEngineType}
     */
    void onPrepared(RecordEngineFactory.RecordEngineType eType, long prepareMs);

    /**
     * This interface sets no order between this call and onStartRecord; each engine decides when
     * to fire them.
     */
    void onStartEvaluate(String titleText, boolean countDown);

    /**
     * 开始录音
     */
    void onStartRecord();

    /**
     * 评测结果
     *
     */
    void onResult(RecordResult recordResult, String id, String filepath, String extra, int recordDur);

    /** 音量 */
    void onVolume(int volume);

    /** 录音文件上传结束 (error 为 null 表示成功) */
    void onUploadFinished(RecordResult recordResult, String error, long fileId, long fileSize);

    /** 声通原始结果，用于统计 */
    void onStatistical_Skegn(String json, RecordResult recordResult);

    /**
     * 引擎报错
     *
     * @param error
     *            报错信息
     * @param code
     *            错误码
     * @param eType
     *            当前引擎类型， 对应 {@link RecordEngineFactory.RecordEngineType}
     * @param chivoxType
     *            对于驰声引擎，对应 {@link RecordEngineImp#CHIVOX_SENTENCE} 等
     */
    void onError(String error, int code, RecordEngineFactory.RecordEngineType eType, int chivoxType);
}
