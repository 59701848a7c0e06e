/*
 * Checks how BatteryBroadcastReceiver turns battery intents into BatteryState.latest, a static
 * value reset before each test. One test delivers through a real registration on the main looper.
 * The other calls onReceive directly with USB, wireless and dock plug types, a different action,
 * and null.
 */
package com.sy.check.plugin.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.BatteryManager;

import com.android.internal.BatteryState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryBroadcastReceiverTest {

    private final BatteryBroadcastReceiver receiver = new BatteryBroadcastReceiver();

    @Before
    public void reset() {
        BatteryState.latest = null;
    }

    private static Intent battery(int plugged) {
        // Only the plug type is set, and the receiver reads its charge type from this extra.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
    }

    @Test
    public void batteryIntentPublishesChargeType() {
        RuntimeEnvironment.getApplication().registerReceiver(receiver,
                new android.content.IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        RuntimeEnvironment.getApplication().sendBroadcast(battery(BatteryManager.BATTERY_PLUGGED_USB));
        // The broadcast is delivered on the main looper, so the looper must be idled before latest
        // is read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, BatteryState.latest.chargeType);
    }

    @Test
    public void plugTypesMapAndOtherIntentsAreIgnored() {
        receiver.onReceive(RuntimeEnvironment.getApplication(), battery(BatteryManager.BATTERY_PLUGGED_WIRELESS));
        assertEquals(4, BatteryState.latest.chargeType);
        receiver.onReceive(RuntimeEnvironment.getApplication(), battery(BatteryManager.BATTERY_PLUGGED_DOCK));
        // Each call overwrites latest, so only the most recent plug type is kept.
        assertEquals(0, BatteryState.latest.chargeType);

        BatteryState.latest = null;
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_POWER_CONNECTED));
        receiver.onReceive(RuntimeEnvironment.getApplication(), null);
        // Neither a non-battery action nor a null intent writes latest, so it stays null.
        assertNull(BatteryState.latest);
    }
}
