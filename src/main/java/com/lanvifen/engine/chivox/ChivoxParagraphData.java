/*
 * Builds a paragraph evaluation request: the base data for userId, plus a request object holding
 * the core type, the single reference text, attachAudioUrl 1 and rank 100.
 */
package com.lanvifen.engine.chivox;

/**
 * 段落评测请求
 */
public class ChivoxParagraphData extends ChivoxDataBase {

    public ParagraphReq request;

    public ChivoxParagraphData(String userId, String coreType, String refText) {
        super(userId);
        request = new ParagraphReq(coreType, refText);
    }

    private class ParagraphReq {
        public String coreType;
        public String refText;
        public int attachAudioUrl = 1;
        public int rank = 100;

        public ParagraphReq(String coreType, String refText) {
            this.coreType = coreType;
            this.refText = refText;
        }
    }
}
