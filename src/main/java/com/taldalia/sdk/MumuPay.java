/*
 * Pay plugin that supports no optional methods and hands each pay request to the MumuSDK
 * singleton.
 */
package com.taldalia.sdk;

public class MumuPay implements IPay {
    public MumuPay() {
    }

    @Override
    public boolean isSupportMethod(String none) { return false; }

    @Override
    public void pay(PayParams payParams) {
        MumuSDK.getInstance().pay(payParams);
    }
}
