/*
 * Holds speech-engine settings as public fields with defaults already filled in: OS name, domain
 * list, error limit, voice-activity window, score multipliers per school level, per-type engine
 * choice and share-platform switches. Most getters return their field unchanged, but getOs returns
 * "android" when os is null or empty. ScoreAdjusts and SharePlatform are inner classes, so each
 * instance is tied to an enclosing config object, while SoundEngineSetting is static and can be
 * created on its own.
 */
package com.lanvifen.wisdomclassstu.models.beans;

import android.text.TextUtils;

public class SoundEngineCfgEntity {

    public String os = "android";
    /**
     * Starts as an empty array rather than null, so getDomains returns an empty array unless the
     * field is reassigned.
     */
    public String[] domains = {};
    public int max_speechErrorNum = 5;
    public boolean vadEnable = false;
    public boolean isRaceSpokenOffline;
    public int show_score = 0;
    public int speechTimeouts;
    public SoundEngineSetting whichSDK;
    public SharePlatform sharePlatform;

    public String[] getDomains() {
        return domains;
    }

    public int getMax_speechErrorNum() {
        return max_speechErrorNum;
    }

    public String getOs() {
        // TextUtils.isEmpty is true for both null and "", so after setOs(null) or setOs("") this
        // getter still returns "android".
        if (TextUtils.isEmpty(os)) {
            return "android";
        } else {
            return os;
        }
    }

    public int getShow_score() {
        return show_score;
    }

    public SharePlatform getSharePlatform() {
        return sharePlatform;
    }

    /**
     * These fields use constants declared further down, which is fine because static constants are
     * set before any instance field initializer runs.
     */
    public int vadBeforeMs = DEFAULT_VAD_BEFORE_MS;
    public int vadAfterMs = DEFAULT_VAD_AFTER_MS;

    /**
     * ScoreAdjusts is an inner class, so this creation uses the enclosing config object; each of
     * its three level fields starts at 1.6.
     */
    public ScoreAdjusts scoreAdjusts = new ScoreAdjusts();
    public float scoreAdjust = DEFAULT_SCORE_ADJUST;

    public static final float SCORE_LOWEST_ADJUST = 0.6f;

    public static final int DEFAULT_VAD_BEFORE_MS = 3000;
    public static final int DEFAULT_VAD_AFTER_MS = 3000;

    public static final float DEFAULT_SCORE_ADJUST = 1.6f;
    public static final String DEFAULT_SERVICE_TYPE = "B";

    public class ScoreAdjusts {
        /**
         * 小学分
         **/
        public float primary = DEFAULT_SCORE_ADJUST;
        /**
         * 中学分
         **/
        public float middle = DEFAULT_SCORE_ADJUST;
        /**
         * 高学分
         **/
        public float high = DEFAULT_SCORE_ADJUST;
    }

    public static class SoundEngineSetting {
        public int word;
        public int sentence;
        public int paragraph;
        public int multiAnswer;
    }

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

    public ScoreAdjusts getScoreAdjusts() {
        return scoreAdjusts;
    }

    public void setOs(String os) {
        this.os = os;
    }

}
