/*
 * Robolectric tests of the device checks behind the device-id request map: emulator detection,
 * emulator brand, and the hook and root flags. Each test builds a fresh activity and gives it to
 * the SDK first, because the checks and the map read from that context. The tests shape the
 * environment through Robolectric shadows, system properties and reflection, then compare the
 * checks' results with the string values the map carries.
 */
package com.fendavel.tools.utils.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.hardware.SensorManager;

import com.fendavel.tools.deviceStr.HttpMap;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.utils.PermissionControlUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentChecksTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TaldaLiaSDK.getInstance().setContext(activity);
    }

    /**
     * Builds the map from an empty parameter map, so the entries the tests check come from the
     * device checks.
     */
    private Map<String, String> deviceIdMap() {
        return HttpMap.getInstance().createDeviceIdMap(activity, new HashMap<String, Object>());
    }

    @Test
    public void robolectricDeviceIsReportedAsEmulatorWithItsBrandButNotHooked() {
        // No sensors, camera, flash, Bluetooth or shell here: the score passes 3.
        assertTrue(EmulatorUtils.isEmulator(activity));
        // A null context is reported as not an emulator.
        assertFalse(EmulatorUtils.isEmulator(null));

        Map<String, String> map = deviceIdMap();
        assertTrue(map.containsKey("simulator_brand"));
        assertTrue(map.containsKey("multi_simulator_id"));
        // Map values are strings, so the flags appear as "true" or "false".
        assertEquals("false", map.get("isHook"));
        assertEquals(String.valueOf(FindHook.isHook(activity)), map.get("isHook"));
    }

    @Test
    public void realPhoneIsNotAnEmulatorWhenPermissionIsClosed() throws Exception {
        // These are values a phone would report; together with the features, sensors and store
        // package below, they bring the result to not an emulator.
        ShadowSystemProperties.override("ro.board.platform", "kona");
        ShadowSystemProperties.override("gsm.version.baseband", "MPSS.HI.4.0");
        for (String feature : new String[]{"camera.flash", "camera.any", "bluetooth"}) {
            shadowOf(activity.getPackageManager()).setSystemFeature("android.hardware." + feature, true);
        }
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        for (int type = 1; type <= 19; type++) { // light is 5, step detector 18, step counter 19
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(store);
        // The static package string is emptied here, and in the brand test, before package-based
        // checks are asserted.
        PackageInfoUtils.packageInfos = "";
        assertFalse(EmulatorUtils.isEmulator(activity));

        // The private static flag is set through reflection; the result must stay not-an-emulator
        // while it is true.
        Field closed = PermissionControlUtils.class.getDeclaredField("sClosePermission");
        closed.setAccessible(true);
        closed.set(null, true);
        try {
            assertFalse(EmulatorUtils.isEmulator(activity));
        } finally {
            // Reset to null in finally so the flag does not carry into later tests, even when the
            // assertion fails.
            closed.set(null, null);
        }
    }

    @Test
    public void rootFollowsTestKeysTag() {
        // The tag "test-keys" makes checkRoot true and the map's isRoot "true"; "release-keys"
        // below turns both to false.
        ShadowBuild.setTags("test-keys");
        assertTrue(CheckSystemRoot.checkRoot(activity));
        assertEquals("true", deviceIdMap().get("isRoot"));

        ShadowBuild.setTags("release-keys");
        assertFalse(CheckSystemRoot.checkRoot(activity));
        assertEquals("false", deviceIdMap().get("isRoot"));
    }

    @Test
    public void simulatorBrandComesFromAnInstalledEmulatorPackage() {
        // With no emulator package installed, the brand is the empty string.
        PackageInfoUtils.packageInfos = "";
        assertEquals("", EmulatorUtils.getSimulatorName(activity));

        PackageInfo store = new PackageInfo();
        store.packageName = "com.microvirt.guide";
        shadowOf(activity.getPackageManager()).installPackage(store);
        // Installing that one package is enough to turn the name into the brand string the utility
        // maps it to.
        assertEquals("逍遥", EmulatorUtils.getSimulatorName(activity));
    }
}
