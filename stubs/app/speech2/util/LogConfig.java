// Stand-in for the SingSound SDK's error-log settings (vendor SDK, not served): write() appends to <dir>/<file>.txt
// and/or logcat as set by setOutput(logcat, file).
package app.speech2.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogConfig {
    private static String tag = "LogConfig";
    private static String fileName = "log";
    private static String logDir;
    private static boolean toLogcat;
    private static boolean toFile;

    public static void setTag(String t) { tag = t; }

    public static void setFileName(String name) { fileName = name; }

    public static void setOutput(boolean logcat, boolean file) {
        toLogcat = logcat;
        toFile = file;
    }

    public static void setLogDir(String dir) { logDir = dir; }

    public static synchronized void write(String t, String msg) {
        if (toLogcat) Log.e(tag, t + ": " + msg);
        if (toFile && logDir != null) {
            try (FileWriter w = new FileWriter(new File(logDir, fileName + ".txt"), true)) {
                w.write(System.currentTimeMillis() + " " + t + ": " + msg + "\n");
            } catch (IOException ignored) {
            }
        }
    }
}
