/*
 * Builds a snapshot of device and session information, with every value stored as a string.
 * osVersion, network, device and token are filled on every call from DeviceInfo helpers and the
 * passed CommonData. The other fields are filled only when their name appears in a space-separated
 * list of requested fields. The nested Request class holds a request string and a callback name,
 * with the callback defaulting to an empty string.
 */
package com.lanvifen.ekwplugins.data;

import android.content.Context;
import android.media.AudioManager;

import com.lanvifen.ekwplugins.jsbridge.EkwJsBridge;
import com.lanvifen.ekwplugins.sysinfo.DeviceInfo;

/**
 * 系统信息解析
 *
 */
public class EkwSysInfoData {

    /**
     * 固定为Android
     */
    public String platform = "Android";
    /**
     * android版本
     */
    public String osVersion = null;
    /**
     * 网络类型
     */
    public String network = null;
    /**
     * 不必填
     */
    public String agent = null;
    /**
     * 取自传入的公共数据
     */
    public String token = null;
    /**
     * android brand + model 格式：品牌 - 机型
     */
    public String device = null;
    /**
     * IMEI，非必填
     */
    public String IMEI = null;
    /**
     * 用户ID，非必填
     */
    public String uid = null;
    /**
     * 运行内存，非必填
     */
    public String ram = null;
    /**
     * cpuInfo，非必填
     */
    public String cpu = null;
    /**
     * 屏幕宽度，非必填
     */
    public String screenWidth = null;
    /**
     * 屏幕高度，非必填
     */
    public String screenHeight = null;
    /**
     * 百分比音量，非必填
     */
    public String volume = null;

    /**
     * Splits the fields argument on single spaces, so "ram cpu" fills ram and cpu and leaves IMEI,
     * uid, screenWidth, screenHeight and volume null. Unknown names fall to the default branch and
     * are ignored. A repeated name recomputes the same field. A null fields string returns an
     * object with only the four always-set fields.
     */
    public static EkwSysInfoData generateSysInfoData(String fields,Context cxt,EkwJsBridge.CommonData param){
        EkwSysInfoData ekwSysInfoData = new EkwSysInfoData();
        ekwSysInfoData.osVersion = DeviceInfo.getOsVersion();
        ekwSysInfoData.network = DeviceInfo.getNetworkType(cxt);
        // Joins brand and model with " - ", so a brand "Acme" and model "X1" give "Acme - X1".
        ekwSysInfoData.device = DeviceInfo.getBrand()+" - "+DeviceInfo.getModel();
        ekwSysInfoData.token = param.token;
        // Screen size is read once before the loop, even when no screen field is requested. Index
        // 0 feeds screenWidth and index 1 feeds screenHeight.
        int[] screenData = DeviceInfo.getScreenSize(cxt);
        if (null != fields) {
            String[] fieldArr = fields.split(" ");
            for (String field : fieldArr) {
                switch (field){
                    case "IMEI":
                        ekwSysInfoData.IMEI = DeviceInfo.getDeviceId2(cxt);
                        break;
                    case "uid":
                        ekwSysInfoData.uid = param.uid;
                        break;
                    case "ram":
                        // Integer division by 1024 happens before the "MB" suffix is appended, so
                        // a total of 3145728 becomes "3072MB" and any remainder is dropped.
                        ekwSysInfoData.ram = DeviceInfo.getTotalMemory() / 1024 +"MB";
                        break;
                    case "cpu":
                        ekwSysInfoData.cpu = DeviceInfo.getCpuInfo();
                        break;
                    case "screenWidth":
                        ekwSysInfoData.screenWidth = String.valueOf(screenData[0]);
                        break;
                    case "screenHeight":
                        ekwSysInfoData.screenHeight = String.valueOf(screenData[1]);
                        break;
                    case "volume":
                        // Without a context the volume branch does nothing and volume stays null.
                        if (cxt != null) {
                            AudioManager audio = (AudioManager) cxt.getSystemService(Context.AUDIO_SERVICE);
                            int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                            int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                            // Multiplies before dividing so the integer result keeps precision.
                            // For example, current 7 of max 15 gives 700 / 15 = 46, truncated
                            // rather than rounded.
                            int percentVolume = currentVolume * 100 / maxVolume;
                            ekwSysInfoData.volume = String.valueOf(percentVolume);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return ekwSysInfoData;
    };

    /**
     * This is a non-static inner class, so a Request can only be created through an enclosing
     * EkwSysInfoData instance.
     */
    public class Request{
        public String request = null;
        public String callBack = "";
    }
}
