/*
 * Formats a millisecond duration as a "mm:ss" string with at least two minute digits; the static
 * block only builds date formats and keeps none of them.
 */
package com.lanvifen.wisdomclassstu.homework.parse;

import java.text.SimpleDateFormat;

public class TimeFormatter
{
    static
    {
        new SimpleDateFormat("yyyy-MM-dd");
        new SimpleDateFormat("yyyy-MM-dd HH:mm");
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        new SimpleDateFormat("dd");
        new SimpleDateFormat("yyyy年MM月dd日");
        new SimpleDateFormat("yyyy-MM-dd");
        new SimpleDateFormat("HH:mm");
        new SimpleDateFormat("MM-dd   HH:mm");
        new SimpleDateFormat("MM月dd日HH:mm");
        new SimpleDateFormat("yyyy年MM月dd日HH:mm");
    }

    public static String formatDuration(long duration)
    {
        long minute = duration / (60 * 1000);
        // The remainder is still in milliseconds; padding it to five digits makes its first two
        // characters the whole seconds.
        long second = duration % (60 * 1000);

        String durationStr = "";

        String minuteStr = "" + minute;
        String secondStr = "" + second;

        if (minuteStr.length() < 2)
        {
            minuteStr = "0" + minute;
        }
        else
        {
            minuteStr = "" + minute;
        }

        if (secondStr.length() == 4)
        {
            secondStr = "0" + second;
        }
        else if (secondStr.length() == 3)
        {
            secondStr = "00" + second;
        }
        else if (secondStr.length() == 2)
        {
            secondStr = "000" + second;
        }
        else if (secondStr.length() == 1)
        {
            secondStr = "0000" + second;
        }

        // For example, 75300 ms gives minute 1 and remainder "15300", so the result is "01:15".
        // 5000 ms pads to "05000" for "00:05", and anything below one second gives "00:00".
        // Minutes with two or more digits are left as they are.
        durationStr = minuteStr + ":" + secondStr.trim().substring(0, 2);
        return durationStr;
    }
}
