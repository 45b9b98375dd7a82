// Stand-in for the SingSound SDK's com.constraint.ServerType (vendor SDK, not served): the called members only.
package com.constraint;

public enum ServerType {
    CLOUD("cloud"), NATIVE("native"), AUTO("auto");

    private final String value;

    ServerType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
