/*
 * Carries the setup values for the scoring engines: an Android context, request parameters, a
 * score scale and request text. The nested Builder fills one private instance through chained
 * setters, and build() copies those fields into a new instance, so setters called after build()
 * leave options already built unchanged. The params map itself is passed on by reference, not
 * copied, so changes to it show in every built instance.
 */
package com.lanvifen.wisdomclassstu.engine;

import android.content.Context;

import java.util.HashMap;

public class EngineOptions {
    public Context context;
    private HashMap<String, String> params;
    private float scale;
    private String refId;
    private String text;

    public HashMap<String, String> getParams() {
        return params;
    }

    public float getScale() {
        return scale;
    }

    public String getRefId() {
        return refId;
    }

    public String getText() {
        return text;
    }

    private String label;

    private EngineOptions() {

    }

    /**
     * Copies every field, refId and label included, from the Builder's working instance into the
     * instance handed out.
     */
    private EngineOptions(EngineOptions config) {
        this.text = config.text;
        this.params = config.params;
        this.refId = config.refId;
        this.scale = config.scale;
        this.label = config.label;
        this.context = config.context;
    }

    public static class Builder {

        private EngineOptions options;

        public Builder(Context context) {
            options = new EngineOptions();
            options.context = context;
        }

        public Builder setParams(HashMap<String,String> params) {
            options.params = params;
            return this;
        }

        public Builder setScale(float scale) {
            options.scale = scale;
            return this;
        }

        public Builder setText(String text) {
            options.text = text;
            return this;
        }

        public EngineOptions build() {
            return new EngineOptions(options);
        }
    }
}
