/*
 * Collects device facts as plain values: CPU description and total memory from /proc files, brand,
 * model and OS version from Build, and device ID, active network type and screen size from system
 * services. The methods are static and independent of one another. Several of them catch errors
 * and return a fallback such as an empty string or "unknown".
 */
package com.lanvifen.ekwplugins.sysinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class DeviceInfo {
   //读取 /proc/cpuinfo 第一行，拼接第3个字段起的内容
    public static String getCpuInfo() {
        // Example: a first line "Processor : ARMv7 rev 1" splits on whitespace into five fields,
        // and joining from index 2 gives "ARMv7 rev 1 " with a trailing space. On IOException the
        // empty string is returned.
        String cpuInfo = "";
        String[] fields;
        try {
            FileReader fileReader = new FileReader("/proc/cpuinfo");
            BufferedReader reader = new BufferedReader(fileReader, 8192);
            fields = reader.readLine().split("\\s+");
            for (int i = 2; i < fields.length; i++) {
                cpuInfo = cpuInfo + fields[i] + " ";
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cpuInfo;
    }

    /** 获取手机品牌 */
    public static String getBrand() {
        return Build.BRAND;
    }

    /** 获取手机型号 */
    public static String getModel() {
        return Build.MODEL;
    }

    /** IMEI */
    @SuppressLint("MissingPermission")
    public static String getDeviceId2(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception, such as the SecurityException thrown without phone-state permission,
            // becomes "unknown".
            return tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
            return "unknown";
        }
    }
    /**
     * 从/proc/meminfo读取总内存接口
     */
    public static long getTotalMemory() {
        String memInfoPath = "/proc/meminfo";
        String memTotal="";
        try {
            FileReader fr = new FileReader(memInfoPath);
            BufferedReader reader = new BufferedReader(fr, 8192);
            // Only the first line is read; its part after the colon, such as "3809812 kB", goes to
            // parseMemKb, which returns the kilobyte count 3809812.
            memTotal=reader.readLine();

            String[] fields  = memTotal.split(":");
            memTotal = fields[1].trim();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return parseMemKb(memTotal);
    }

    /**
     * 获取网络类型
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // With no active network, or one that is not connected or not available, control falls
            // through to return "0".
            if (info != null && info.isConnected() && info.isAvailable()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    return "WIFI";
                }
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    int subType = info.getSubtype();
                    switch (subType) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            // Each label ends with the numeric subtype after a space, so the
                            // caller gets both the generation label and the raw TelephonyManager
                            // value.
                            return "联通/移动2G " + subType;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        // HSDPA, HSUPA, HSPA and HSPA+ are reported as 3G too.
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            return "联通3G " + subType;
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            return "电信2G " + subType;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            return "电信3G " + subType;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return "联通/移动4G " + subType;
                        default:
                            return "Mobile Network: " + subType;
                    }
                }
                // A connection that is neither Wi-Fi nor mobile yields "network " followed by the
                // raw type number.
                return "network " + info.getType();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions are reported in the returned string instead of being thrown.
            return "network " + e.toString();
        }
        return "0";
    }

    /** 返回手机的操作系统版本  VERSION.RELEASE */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 返回手机的屏幕尺寸
     */
    public static int[] getScreenSize(Context context) {
        if (context == null) {
            // Without a context a fixed 1080 by 1920 pair is returned instead of querying the
            // window manager; index 0 is width and index 1 is height in both cases.
            return new int[]{1080, 1920};
        }

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        return new int[]{width, height};
    }

    /**
     * Finds the unit by trying "kB", then "kb", then "KB"; m-- steps back over the single space
     * before it, and the digits before that are parsed. For "3809812 kB" the unit is at 8, m
     * becomes 7, and substring(0, 7) is "3809812".
     */
    private static long parseMemKb(String aMemStr) {
        int m = aMemStr.indexOf("kB");
        if (m < 0) {
            m = aMemStr.indexOf("kb");
        }
        if (m < 0) {
            m = aMemStr.indexOf("KB");
        }
        m--;
        String memStr = aMemStr.substring(0, m).trim();
        return Long.parseLong(memStr);
    }

}
