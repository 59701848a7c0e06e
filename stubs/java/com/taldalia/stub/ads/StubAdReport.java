/*
 * Stand-in for the ad-report plug-in (plug-in type 7, see README): an outside ad service is not
 * rebuilt. Each call that TaldaLiaExtraADUser hands on is logged under the tag "StubAdReport" with
 * what it was handed; nothing is sent anywhere.
 */
package com.taldalia.stub.ads;

import android.util.Log;

import com.taldalia.sdk.UserExtraData;

import java.util.Arrays;

public class StubAdReport {

    private static final String TAG = "StubAdReport";

    private static void log(String call, Object... args) {
        Log.i(TAG, call + " " + Arrays.deepToString(args));
    }

    public void onPause() {
        log("onPause");
    }

    public void onResume() {
        log("onResume");
    }

    public void onStop() {
        log("onStop");
    }

    public void onDestroy() {
        log("onDestroy");
    }

    public void onRestart() {
        log("onRestart");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        log("onRequestPermissionsResult", requestCode, permissions, grantResults);
    }

    public void initADConfig() {
        log("initADConfig");
    }

    public void loginDataReport(String loginUserId) {
        log("loginDataReport", loginUserId);
    }

    public void registerDataReport(String registerUserId) {
        log("registerDataReport", registerUserId);
    }

    public void payDataReoprt(String orderInfo) {
        log("payDataReoprt", orderInfo);
    }

    public void payStartReport(String orderInfo) {
        log("payStartReport", orderInfo);
    }

    public void submitGameData(UserExtraData data) {
        log("submitGameData", data);
    }

    public void extendedFunctionInterface(int resultCode, String jsonData) {
        log("extendedFunctionInterface", resultCode, jsonData);
    }

    public void exit() {
        log("exit");
    }
}
