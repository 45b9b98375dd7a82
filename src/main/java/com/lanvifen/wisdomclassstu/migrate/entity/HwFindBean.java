/*
 * Serializable holder for one found homework group: group and model names, a title, an id and a
 * nested HwFindListBean. The three name getters store and return "" in place of null, while
 * getList and get_rid return the field as is, which may be null.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

import java.io.Serializable;

public class HwFindBean implements Serializable {
    private String group_name;
    private String model_name;
    private String title;
    private String _rid;

    public String getGroup_name() {
        if (group_name == null) {
            group_name = "";
        }
        return group_name;
    }

    public String getModel_name() {
        if (model_name == null) {
            model_name = "";
        }
        return model_name;
    }

    public String getTitle() {
        if (title == null) {
            title = "";
        }
        return title;
    }

    public HwFindListBean getList() {
        return list;
    }

    private HwFindListBean list;

    public String get_rid() {
        return _rid;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setList(HwFindListBean list) {
        this.list = list;
    }

    public void set_rid(String _rid) {
        this._rid = _rid;
    }
}
