package com.fendavel.tools.utils.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.fendavel.tools.deviceStr.HttpMap;
import com.taldalia.sdk.TaldaLiaSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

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

    private Map<String, String> deviceIdMap() {
        return HttpMap.getInstance().createDeviceIdMap(activity, new HashMap<String, Object>());
    }

    @Test
    public void robolectricDeviceIsReportedAsEmulatorWithItsBrandButNotHooked() {
        // No sensors, camera, flash, Bluetooth or shell here: the score passes 3.
        assertTrue(EmulatorUtils.isEmulator(activity));
        assertFalse(EmulatorUtils.isEmulator(null));

        Map<String, String> map = deviceIdMap();
        assertTrue(map.containsKey("simulator_brand"));
        assertTrue(map.containsKey("multi_simulator_id"));
        assertEquals("false", map.get("isHook"));
        assertEquals(String.valueOf(FinidHook.isHook(activity)), map.get("isHook"));
    }

    @Test
    public void rootFollowsTestKeysTag() {
        ShadowBuild.setTags("test-keys");
        assertTrue(CheckSystemRoot.checkRoot(activity));
        assertEquals("true", deviceIdMap().get("isRoot"));

        ShadowBuild.setTags("release-keys");
        assertFalse(CheckSystemRoot.checkRoot(activity));
        assertEquals("false", deviceIdMap().get("isRoot"));
    }

    @Test
    public void simulatorBrandComesFromAnInstalledEmulatorPackage() {
        PackageInfoUtils.packageInfos = "";
        assertEquals("", EmulatorUtils.getSimulatorName(activity));

        PackageInfo store = new PackageInfo();
        store.packageName = "com.microvirt.guide";
        shadowOf(activity.getPackageManager()).installPackage(store);
        assertEquals("逍遥", EmulatorUtils.getSimulatorName(activity));
    }
}
