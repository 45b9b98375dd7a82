package com.lanvifen.wisdomclassstu.homework.parse;

/** The file-name helpers are FileUtils2's; getFileNameFromUrl is its getShortFileName. */
public class FileUtil extends FileUtils2 {

    public static String getFileNameFromUrl(String url) {
        return getShortFileName(url);
    }
}
