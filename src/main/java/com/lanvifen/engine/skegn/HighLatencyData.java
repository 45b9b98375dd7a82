/*
 * Gathers one high-latency report for Gson. The constructor keeps the request text, and setResult
 * adds the record id and end time. Device brand, model and OS version are read when the object is
 * built.
 */
package com.lanvifen.engine.skegn;

import com.lanvifen.engine.RecordResult;
import com.lanvifen.soundengine.Utils;
import com.google.gson.annotations.SerializedName;

/**
 * desc   : 高延迟上报
 */
public class HighLatencyData {

    public HighLatencyData(String request) {
        this.request = request;
        // recordId remains "-1" unless setResult gets a non-null result.
        this.recordId = "-1";
    }

    public void setResult(RecordResult result) {
        if(result != null) {
            this.recordId = result.id;
        }
        // endStamp is set even for a null result.
        this.endStamp = System.currentTimeMillis();
    }

    @SerializedName(value = "production")
    public String production = Utils.getDeviceBrand() + " " + Utils.getDeviceModel();
    @SerializedName(value = "os")
    public String os = Utils.getOSVersion();
    @SerializedName(value = "endStamp")
    public long endStamp;
    @SerializedName(value = "beginStamp")
    public long beginStamp;
    @SerializedName(value = "recordId")
    public String recordId;
    @SerializedName(value = "request")
    public String request;

}
