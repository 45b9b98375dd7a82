/*
 * Holds the result values for a submitted exercise: credit and score, counts for weak and strong
 * points, per-dimension speech scores, experience, the student's info and the training parameters.
 * Several numbers arrive as strings and become int, or normalized int text, only when read. Two
 * inner classes hold the student info and the training data. Both are non-static, so each instance
 * is tied to an enclosing HwSubmitResultBean, which getStuInfo() and setData() supply when they
 * create one.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

import androidx.annotation.NonNull;

import com.lanvifen.wisdomclassstu.homework.parse.HwTextUtils;

import java.io.Serializable;

public class HwSubmitResultBean implements Serializable {

    private int type;
    private int credit; //训练作业积分
    private String bad; //点读不足
    private String better; //点读积累
    private String score; //积分
    private String score_lvl ;
    /**
     * Starts as "0", so getDuration() reads 0 until a value is set.
     */
    private String duration = "0"; //用时
    private String pronunciation;//发音
    private String fluency;//流畅
    private String integrity;//完整
    private String total;
    private int bad_choice;//不足选项
    private int better_choice;
    private String pk_id = "";
    private int exp;//当前经验
    private TrainingInfoData data;//训练作业参数
    private StuInfo stuInfo;
    /**
     * stress and tone start at -1 and are returned unchanged, so callers see -1 when neither a
     * setter nor the incoming data supplied a value.
     */
    private int stress = -1;
    private int tone = -1;

    /**
     * Returns the int parsed by HwTextUtils.parseIntOrDefault with 0 as the fallback, turned back
     * into text, so the result is always the decimal form of an int rather than the raw field;
     * getBetter and getTotal do the same.
     */
    public String getBad() {
        return String.valueOf(HwTextUtils.parseIntOrDefault(bad, 0));
    }

    public int getBad_choice() {
        return bad_choice;
    }

    public String getBetter() {
        return String.valueOf(HwTextUtils.parseIntOrDefault(better, 0));
    }

    public int getBetter_choice() {
        return better_choice;
    }

    public int getCredit() {
        return credit;
    }

    public TrainingInfoData getData() {
        return data;
    }

    public int getDuration() {
        return HwTextUtils.parseIntOrDefault(duration, 0);
    }

    /**
     * Only -1 is mapped to 0, and that 0 is stored; any other value, including other negatives
     * such as -2, is returned as it is.
     */
    public int getExp() {
        if (exp == -1) {
            exp = 0;
        }

        return exp;
    }

    /**
     * Fluency, integrity and pronunciation are parsed on every read with 0 as the fallback, while
     * the fields keep the raw strings.
     */
    public int getFluency() {
        return HwTextUtils.parseIntOrDefault(fluency, 0);
    }

    public int getIntegrity() {
        return HwTextUtils.parseIntOrDefault(integrity, 0);
    }
    public String getPk_id() {
        return pk_id;
    }

    public int getPronunciation() {
        return HwTextUtils.parseIntOrDefault(pronunciation, 0);
    }

    public String getScore() {
        return score;
    }

    public String getScore_lvl() {
        if (score_lvl == null) {
            score_lvl = "";
        }
        return score_lvl;
    }

    public int getStress() {
        return stress;
    }

    /**
     * Creates and stores an empty StuInfo bound to this bean when none is set, so callers can read
     * a name or score without a null check; the new object's score reads 0 and its strings read
     * "".
     */
    public StuInfo getStuInfo() {
        if (stuInfo == null) {
            stuInfo = new StuInfo();
        }
        return stuInfo;
    }

    public int getTone() {
        return tone;
    }

    public String getTotal() {
        return String.valueOf(HwTextUtils.parseIntOrDefault(total, 0));
    }

    public int getType() {
        return type;
    }

    public void setBad(String bad) {
        this.bad = bad;
    }

    public void setBad_choice(int bad_choice) {
        this.bad_choice = bad_choice;
    }

    public void setBetter(String better) {
        this.better = better;
    }

    public void setBetter_choice(int better_choice) {
        this.better_choice = better_choice;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    /**
     * A null argument is replaced by a new empty TrainingInfoData, so the field is non-null after
     * any call to setData; getData() adds no default and returns null if the setter was never
     * called.
     */
    public void setData(TrainingInfoData data) {
        this.data = data == null ? new TrainingInfoData() : data;
    }

    public void setDuration(@NonNull String duration) {
        this.duration = duration;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public void setFluency(@NonNull String fluency) {
        this.fluency = fluency;
    }

    public void setIntegrity(@NonNull String integrity) {
        this.integrity = integrity;
    }

    public void setPk_id(String pk_id) {
        this.pk_id = pk_id;
    }

    public void setPronunciation(@NonNull String pronunciation) {
        this.pronunciation = pronunciation;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setScore_lvl(String score_lvl) {
        this.score_lvl = score_lvl;
    }

    public void setStress(int stress) {
        this.stress = stress;
    }

    public void setStuInfo(StuInfo stuInfo) {
        this.stuInfo = stuInfo;
    }

    public void setTone(int tone) {
        this.tone = tone;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setType(int type) {
        this.type = type;
    }


    /**
     * A non-static inner class, so creating one needs an enclosing HwSubmitResultBean, and Java
     * serialization of a StuInfo also writes that enclosing bean. Its string getters fill null
     * with "" and store it.
     */
    public class StuInfo implements Serializable {
        private String uid;
        private String headurl;
        private String name;
        private int score; //当前总积分

        public String getHeadurl() {
            if (headurl == null) {
                headurl = "";
            }
            return headurl;
        }

        public String getName() {
            if (name == null) {
                name = "";
            }
            return name;
        }

        public int getScore() {
            return score;
        }

        public String getUid() {
            if (uid == null) {
                uid = "";
            }
            return uid;
        }

        public void setHeadurl(String headurl) {
            this.headurl = headurl;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }



    /**
     * A non-static inner class like StuInfo, but its getters add no defaults, so any of the four
     * values can be null.
     */
    public class TrainingInfoData implements Serializable {
        private String unit_id;
        private String content_id;//内容ID
        private String type;//类型
        private String record_id;

        public String getContent_id() {
            return content_id;
        }

        public String getRecord_id() {
            return record_id;
        }

        public String getType() {
            return type;
        }

        public String getUnit_id() {
            return unit_id;
        }

        public void setContent_id(String content_id) {
            this.content_id = content_id;
        }

        public void setRecord_id(String record_id) {
            this.record_id = record_id;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUnit_id(String unit_id) {
            this.unit_id = unit_id;
        }
    }
}
