/*
 * Process-wide mutable statics: a timer flag, two elapsed-second counters and a failing-score
 * ceiling of 59.
 */
package com.lanvifen.wisdomclassstu.config;

public class EngineConstants {
    public static boolean timerCounting = false;
    public static int elapsedSeconds = 0;
    public static int HIGHEST_FAILING_SCORE = 59;

    public static int elapsedAtPause = 0;
}
