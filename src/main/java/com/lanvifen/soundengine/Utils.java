/*
 * Static helpers with no shared state: number parsing that falls back to a default value,
 * character rewriting of evaluation text, reading a Location element from XML, device fields from
 * android.os.Build, and an external-storage path built from the package name. word2Chars is used
 * by ChivoxEngine.removeInvalidChar and runs each space-separated token through convertWord, which
 * asks isFormat about each character.
 */
package com.lanvifen.soundengine;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Utils {
    private static final String TAG = "XmlParseUtil";
    /*  判断是否是大写字母 闭区间(65):A-Z(90) */
    private static boolean isUpperChar(char ws) {
        return ws >= 65 && ws <= 90;
    }

    /**
     * 功能：整型转换。
     * 输入参数：
     *  o    : 需要转换的对象
     *  defaultValue : 转换失败时的默认值
     * 返回值：如果输入的字符串为空或转换出现异常则返回defaultValue; 否则返回字符串对应的整型值
     */
    public static int convertToInt(Object o, int defaultValue) {
        // Blank strings such as "  " also count as empty, since the text is trimmed first.
        if(o == null || "".equals(o.toString().trim())) {//如果对象为空或者转换的对象为空字符串
            return defaultValue;
        }
        try {
            // Parsing as a double lets decimals through, and the cast truncates toward zero: "3.9"
            // gives 3 and "-2.7" gives -2. Values beyond the int range clamp to its limits, and
            // "NaN" gives 0.
            double value= Double.parseDouble(o.toString().trim());
            return (int)value;
        } catch(Exception e) {
            // Any parse failure is printed and answered with defaultValue instead of being thrown.
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * 功能：整型转换。
     * 输入参数：
     *  o    : 需要转换的对象
     *  defaultValue : 转换失败时的默认值
     * 返回值：如果输入的字符串为空或转换出现异常则返回defaultValue; 否则返回字符串对应的整型值
     */
    public static long convertToLong(Object o, long defaultValue) {
        if(o == null || "".equals(o.toString().trim())) {//如果对象为空或者转换的对象为空字符串
            return defaultValue;
        }
        try {
            // Takes the same route as convertToInt, but casts into the long range, so "12.8" gives
            // 12.
            double value=Double.parseDouble(o.toString().trim());
            return (long)value;
        } catch(Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * 功能：float型转换。
     * 输入参数：
     *  o    : 需要转换的对象
     *  defaultValue : 转换失败时的默认值
     * 返回值：如果输入的字符串为空或转换出现异常则返回defaultValue; 否则返回字符串对应的浮点值
     */
    public static float convertToFloat(Object o, float defaultValue) {
        if(o == null || "".equals(o.toString().trim())) {//如果对象为空或者转换的对象为空字符串
            return defaultValue;
        }
        try {
            // Parsed directly as a float, so an exponent form such as "1e3" gives 1000.0.
            return Float.parseFloat(o.toString().trim());
        } catch(Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Rewrites character codes one at a time. Code 12288 becomes 32, and codes strictly between
     * 65280 and 65375 are lowered by 65248, so 65313 becomes 65. Every other character is kept,
     * and a null str throws.
     */
    public static String toDBC(String str) {
        char[] c = str.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
            } else if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /**
     * 对word进行转换
     * 拆分成单个字符
     *
     * @param word 单词
     * @return 转换后的字符串
     */
    public static String word2Chars(String word) {
        // Splits on single spaces and rebuilds the text token by token. "A-B e-mail" becomes "A B
        // e mail", while "co-op" is kept because its hyphen sits at index 2. Empty tokens from
        // double spaces stay empty and keep their separators, since only the two ends are trimmed.
        String testWord = null;
        String[] words = word.split(" ");
        StringBuilder builder = new StringBuilder();
        for (String s : words) {
            testWord = convertWord(s);
            builder.append(testWord).append(" ");
        }
        testWord = builder.toString().trim();
        return testWord;
    }

    /**
     * 转换为单个字符
     *
     * @param word 要转换的word
     * @return 转换后的word
     */
    private static String convertWord(String word) {
        // Only a '-' at an odd index within the token is replaced by a space; every other
        // character, including a hyphen at an even index, is copied unchanged.
        String result = "";
        int len = word.length();
        for (int i = 0; i < len; i++) {
            char tmp = word.charAt(i);
            if (isFormat(tmp, i)) {
                if (tmp == '-') {
                    result += " ";
                } else {
                    result += tmp;
                }
            } else {
                result += tmp;
            }
        }
        return result;
    }

    /**
     * 判断word是否要分开处理
     *
     * @param ws 要判断的字符
     * @return 是否要分开较早的标示
     */
    private static boolean isFormat(char ws, int i) {
        // Index parity is counted within the single token: the result is true for an uppercase
        // letter at an even index or a '-' at an odd one.
        boolean flag = i % 2 == 0;
        return (flag && isUpperChar(ws)) || (!flag && ws == '-');
    }

    public static String parseAvatar(String xmlStr) throws XmlPullParserException, IOException {
        String location = "";
        // The string is turned into bytes with the platform default charset, while the parser is
        // told to read them as UTF-8.
        InputStream inStream = new ByteArrayInputStream(xmlStr.getBytes());
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(inStream, "utf-8");
        int eventType = xmlPullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // At each start tag named Location the parser moves one event forward and
                    // takes that event's text. A later Location overwrites an earlier one, and ""
                    // is returned when the document has none.
                    if (xmlPullParser.getName().equals("Location")) {
                        eventType = xmlPullParser.next();
                        location = xmlPullParser.getText();
                    }
                    break;
                default:
                    break;
            }
            eventType = xmlPullParser.next();
        }
        return location;
    }

    public static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static String getOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getExternalDir(Context context, String cacheDir) {
        // Removes every "com." in the package name, not only a leading one, and turns dots into
        // slashes. Package com.example.app with cacheDir "cache" gives <external
        // storage>/example/app/cache/.
        String pkgName = context.getPackageName().replaceAll("com\\.", "").replaceAll("\\.", "/");
        return Environment.getExternalStorageDirectory() + "/" + pkgName + "/" + cacheDir + "/";
    }
}
