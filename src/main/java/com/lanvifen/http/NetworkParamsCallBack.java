package com.lanvifen.http;

import com.lidroid.xutils.exception.HttpException;

import java.util.Map;

public abstract class NetworkParamsCallBack implements NetworkRequest.NetworkCallBack {

	public abstract void onSuccess(String where, String route, int badge, long timeSpent, Map<String, String> params);

	public abstract void onFailure(HttpException e, String s, String where, int msg, long s1, Map<String, String> params);

	@Override
	public final void onSuccess(String where, String route, int badge, long timeSpent) {}

	@Override
	public final void onFailure(HttpException e, String s, String where, int msg, long s1) {}
}
