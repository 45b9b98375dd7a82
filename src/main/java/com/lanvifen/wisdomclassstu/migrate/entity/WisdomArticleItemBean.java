/*
 * Serializable holder of an article item: types, id, pid, orders and analyz strings, plus an ask
 * list of WisdomAskbean and a realTxt list of strings. Every getter returns its field unchanged,
 * so both lists are null until set.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class WisdomArticleItemBean implements Serializable {

    private String types;
    private String id;
    private String pid;
    private String orders;
    private String analyz;
    private ArrayList<WisdomAskbean> ask;
    private ArrayList<String> realTxt;

    public String getAnalyz() {
        return analyz;
    }

    /**
     * Returns the stored reference, which setAsk assigns without copying, so changes made through
     * either side show up in both.
     */
    public ArrayList<WisdomAskbean> getAsk() {
        return ask;
    }

    public String getId() {
        return id;
    }

    public String getOrders() {
        return orders;
    }

    public String getPid() {
        return pid;
    }

    public ArrayList<String> getRealTxt() {
        return realTxt;
    }

    public String getTypes() {
        return types;
    }

    public void setAnalyz(String analyz) {
        this.analyz = analyz;
    }

    public void setAsk(ArrayList<WisdomAskbean> ask) {
        this.ask = ask;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOrders(String orders) {
        this.orders = orders;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setRealTxt(ArrayList<String> realTxt) {
        this.realTxt = realTxt;
    }

    public void setTypes(String types) {
        this.types = types;
    }



}
