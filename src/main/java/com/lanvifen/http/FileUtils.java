/*
 * Static helpers for file paths: existence check, delete, rename, extension extraction, and
 * building a local save path from a URL. getSavedPath joins a directory with the name from
 * getFileNameFromUrl, which drops the query, takes the last path segment, prefixes the parent
 * segment to short names, and keeps at most the last 64 characters.
 */
package com.lanvifen.http;

import java.io.File;

public class FileUtils {
	/**
	 * Cap on names from getFileNameFromUrl; longer names keep their tail, so the extension is
	 * kept.
	 */
	private static final int MAX_FILE_NAME = 64;

	/**
	 * 删除文件
	 *
	 * @param filePath
	 */
	public static boolean deleteFile(String filePath) {
		if (filePath == null) {
			return false;
		}

		File file = new File(filePath);
		if (file.exists()) {
			return file.delete();
		}

		// A path that is already absent counts as deleted; false comes only from a null path or a
		// failed delete.
		return true;
	}

	/**
	 * 判断文件是否存在
	 *
	 * @param strFile 文件路径
	 * @return 存在返回true, 否则返回false
	 */
	public static boolean isFileExists(String strFile) {
		if (strFile == null || strFile.isEmpty()) {
			return false;
		}
		try {
			File f = new File(strFile);
			if (!f.exists()) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * 获取文件的后缀名
	 *
	 * @param filename
	 * @return 不存在返回 "", 否则返回文件后缀名
	 */
	public static String getFileSuffix(String filename) {
		if (filename != null && filename.length() > 0) {
			int dot = filename.lastIndexOf('.');
			// No dot, or a dot in the last position as in "name.", gives ""; "a.tar.gz" gives
			// "gz".
			if (dot > -1 && dot < (filename.length() - 1)) {
				return filename.substring(dot + 1);
			}
		}
		return "";
	}

	/**
	 * 重命名文件
	 * @param oldPath
	 * @param newPath
	 * @return
	 */
	public static boolean rename(String oldPath, String newPath) {
		File oldfile = new File(oldPath);
		File newfile = new File(newPath);
		// 源文件不存在或不是文件时不执行重命名操作
		if (oldfile.exists() && oldfile.isFile()) {
            return oldfile.renameTo(newfile);
		}
		return false;
	}

	/**
	 * 获取本地存储的文件路径
	 * @param localPath
	 * @param url
	 * @return
	 */
	public static String getSavedPath(String localPath, String url){
		if (localPath == null){
			localPath = "/sdcard/";
		}
		// localPath must not be empty, because charAt(-1) would throw.
		if(localPath.charAt(localPath.length()-1) != '/') {
			localPath = localPath + "/";
		}
		return localPath + getFileNameFromUrl(url);
	}

	public static String getFileNameFromUrl(String urlStr) {
		if("".equals(urlStr) || urlStr == null) {//处理传参为空的情况
			return "";
		}
		String segments[];
		String fileName;
		int queryStart = urlStr.indexOf("?");//先把？以后多余字符串截取掉，防止非法：ab?cd/3.txt的情况
		// The test is > 0, so a '?' at index 0 is not stripped.
		if(queryStart > 0) {
			urlStr = urlStr.substring(0, queryStart);
		}
		segments = urlStr.split("/");
		int len = segments.length;
		if(len <= 1) {//处理像“src.abc”、没有文件的异常情况
			return urlStr;
		} else {//处理正常的情况
			fileName = segments[len - 1];
			if(fileName == null || fileName.length() <= 3) { //拼接上文件夹的名字
				fileName = segments[len - 2] + "_" + fileName;
			}

			int size = fileName.length();
			if (size > MAX_FILE_NAME){
				// A 70-character name keeps its last 64 characters, from index 6.
				return fileName.substring(size - MAX_FILE_NAME);
			}

		}

		return fileName;
	}
}
