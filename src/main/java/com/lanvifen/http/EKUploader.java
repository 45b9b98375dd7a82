/*
 * Sends one file plus optional string form fields as a multipart POST through the given HttpUtils,
 * passing start, progress, success and failure to a NetworkCallBack with the route tag and the
 * elapsed milliseconds. If the file does not exist, onFailure is called and nothing is sent.
 * Failed sends are retried with the same params until the instance's retry counter reaches 3.
 */
package com.lanvifen.http;

import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

/**
 * 上传文件的抽象功能
 *
 */

public class EKUploader {

	/**
	 * Counted over the whole life of this instance and never reset, so a reused uploader has fewer
	 * retries left.
	 */
	private int mRetry;
	private HttpUtils mHttpUtils;
	private NetworkRequest.NetworkCallBack mCb;

	public EKUploader(HttpUtils httpUtils, NetworkRequest.NetworkCallBack cb) {
		mHttpUtils = httpUtils;
		mCb = cb;
		mRetry = 0;
	}

	public void upload(final String url, Map<String, String> params, final String key, final String file, final int route) {
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(file)) {
			// A blank key or path is a caller error and throws, unlike a missing file, which goes
			// to the callback.
			throw new IllegalArgumentException("check your Params file key or file path!");
		}
		if (!FileUtils.isFileExists(file)) {
			if (mCb != null) {
				mCb.onFailure(null, url, "文件不存在",
						route, 0L);
			}
			return;
		}
		final RequestParams requestParams = new RequestParams();
		if (params != null) { // 传输格式为FormatData
			Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> e = iterator.next();
				requestParams.addBodyParameter(e.getKey(), e.getValue());
			}
		}
		requestParams.addBodyParameter(key, new File(file));
		send(url, requestParams, route);
	}

	private void send(final String url, final RequestParams params, final int route) {
		final long start = System.currentTimeMillis();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
				if (mCb != null){
					mCb.onSuccess(getRequestUrl(), responseInfo.result, route, System.currentTimeMillis() - start);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Each retry is a fresh send with its own start time, so the duration in the final
				// onFailure covers only the last attempt. With mRetry starting at 0 there are
				// three retries after the first attempt, four sends in all; onStart fires for each
				// send.
				if (mRetry < 3) {
					send(url, params, route);
					mRetry++;
				} else {
					if (mCb != null) {
						mCb.onFailure(error, getRequestUrl(), msg, route, System.currentTimeMillis() - start);
					}
				}
			}

			@Override
			public void onStart() {
				if (mCb != null) {
					mCb.onStart(route);
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (mCb != null) {
					// Progress is sent as a percentage, for example 512 of 2048 bytes gives 25.0.
					mCb.onLoading(current * 100F / total, route);
				}
			}
		});
	}
}
