package com.lanvifen.http;

import android.text.TextUtils;

import com.lidroid.xutils.a_2;
import com.lidroid.xutils.b.b;
import com.lidroid.xutils.c.a.d;
import com.lidroid.xutils.c.b.b_2;
import com.lidroid.xutils.c.c;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

/**
 * 上传文件的抽象功能
 *
 */

public class EKUploader {

	private int mRetry;
	private a_2 mHttpUtils;
	private NetworkRequest.NetworkCallBack mCb;

	public EKUploader(a_2 hu, NetworkRequest.NetworkCallBack cb) {
		mHttpUtils = hu;
		mCb = cb;
		mRetry = 0;
	}

	public void upload(final String url, Map<String, String> params, final String key, final String file, final int where) {
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(file)) {
			throw new IllegalArgumentException("check your Params file key or file path!");
		}
		if (!FileUtils.isFileExists(file)) {
			if (mCb != null) {
				mCb.onFailure(null, url, "文件不存在",
						where, 0L);
			}
			return;
		}
		final c requestParams = new c();
		if (params != null) { // 传输格式为FormatData
			Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> e = iterator.next();
				requestParams.c(e.getKey(), e.getValue());
			}
		}
		requestParams.a(key, new File(file));
		send(url, requestParams, where);
	}

	private void send(final String url, final c params, final int where) {
		final long start = System.currentTimeMillis();
		mHttpUtils.a(b_2.a_2.POST, url, params, new d<String>() {
			@Override
			public void onSuccess(com.lidroid.xutils.c.d<String> responseInfo) {
				if (mCb != null){
					mCb.onSuccess(getRequestUrl(), responseInfo.a, where, System.currentTimeMillis() - start);
				}
			}

			@Override
			public void onFailure(b error, String msg) {
				if (mRetry < 3) {
					send(url, params, where);
					mRetry++;
				} else {
					if (mCb != null) {
						mCb.onFailure(error, getRequestUrl(), msg, where, System.currentTimeMillis() - start);
					}
				}
			}

			@Override
			public void onStart() {
				if (mCb != null) {
					mCb.onStart(where);
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (mCb != null) {
					mCb.onLoading(current * 100F / total, where);
				}
			}
		});
	}
}
