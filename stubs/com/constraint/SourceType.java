// Stand-in for the SingSound SDK's com.constraint.SourceType (vendor SDK, not served): the called members only.
package com.constraint;

/** Which language models a native engine loads. */
public enum SourceType {
    SOURCE_EN("en"), SOURCE_CH("cn"), SOURCE_BOTN("both");

    private final String value;

    SourceType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
