/*
 * Holds one speaking exercise: its group, model and title strings, a HwSpeakListBean with the
 * title and question entries, and four int cache counters. The string getters and getList() fill a
 * null field with "" or an empty HwSpeakListBean and keep it, so chained calls such as
 * getList().getQuestion() never hit null.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

import java.io.Serializable;

public class HwSpeakBean implements Serializable {

  private int cache_index;
  /**
   * cache_num and cache_cur_status start at 1 rather than 0 and keep that value until a setter
   * changes it.
   */
  private int cache_num = 1;
  private int cache_cur_status = 1;
  private int cache_time;
  private String group_name;
  private String model_name;
  private String title;
  private HwSpeakListBean list;

  public int getCache_cur_status() {
    return cache_cur_status;
  }

  public int getCache_index() {
    return cache_index;
  }

  public int getCache_num() {
    return cache_num;
  }

  public int getCache_time() {
    return cache_time;
  }

  public String getGroup_name() {
    if (group_name == null) {
      group_name = "";
    }
    return group_name;
  }

  /**
   * The list created here is stored, so later calls return the same instance and changes made to
   * it persist in this bean.
   */
  public HwSpeakListBean getList() {
    if (list == null) {
      list = new HwSpeakListBean();
    }
    return list;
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

  public void setCache_cur_status(int cache_cur_status) {
    this.cache_cur_status = cache_cur_status;
  }

  public void setCache_index(int cache_index) {
    this.cache_index = cache_index;
  }

  public void setCache_num(int cache_num) {
    this.cache_num = cache_num;
  }

  public void setCache_time(int cache_time) {
    this.cache_time = cache_time;
  }

  public void setGroup_name(String group_name) {
    this.group_name = group_name;
  }

  public void setList(HwSpeakListBean list) {
    this.list = list;
  }

  public void setModel_name(String model_name) {
    this.model_name = model_name;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
