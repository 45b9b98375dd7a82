/*
 * Static click debounce: a click within 500 ms of the last accepted one counts as too fast, and
 * rejected clicks don't reset the timer.
 */
package com.lanvifen.wisdomclassstu.homework.parse;

public class ClickThrottle
{
    private static long lastClickTime;

    public synchronized static boolean isFastClick()
    {
        long time = System.currentTimeMillis();
        if ( time - lastClickTime < 500 )
        {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
