/*
 * One shared instance offers checks for USB charging, a hooking framework on the current stack,
 * listed substrings in this process's memory maps, and an attached debugger; none of them keep
 * state.
 */
package com.fendavel.tools.utils.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.FileReader;

public class SecurityCheckUtil {
    private static final SecurityCheckUtil INSTANCE = new SecurityCheckUtil();
    public static SecurityCheckUtil getSingleInstance() { return INSTANCE; }

    public String checkIsUsbCharging(Context context) {
        Intent i = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Answers "true" or "false" as text; no sticky battery intent, or a missing plugged extra
        // read as -1, gives "false".
        return String.valueOf(i != null && i.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_USB);
    }
    public boolean isXposedExistByThrow() {
        // The exception is thrown only to capture the current thread's frames for the class-name
        // check.
        try { throw new Exception(); } catch (Exception e) {
            for (StackTraceElement el : e.getStackTrace()) if (el.getClassName().contains("de.robv.android.xposed")) return true;
            return false;
        }
    }
    /** Frida traces in this process's maps. */
    public boolean checkRunningProcesses(Context context) {
        String line;
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/self/maps"))) {
            while ((line = r.readLine()) != null) if (line.contains("frida") || line.contains("gum-js")) return true;
        } catch (Throwable ignored) { }
        // Read errors are swallowed, so an unreadable maps file reads as no match.
        return false;
    }
    public boolean checkIsDebuggerConnected() { return Debug.isDebuggerConnected(); }
}
