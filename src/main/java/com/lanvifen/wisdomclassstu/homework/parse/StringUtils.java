/*
 * Holds string helpers: building request URLs with fixed query parameters, shuffling a list, and
 * normalizing punctuation spacing.
 */
package com.lanvifen.wisdomclassstu.homework.parse;

import android.content.Context;

import com.lanvifen.wisdomclassstu.EkwWisdomStuApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    private static Random random = new Random();

    /**
     * Example: "/x" with keys ["a"] and vals ["1"] gives
     * "/x?product=wisestu&os=Android&driverCode=…&v=1.6&token=…&uid=…&is_http=1&author_id=…&a=1".
     * Values are not URL-encoded, and extra pairs are dropped unless both arrays exist and have
     * the same nonzero length.
     */
    public static String buildRequestUrl(Context context, String url, String[] keys, String[] vals) {
        if (url == null || "".equals(url)) return "";
        StringBuilder sb = new StringBuilder();
        String uid = EkwWisdomStuApp.Companion.getInstance().getUid();
        //拼接参数
        sb.append(url);
        if (!url.contains("?")) {
            sb.append("?").append("product=wisestu")
                  .append("&os=Android")
                    .append("&driverCode=" + ClassHelper.getDriverCode(context));
        } else {
            sb.append("&").append("product=wisestu")
                    .append("&os=Android")
                    .append("&driverCode=" + ClassHelper.getDriverCode(context));
        }
        sb.append("&").append("v=1.6");
        sb.append("&").append("token=" + EkwWisdomStuApp.Companion.getInstance().getToken());
        sb.append("&").append("uid=" + uid);
        sb.append("&").append("is_http=1");
        sb.append("&").append("author_id=" + uid);
        if (vals != null && keys != null && (keys.length > 0) && (keys.length == vals.length)) {
            for (int i = 0; i < keys.length; i++) {
                sb.append("&").append(keys[i]).append("=").append(vals[i]);
            }
        }
        return sb.toString();
    }

    public static String toVoiceName(String video_ori) {
        return HwVoiceCache.getShortFileName(video_ori);
    }

    /**
     * Picks a random remaining index at each step and moves that element across, so every order is
     * equally likely. The input list ends up empty and must support remove.
     */
    public static <T> List<T> shuffle(List<T> list) {
        List<T> ret = new ArrayList<>();
        T t;
        int len = list.size();
        int rnd;
        for (int i = 0; i < len; i++) {
            rnd = random.nextInt(len - i);
            t = list.get(rnd);
            ret.add(t);
            list.remove(rnd);
        }
        return ret;
    }

    /**
     * Example: "Hi,you.\nOk" becomes "Hi, you.  Ok" after the replacements and "Hi, you. Ok" after
     * collapsing spaces. Text ending in "." keeps a trailing space, and null gives "".
     */
    public static String formatText(String text) {
        if (text != null) {
            text = text.replaceAll(",", ", ");
            text = text.replaceAll("\\.", ". ");
            text = text.replaceAll("\\?", "? ");
            text = text.replaceAll("\\!", "! ");
            Matcher matcher = Pattern.compile("\n|\r").matcher(text);
            text = matcher.replaceAll(" ");
            text = text.replaceAll(" ++", " ");
        } else {
            text = "";
        }
        return removeQuotes(text);
    }

    public static String removeQuotes(String text) {
        text = text.replaceAll("\"", "");
        return text;
    }
}
