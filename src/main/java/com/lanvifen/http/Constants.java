/*
 * Shared constants for this package: a retry count, an expiration value stored as a string, and a
 * text constant.
 */
package com.lanvifen.http;

public class Constants {
	public static final int UPLOAD_RETRY_COUNT = 3;

	public static final String OSS_EXPIRATION_TIME = "300";

	public static final String FILE_NOT_EXISTS = "\u6587\u4ef6\u4e0d\u5b58\u5728";
}
