/*
 * Request body for long-text scoring: the core type and the list of reference texts, kept as
 * passed.
 */
package com.lanvifen.engine.singsound;

import java.util.List;

/**
 * 先声长篇（复述、看图作文）评测请求：refText 为参考文本列表
 */
public class SingsoundMultiLongData {
    public String coreType;
    public List<String> refText;

    public SingsoundMultiLongData(String coreType, List<String> refText) {
        this.coreType = coreType;
        this.refText = refText;
    }
}
