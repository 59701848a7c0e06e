/*
 * Callbacks that carry results from the SDK to the game: login, authentication, real name, phone
 * binding, age, account switch, logout and product queries.
 */
package com.taldalia.sdk.base;

import com.taldalia.sdk.ProductQueryResult;
import com.taldalia.sdk.verify.UToken;

import java.util.List;

/**
 * Results the SDK hands back to the game.
 */
public interface ITaldaLiaSDKListener {
    void onResult(int code, String msg);

    void onLoginResult(String result);

    void onAuthResult(UToken token);

    void onExtendedFunctionInterface(int resultCode, boolean isSuccess, String result);

    void onStateRequestResult(String result);

    void onRealNameResult(int status);

    void onBindPhoneResult(int status);

    void onBindPhoneQueryResult(int status);

    void onQueryAgeResult(int age);

    /**
     * onSwitchAccount exists with and without a result string; an implementer must handle both.
     */
    void onSwitchAccount();

    void onSwitchAccount(String result);

    void onLogout();

    void onProductQueryResult(List<ProductQueryResult> results);
}
