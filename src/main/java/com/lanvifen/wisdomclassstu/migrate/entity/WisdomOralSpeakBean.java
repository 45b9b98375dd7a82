/*
 * Serializable holder of one item: the string fields _rid, biz, group_name, model_name, tk_type
 * and title plus a nested WisdomOralListBean. Every getter returns its field as stored, null until
 * set, with no defaults or parsing.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

import java.io.Serializable;

public class WisdomOralSpeakBean implements Serializable {

    private String _rid;
    private String biz;
    private WisdomOralListBean list;
    private String group_name;
    private String model_name;
    private String tk_type;
    private String title;

    public String getBiz() {
        return biz;
    }

    public String getGroup_name() {
        return group_name;
    }

    /**
     * Returns the nested holder itself, so callers reach its title and question lists through it
     * and may meet null at either level.
     */
    public WisdomOralListBean getList() {
        return list;
    }

    public String getModel_name() {
        return model_name;
    }

    public String getTitle() {
        return title;
    }

    public String getTk_type() {
        return tk_type;
    }

    public String get_rid() {
        return _rid;
    }

    public void setBiz(String biz) {
        this.biz = biz;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public void setList(WisdomOralListBean list) {
        this.list = list;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTk_type(String tk_type) {
        this.tk_type = tk_type;
    }

    public void set_rid(String _rid) {
        this._rid = _rid;
    }
}
