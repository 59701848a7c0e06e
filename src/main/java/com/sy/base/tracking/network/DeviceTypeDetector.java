package com.sy.base.tracking.network;

import android.content.Context;
import android.content.res.Configuration;

import com.fendavel.tools.utils.util.EmulatorUtils;

/** Tells an emulator, a tablet and a phone apart for the device_type field. */
public class DeviceTypeDetector {

    public static boolean isEmulator(Context context) {
        return EmulatorUtils.isEmulator(context);
    }

    /** A large or xlarge screen layout counts as a tablet. */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** A smallest screen width of 600dp or more is the tablet profile. */
    public static boolean matchesTabletProfile(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
