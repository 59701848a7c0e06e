/*
 * Checks that running initOaid in the test environment ends with an empty OAID stored.
 */
package com.taldalia.module_oaid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.taldalia.stub.server.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OaidOperateUtilsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void oaidFetchOnUnsupportedDeviceStoresEmptyOaid() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        OaidOperateUtils utils = OaidOperateUtils.getInstance(context);
        // Null marks the OAID as not fetched yet, so the loop below can tell when the fetch has
        // finished.
        utils.setOaid(null);
        utils.initOaid();
        for (int i = 0; i < 100 && utils.getOaid() == null; i++) {
            // The result may be posted to the main looper, so each round idles it before sleeping,
            // for at most 100 rounds of 50 ms.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("", utils.getOaid());
    }
}
