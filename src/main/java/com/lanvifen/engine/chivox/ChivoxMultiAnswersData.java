/*
 * Builds a multi-answer evaluation request: the base data for userId, plus a request object
 * holding the core type, every reference answer, attachAudioUrl 1 and rank 100.
 */
package com.lanvifen.engine.chivox;

import java.util.List;

/**
 * 多答案（口语问答、看图说话）评测请求：refText 为全部参考答案
 */
public class ChivoxMultiAnswersData extends ChivoxDataBase {

    public MultiReq request;

    public ChivoxMultiAnswersData(String userId, String coreType, List<String> answers) {
        super(userId);
        request = new MultiReq(coreType, answers);
    }

    private class MultiReq {
        public String coreType;
        public List<String> refText;
        public int attachAudioUrl = 1;
        public int rank = 100;

        public MultiReq(String coreType, List<String> refText) {
            this.coreType = coreType;
            this.refText = refText;
        }
    }
}
