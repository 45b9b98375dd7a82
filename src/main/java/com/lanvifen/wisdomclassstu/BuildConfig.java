package com.lanvifen.wisdomclassstu;

/**
 * The build constants the code reads (Gradle generated this class; the Maven build has it written
 * out). This tree is built as the release variant.
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
}
