/*
 * Drives the SDK end to end from one Activity. onCreate sets this Activity as the listener, runs
 * init, reports agreement consent and then passes the lifecycle on, and the other lifecycle
 * callbacks forward to the SDK as well. When onResult reports code 1, login starts. The first
 * successful auth sends three role events and one payment, sets switched and asks for a switch
 * login, and any successful auth after that calls exit. onLogout logs in again at once, and every
 * callback is printed with a "[game] " prefix.
 */
package com.taldalia.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taldalia.sdk.PayParams;
import com.taldalia.sdk.ProductQueryResult;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.base.ITaldaLiaSDKListener;
import com.taldalia.sdk.plugin.TaldaLiaPay;
import com.taldalia.sdk.plugin.TaldaLiaUser;
import com.taldalia.sdk.verify.UToken;

import java.util.List;

/**
 * The game's part only: init, login, role data, pay, switch account, exit; every result that comes
 * back through ITaldaLiaSDKListener is printed. The game shows its own agreement, so it reports
 * consent right after init.
 */
public class ExampleGameActivity extends Activity implements ITaldaLiaSDKListener {
    /**
     * Starts false and becomes true once the first successful auth has sent its role events and
     * payment, so a later successful auth exits instead of repeating that flow.
     */
    private boolean switched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is set first, so it is already in place when init runs and reports back.
        TaldaLiaSDK.getInstance().setSDKListener(this);
        TaldaLiaSDK.getInstance().init(this);
        TaldaLiaSDK.getInstance().autoCallBackAgreementEvent();
        TaldaLiaSDK.getInstance().onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        TaldaLiaSDK.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TaldaLiaSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        // Unlike onStart and onResume, the SDK is told before super runs here.
        TaldaLiaSDK.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results go on to the SDK after the framework has handled them.
        TaldaLiaSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes to standard output, which under Robolectric shows up in the test log.
     */
    private static void print(String what) {
        System.out.println("[game] " + what);
    }

    /**
     * Builds the role event JSON for one event type. roleLevel is "2" only for "roleUp" and "1"
     * otherwise, so role("roleLogin") gives roleLevel "1". Every other field is fixed and matches
     * the PayParams values below (r100, Hero, server 1, S1). eventType is inserted without
     * escaping, so it must not contain quotes.
     */
    private static String role(String eventType) {
        return "{\"eventType\":\"" + eventType + "\",\"serverID\":\"1\",\"serverName\":\"S1\",\"roleID\":\"r100\","
                + "\"roleName\":\"Hero\",\"roleLevel\":\"" + ("roleUp".equals(eventType) ? 2 : 1) + "\",\"vip\":\"0\","
                + "\"professionName\":\"mage\",\"partyName\":\"\",\"power\":\"10\",\"moneyNum\":\"0\"}";
    }

    @Override
    public void onResult(int code, String msg) {
        print("onResult " + code + " " + msg);
        // Only code 1 starts login, and any other code is just printed.
        if (code == 1) {
            TaldaLiaUser.getInstance().login();
        }
    }

    @Override
    public void onLoginResult(String result) {
        print("onLoginResult " + result);
    }

    @Override
    public void onAuthResult(UToken token) {
        print("onAuthResult " + token);
        // A failed auth is printed and nothing else happens.
        if (!token.isSuc()) {
            return;
        }
        if (switched) {
            TaldaLiaUser.getInstance().exit();
            return;
        }
        // The events go out in the order create, login, level-up, and the level-up carries
        // roleLevel 2, which matches setRoleLevel(2) on the payment.
        TaldaLiaUser.getInstance().extEventFunc(role("roleCreate"));
        TaldaLiaUser.getInstance().extEventFunc(role("roleLogin"));
        TaldaLiaUser.getInstance().extEventFunc(role("roleUp"));
        PayParams pay = new PayParams();
        pay.setProductId("gem_60");
        pay.setProductName("60 gems");
        pay.setProductDesc("60 gems");
        pay.setPrice(6);
        pay.setRoleId("r100");
        pay.setRoleName("Hero");
        pay.setRoleLevel(2);
        pay.setServerId("1");
        pay.setServerName("S1");
        pay.setExtension("example-order");
        TaldaLiaPay.getInstance().pay(pay);
        // switched is set before switchLogin, so an auth that results from the switch already sees
        // true and takes the exit branch.
        switched = true;
        TaldaLiaUser.getInstance().switchLogin();
    }

    @Override
    public void onLogout() {
        print("onLogout");
        // Logging out starts a new login right away.
        TaldaLiaUser.getInstance().login();
    }

    @Override
    public void onExtendedFunctionInterface(int resultCode, boolean isSuccess, String result) {
        print("onExtendedFunctionInterface " + resultCode + " " + isSuccess + " " + result);
    }

    @Override
    public void onStateRequestResult(String result) {
        print("onStateRequestResult " + result);
    }

    @Override
    public void onRealNameResult(int status) {
        print("onRealNameResult " + status);
    }

    @Override
    public void onBindPhoneResult(int status) {
        print("onBindPhoneResult " + status);
    }

    @Override
    public void onBindPhoneQueryResult(int status) {
        print("onBindPhoneQueryResult " + status);
    }

    @Override
    public void onQueryAgeResult(int age) {
        print("onQueryAgeResult " + age);
    }

    @Override
    public void onSwitchAccount() {
        print("onSwitchAccount");
    }

    @Override
    public void onSwitchAccount(String result) {
        print("onSwitchAccount " + result);
    }

    @Override
    public void onProductQueryResult(List<ProductQueryResult> results) {
        print("onProductQueryResult " + results);
    }
}
