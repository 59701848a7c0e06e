/*
 * Receives the result string of a payment sign request.
 */
package com.taldalia.sdk;

public interface IGetPaySign {
    void onGetPaySignResult(String result);
}
