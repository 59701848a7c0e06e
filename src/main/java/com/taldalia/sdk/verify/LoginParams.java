package com.taldalia.sdk.verify;

/**
 * Login parameters from the server (the reply's data as JSON text), or a failure.
 */
public class LoginParams {
    private final boolean suc;
    private final String loginParams;

    public LoginParams() {
        this(false, "");
    }

    public LoginParams(boolean suc, String loginParams) {
        this.suc = suc;
        this.loginParams = loginParams;
    }

    public String getLoginParams() { return loginParams; }

    @Override
    public String toString() {
        return "LoginParams{suc=" + suc + ", loginParams=" + loginParams + "}";
    }
}
