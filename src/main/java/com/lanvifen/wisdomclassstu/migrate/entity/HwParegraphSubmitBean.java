/*
 * Wraps the list of HwParegraphAnswerBean answers; getAns stores an empty list in place of null,
 * so callers can add to it directly.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HwParegraphSubmitBean implements Serializable {
    /**
     * 提交结构
     */
    private List<HwParegraphAnswerBean> ans;

    public List<HwParegraphAnswerBean> getAns() {
        if (ans == null) {
            ans = new ArrayList<>();
        }
        return ans;
    }

    public void setAns(List<HwParegraphAnswerBean> ans) {
        this.ans = ans;
    }
}
