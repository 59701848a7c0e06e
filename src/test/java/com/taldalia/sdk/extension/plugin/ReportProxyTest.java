/*
 * Calls the three report methods of TaldaLiaSDKExtraProxy, for device activation, login and pay,
 * against the stub server started by the fixture. Each call is expected to return the state string
 * 1. The login and pay maps share dev_str and add a uid or an order id.
 */
package com.taldalia.sdk.extension.plugin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportProxyTest {

    @Test
    public void actLoginAndPayReportsReachTheReportHost() throws Exception {
        Activity game = ExtTestAccess.setUp();
        Map<String, String> login = new HashMap<>();
        login.put("dev_str", "dev-1");
        login.put("uid", "u-1");
        Map<String, String> pay = new HashMap<>();
        pay.put("dev_str", "dev-1");
        pay.put("order_id", "o-1");

        // state 1 is the stand-in's answer to a signed upload; a path with no host never gets one
        assertEquals("1", TaldaLiaSDKExtraProxy.deviceActivationReport(game, "dev-1"));
        assertEquals("1", TaldaLiaSDKExtraProxy.loginActionReport(game, login));
        assertEquals("1", TaldaLiaSDKExtraProxy.payActionReport(game, pay));
    }
}
