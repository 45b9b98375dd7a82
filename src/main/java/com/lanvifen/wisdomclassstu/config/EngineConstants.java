package com.lanvifen.wisdomclassstu.config;

/**
 * Mutable static fields shared across the whole process, not per instance.
 */
public class EngineConstants {
    public static boolean debugEnabled = false;
    public static int lastError = 0;
    public static int DEFAULT_TIMEOUT = 59;

    public static int pendingCount = 0;
}
