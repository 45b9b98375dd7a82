// Stand-in for the SingSound SDK's com.constraint.AudioType (vendor SDK, not served): the called members only.
package com.constraint;

public enum AudioType {
    WAV("wav"), MP3("mp3");

    private final String value;

    AudioType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
