/*
 * Derives a short file name from a URL and checks whether a file of that name exists in the sound
 * directory.
 */
package com.lanvifen.wisdomclassstu.homework.parse;

import com.lanvifen.wisdomclassstu.constants.AppDirs;

import java.io.File;

public class FileUtils2
{
    public static String getShortFileName(String fileUrl)
    {
        if ("".equals(fileUrl) || fileUrl == null)
        {
            return "";
        }
        int queryStart = -1;
        queryStart = fileUrl.indexOf("?");
        // A "?" at index 0 is kept, because only a positive index strips the query.
        if (queryStart > 0)
        {
            fileUrl = fileUrl.substring(0, queryStart);
        }
        String shortFileName = "";
        String[] split = fileUrl.split("/");
        int fileNameStartIndex = -1;
        if (split.length > 1)
        {
            fileNameStartIndex = split.length - 1;
        }
        else
        {
            // With no "/", the whole string, minus any query, is the name.
            return fileUrl;
        }
        shortFileName = split[fileNameStartIndex];
        // A last segment of three characters or fewer gets the parent segment prepended, so
        // ".../audio/ab" gives "audio_ab".
        if (shortFileName == null || shortFileName.length() <= 3)
        {
            shortFileName = split[fileNameStartIndex - 1] + "_" + split[fileNameStartIndex];
        }
        // 文件名过长时只保留末尾 256 个字符
        int nameLength = shortFileName.length();
        return nameLength > 256 ? shortFileName.substring(nameLength - 256) : shortFileName;
    }

    public static boolean fileExists(String fileUrl)
    {
        File f = new File(fileUrl);
        return f.exists();
    }

    public static boolean isCachedFileExists(String fileName)
    {
        // The directory and the name are joined directly, with no separator added.
        return fileExists(AppDirs.soundDir + fileName);
    }
}
