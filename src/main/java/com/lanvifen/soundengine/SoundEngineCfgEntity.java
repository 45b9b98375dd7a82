/*
 * Holds the scoring configuration: per-question-type engine codes in whichSDK, vad times, score
 * adjusts, share-platform flags and other display and limit values, all as public fields with
 * defaults. RecorderWrapper decodes whichSDK through SoundEngineDef and reads vadBeforeMs and
 * vadAfterMs when vad is on.
 */
package com.lanvifen.soundengine;

import android.text.TextUtils;

/**
 * 评测总设置
 * 由于评测的特殊性，不能像其它接口一样请求完毕后，才产生界面。
 * 故提前缓冲设置，进来即用。
 */

public class SoundEngineCfgEntity  {
    public static final int DEFAULT_VAD_BEFORE_MS = 3000;
    public static final int DEFAULT_VAD_AFTER_MS = 3000;
    public static final float DEFAULT_SCORE_ADJUST = 1.6f;
    public static final float SCORE_LOWEST_ADJUST = 0.6f;
    /**
     * Passed to the Altemex engine where the other engines receive a key string.
     */
    public static final String DEFAULT_SERVICE_TYPE = "B";

    /**
     * Each field is a two-digit engine code, with the tens digit for the engine and a units digit
     * of 1 for offline; all start at 0, which RecorderWrapper reads as Chivox online.
     */
    public static class SoundEngineSetting{
        public int word;
        public int sentence;
        public int paragraph;
        public int multiAnswer;
    }

    /**
     * May be null; RecorderWrapper then uses a SoundEngineSetting whose codes are all 0.
     */
    public SoundEngineSetting whichSDK;

    /**
     * Null until set; SharePlatform is an inner class, so creating one needs a
     * SoundEngineCfgEntity instance.
     */
    public SharePlatform sharePlatform;

    public int speechTimeouts;

    public String os = "android";

    public String domains[] = new String[]{};

    public boolean isRaceSpokenOffline;

    public int show_score = 0;

    public String getOs() {
        // A null or empty os falls back to android.
        if (TextUtils.isEmpty(os))
            return "android";
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String[] getDomains() {
        return domains;
    }

    public int max_speechErrorNum = 5;

    public int getMax_speechErrorNum() {
        return max_speechErrorNum;
    }

    public int getShow_score() {
        return show_score;
    }

    public int vadBeforeMs = DEFAULT_VAD_BEFORE_MS;// 驰声校对 录制开始后多久内如果没有声音，视为没回答
    public int vadAfterMs = DEFAULT_VAD_AFTER_MS;// 驰声校对  录制完后多久没有说话就结束录制
    public boolean vadEnable = false;

    public ScoreAdjusts scoreAdjusts = new ScoreAdjusts();

    /**
     * 评分调整系数
     */
    public float scoreAdjust = DEFAULT_SCORE_ADJUST;

    public ScoreAdjusts getScoreAdjusts() {
        return scoreAdjusts;
    }

    /**
     * 分享平台<br>
     * ->T 显示 ->F 不显示
     */
    public class SharePlatform {
        public String sinaweibo = "T";
        public String qzone = "T";
        public String qq = "T";
        public String wechat = "T";
        public String wechatmoments = "T";

        public String getSinaweibo() {
            return sinaweibo;
        }


        public String getQzone() {
            return qzone;
        }


        public String getQq() {
            return qq;
        }


        public String getWechat() {
            return wechat;
        }

        public String getWechatmoments() {
            return wechatmoments;
        }
    }

    public SharePlatform getSharePlatform() {
        return sharePlatform;
    }


    /**
     * Each school level starts at DEFAULT_SCORE_ADJUST, 1.6, the same as scoreAdjust.
     */
    public class ScoreAdjusts {
        // 小，初中，高中的算分强度
        public float primary = DEFAULT_SCORE_ADJUST;
        public float middle = DEFAULT_SCORE_ADJUST;
        public float high = DEFAULT_SCORE_ADJUST;
    }
}
