/*
 * Request body for scoring one text: the core type, the reference text and the looseness level,
 * stored as given.
 */
package com.lanvifen.engine.singsound;

/**
 * 先声单文本（单词、句子、段落）评测请求
 */
public class SingsoundStringData {
    public String coreType;
    public String refText;
    /** 评分宽松档位 1..4 */
    public int typeThres;

    public SingsoundStringData(String coreType, String refText, int typeThres) {
        this.coreType = coreType;
        this.refText = refText;
        this.typeThres = typeThres;
    }
}
