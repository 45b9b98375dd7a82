/*
 * Serializable pair grouping an ans value of type WisdomSentenceBean with a data value of type
 * WisdomOriginBean; both getters return null until set.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

import java.io.Serializable;

public class WisdomHomeWorkBean implements Serializable {

    private WisdomSentenceBean ans;
    private WisdomOriginBean data;


    public WisdomSentenceBean getAns() {
        return ans;
    }

    public WisdomOriginBean getData() {
        return data;
    }

    public void setAns(WisdomSentenceBean ans) {
        this.ans = ans;
    }

    public void setData(WisdomOriginBean data) {
        this.data = data;
    }

}
