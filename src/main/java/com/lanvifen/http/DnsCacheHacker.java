package com.lanvifen.http;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * 通过反射把指定的IP写入InetAddress的dns缓存
 */

public class DnsCacheHacker {

	@SuppressWarnings("unchecked")
	public static void customizedDns(final String host, final String[] ips) {
		try {

			Field acf = InetAddress.class.getDeclaredField("addressCache");
			acf.setAccessible(true);
			Object addressCache = acf.get(InetAddress.class);
			Class cacheClass = addressCache.getClass();
			try {
				Method putm = cacheClass.getDeclaredMethod("put", String.class, int.class, InetAddress[].class);
				putm.setAccessible(true);
				ArrayList<InetAddress> inets = new ArrayList<InetAddress>(ips.length);
				for (String ip : ips) {
					String[] ipt = ip.split("\\.");
					byte[] btIp = new byte[4];
					for (int i = 0; i < 4; i++) {
						int btInt = Integer.parseInt(ipt[i]) & 0xff;
						byte bt = (byte) btInt;
						btIp[i] = bt;
					}
					InetAddress inet = InetAddress.getByAddress(btIp);
					inets.add(inet);
				}
				InetAddress[] inetsArr = inets.toArray(new InetAddress[inets.size()]);
				putm.invoke(addressCache, host, 0, inetsArr);
			} catch (NoSuchMethodException e) {
				Method putm = cacheClass.getDeclaredMethod("put", String.class, InetAddress[].class);
				putm.setAccessible(true);
				ArrayList<InetAddress> inets = new ArrayList<InetAddress>(ips.length);
				for (String ip : ips) {
					String[] ipt = ip.split("\\.");
					byte[] btIp = new byte[4];
					for (int i = 0; i < 4; i++) {
						int btInt = Integer.parseInt(ipt[i]) & 0xff;
						byte bt = (byte) btInt;
						btIp[i] = bt;
					}
					InetAddress inet = InetAddress.getByAddress(btIp);
					inets.add(inet);
				}
				InetAddress[] inetsArr = inets.toArray(new InetAddress[inets.size()]);
				putm.invoke(addressCache, host, inetsArr);
			}

		} catch (final NoSuchFieldException e) {
			e.printStackTrace();
		} catch (final UnknownHostException e) {
			e.printStackTrace();
		} catch (final InvocationTargetException e) {
			e.printStackTrace();
		} catch (final IllegalAccessException e) {
			e.printStackTrace();
		} catch (final NoSuchMethodException e) {
			e.printStackTrace();
		} catch (final IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
}
