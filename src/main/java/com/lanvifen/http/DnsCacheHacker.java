/*
 * Builds IPv4 addresses from dotted strings and puts them into InetAddress's private address cache
 * by reflection, so that later lookups of the given host name return those addresses. Two
 * signatures of the cache's put method are tried: first put(String, int, InetAddress[]), then
 * put(String, InetAddress[]) if the first does not exist. The reflection exceptions in the catch
 * list are printed and swallowed, so in those cases nothing is cached and the call still returns
 * normally.
 */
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

			// Throws NoSuchFieldException when this runtime's InetAddress has no field by this
			// name; the outer catch then prints it and nothing is cached.
			Field addressCacheField = InetAddress.class.getDeclaredField("addressCache");
			addressCacheField.setAccessible(true);
			Object addressCache = addressCacheField.get(InetAddress.class);
			Class cacheClass = addressCache.getClass();
			try {
				// If this three-argument signature is absent, the NoSuchMethodException falls
				// through to the two-argument form below.
				Method putMethod = cacheClass.getDeclaredMethod("put", String.class, int.class, InetAddress[].class);
				putMethod.setAccessible(true);
				ArrayList<InetAddress> inets = new ArrayList<InetAddress>(ips.length);
				for (String ip : ips) {
					// Each ip needs at least four dot-separated numeric parts; fewer parts throw
					// ArrayIndexOutOfBoundsException and a non-number throws
					// NumberFormatException, and neither is caught here; any parts after the
					// fourth are ignored.
					String[] octets = ip.split("\\.");
					byte[] address = new byte[4];
					for (int i = 0; i < 4; i++) {
						// Masking keeps only the low eight bits before the cast, so "255" becomes
						// byte -1 and "300" becomes 44.
						int btInt = Integer.parseInt(octets[i]) & 0xff;
						byte bt = (byte) btInt;
						address[i] = bt;
					}
					// A four-byte array gives an IPv4 address without any name lookup.
					InetAddress inet = InetAddress.getByAddress(address);
					inets.add(inet);
				}
				InetAddress[] inetsArr = inets.toArray(new InetAddress[inets.size()]);
				// The int argument is passed as 0.
				putMethod.invoke(addressCache, host, 0, inetsArr);
			} catch (NoSuchMethodException e) {
				// Fallback signature; the address list is built the same way as above.
				Method putMethod = cacheClass.getDeclaredMethod("put", String.class, InetAddress[].class);
				putMethod.setAccessible(true);
				ArrayList<InetAddress> inets = new ArrayList<InetAddress>(ips.length);
				for (String ip : ips) {
					String[] octets = ip.split("\\.");
					byte[] address = new byte[4];
					for (int i = 0; i < 4; i++) {
						int btInt = Integer.parseInt(octets[i]) & 0xff;
						byte bt = (byte) btInt;
						address[i] = bt;
					}
					InetAddress inet = InetAddress.getByAddress(address);
					inets.add(inet);
				}
				InetAddress[] inetsArr = inets.toArray(new InetAddress[inets.size()]);
				putMethod.invoke(addressCache, host, inetsArr);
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
