/*
 * Builds random strings from digit, letter or mixed alphabets with SecureRandom, and assembles
 * them into a key that starts with an expiration value in seconds followed by a checked random
 * body. generatingSHK first validates the seconds through expirationTimeValue, then calls
 * randomChar, which picks an alphabet by type and delegates to getRandomChar. charToAscii supplies
 * the character codes for the one checked position.
 */
package com.lanvifen.http.okgoclient.utils;

import java.security.SecureRandom;

public class CharUtils {
    private static final SecureRandom RANDOM = new SecureRandom();
    //纯数字
    private static String ORIGINAL_NUM = "0123456789";
    //纯英文
    private static String ORIGINAL_CHAR = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    //数字和英文
    private static String ORIGINAL_NUM_AND_CHAR = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    //用于该方法参数判断；
    private static int RANDOM_NUM = 1;//纯数字
    private static int RANDOM_CHAR = 2;//纯英文
    private static int RANDOM_NUM_AND_CHAR = 3;//既有数字又有英文

    /**
     * Returns an empty string when the expiration value is rejected. Otherwise the result is the
     * value plus 26 characters: 6 letters, 1 digit, 6 letters, 1 checked letter and 12 letters or
     * digits, so "60" gives "60s" and 29 characters in all.
     */
    public static String generatingSHK(String expirationTime){
        StringBuilder sb = new StringBuilder();
        String expirationTimeValue = expirationTimeValue(expirationTime);
        if (expirationTimeValue != null && expirationTimeValue.length() > 0){
            sb.append(expirationTimeValue).append(randomChar(RANDOM_CHAR,6));//6位
            String randomOneNum = randomChar(RANDOM_NUM,1);//1位
            sb.append(randomOneNum).append(randomChar(RANDOM_CHAR,6));//6
            byte bytenum = charToAscii(randomOneNum.charAt(0));//字符转ASCII码
            String tempEnd; //规则：最后一个字符差值%10=0
            while ((charToAscii((tempEnd = randomChar(RANDOM_CHAR, 1)).charAt(0)) - bytenum) % 10 != 0);
            sb.append(tempEnd).append(randomChar(RANDOM_NUM_AND_CHAR, 12));//12
        }
        return sb.toString();
    }

    /**
     * 获取带s的过期时间
     * @param str 过期时间秒数
     * @return 返回过期时间规则
     */
    public static String expirationTimeValue(String str){
        // Null and values longer than four characters are rejected, so at most four digits reach
        // the range check below.
        if ((str == null || str.length() < 0) || str.length() > 4) {
            System.out.println("=错误的过期时间位数大或者串空字符串=");
            return "";
        }

        StringBuilder timeValue = new StringBuilder();
        // Only a plain decimal without leading zeros passes, e.g. "60" but not "060", "-5" or
        // "1.5"; anything else falls through and returns an empty string.
        if (str.matches("^(0|[1-9][0-9]*)$")){
            // Four digits can reach 9999, so values above 3600 are also rejected.
            if (Integer.parseInt(str) > 3600){
                return "";
            }
            timeValue.append(str).append("s");
        }
        return timeValue.toString();
    }

    /**
     * Returns the first 16 characters, or an empty string for null or shorter input rather than a
     * padded value.
     */
    public static String getChar16(String content){
        if (content == null || content.length() < 16) {
            return "";
        }
        return content.substring(0, 16);
    }

    /**
     * Appends length characters, each drawn uniformly from originalStr, and returns the whole
     * buffer including anything it already held; a length of zero or less appends nothing.
     */
    public static String getRandomChar(StringBuilder buff, String originalStr, int length){
        for (int i = 0; i < length; i++) {
            buff.append(originalStr.charAt(RANDOM.nextInt(originalStr.length())));
        }
        return buff.toString();
    }

    /**
     * Type 1 draws digits, 2 letters, 3 letters and digits; any other type returns an empty
     * string.
     */
    public static String randomChar(int type, int length){
        StringBuilder buff = new StringBuilder();
        if (type == RANDOM_NUM) {
            return getRandomChar(buff, ORIGINAL_NUM, length);
        } else if (type == RANDOM_CHAR) {
            return getRandomChar(buff, ORIGINAL_CHAR, length);
        } else if (type == RANDOM_NUM_AND_CHAR) {
            return getRandomChar(buff, ORIGINAL_NUM_AND_CHAR, length);
        } else {
            return "";
        }
    }

    //将字符转化为byte类型的ascii码值
    public static byte charToAscii(char c) {
        // The narrowing cast keeps only the low 8 bits, which equal the character code for the
        // ASCII digits and letters drawn in this class.
        byte b = (byte) c;
        return b;
    }
}
