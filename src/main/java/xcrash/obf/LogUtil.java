package xcrash.obf;

import android.util.Log;

/** Crash-module logging; debug lines are written only while debug is on. */
public class LogUtil {

    private static volatile boolean debug = false;

    public static boolean isDebug() {
        return debug;
    }

    public static void d(String tag, String msg) {
        if (debug) Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (debug) Log.d(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
