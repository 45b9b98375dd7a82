/*
 * Plain serializable holder of three String values, duration, real and starts; getters return null
 * until the matching setter runs, with no parsing or defaults.
 */
package com.lanvifen.wisdomclassstu.migrate.entity;

import java.io.Serializable;

public class WisdomAnalyzBean implements Serializable {

    private String duration;
    private String real;
    private String starts;

    public String getDuration() {
        return duration;
    }

    public String getReal() {
        return real;
    }

    public String getStarts() {
        return starts;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setReal(String real) {
        this.real = real;
    }

    public void setStarts(String starts) {
        this.starts = starts;
    }
}
