/*
 * Receives the login parameters string once they are fetched.
 */
package com.taldalia.sdk;

public interface IGetLoginParams {
    void onGetLoginParamsSuccess(String loginParams);
}
