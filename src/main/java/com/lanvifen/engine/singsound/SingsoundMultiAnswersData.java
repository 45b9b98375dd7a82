/*
 * Request body for multi-answer scoring: the core type and every reference answer, kept in the
 * caller's list as passed.
 */
package com.lanvifen.engine.singsound;

import java.util.List;

/**
 * 先声多答案（口语问答）评测请求：refText 为全部参考答案
 */
public class SingsoundMultiAnswersData {
    public String coreType;
    public List<String> refText;

    public SingsoundMultiAnswersData(String coreType, List<String> answers) {
        this.coreType = coreType;
        this.refText = answers;
    }
}
