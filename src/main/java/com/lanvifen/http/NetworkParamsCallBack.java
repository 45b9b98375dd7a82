/*
 * NetworkCallBack variant for callers that want the request's params map back: its four-argument
 * onSuccess and onFailure are final no-ops, and sendConnection detects this type and calls the
 * six-argument overloads instead.
 */
package com.lanvifen.http;

import com.lidroid.xutils.exception.HttpException;

import java.util.Map;

public abstract class NetworkParamsCallBack implements NetworkRequest.NetworkCallBack {

	public abstract void onSuccess(String where, String response, int route, long duration, Map<String, String> params);

	public abstract void onFailure(HttpException e, String where, String error, int route, long duration, Map<String, String> params);

	@Override
	public final void onSuccess(String where, String response, int route, long duration) {}

	@Override
	public final void onFailure(HttpException e, String where, String error, int route, long duration) {}
}
