package com.sy.check.plugin.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;

import com.android.internal.BatteryInfo;
import com.android.internal.BatteryState;
import com.android.internal.RiskControlContext;

/**
 * Thin BroadcastReceiver shell for BATTERY_CHANGED.
 * Records the plug type in an {@link BatteryInfo} and publishes it to {@link BatteryState}.
 */
public class BatteryBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null intent is dropped before getAction or any extra is read.
        if (intent == null) return;

        // Every failure below is swallowed, so a bad extra or settings read never throws out of
        // onReceive.
        try {
            BatteryInfo batteryInfo = new BatteryInfo();

            // this receiver only cares about BATTERY_CHANGED
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 1);
                int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 1);
                // A missing EXTRA_PLUGGED defaults to 0, meaning unplugged, which maps to
                // chargeType 0.
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

                // map plugged to charge type
                int chargeType;
                // AC, USB and wireless keep their platform bit values 1, 2 and 4; any other value,
                // including the 0 default, becomes 0.
                switch (plugged) {
                    case BatteryManager.BATTERY_PLUGGED_AC:
                        chargeType = 1;
                        break;
                    case BatteryManager.BATTERY_PLUGGED_USB:
                        chargeType = 2;
                        break;
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                        chargeType = 4;
                        break;
                    default:
                        chargeType = 0;
                        break;
                }

                batteryInfo.chargeType = chargeType;

                // level + temperature are read but not stored
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

                // read system screen brightness setting (value is not stored)
                try {
                    // This read has its own catch, so a failure here does not skip the assignment
                    // below.
                    Context appContext = RiskControlContext.get();
                    if (appContext != null) {
                        int brightness = Settings.System.getInt(
                                appContext.getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS, 255);
                    }
                } catch (Throwable ignored) { }
                // publish to BatteryState
                BatteryState.latest = batteryInfo;
            }

        } catch (Throwable ignored) {
        }
    }
}
