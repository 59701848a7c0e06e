/*
 * Immutable result of a pay-sign request: a success flag, the sign and an order id.
 */
package com.taldalia.sdk.verify;

/**
 * The pay sign from the server, or a failure.
 */
public class PaySign {
    private final boolean suc;
    private final String paySign;
    private final String order_id;

    /**
     * The no-argument form is a failure with both strings null, so getPaySign and getOrder_id
     * return null for it.
     */
    public PaySign() {
        this(false, null, null);
    }

    public PaySign(boolean suc, String paySign, String order_id) {
        this.suc = suc;
        this.paySign = paySign;
        this.order_id = order_id;
    }

    public boolean isSuc() { return suc; }
    public String getPaySign() { return paySign; }
    public String getOrder_id() { return order_id; }

    @Override
    public String toString() {
        // Prints all three fields.
        return "PaySign{suc=" + suc + ", paySign=" + paySign + ", order_id=" + order_id + "}";
    }
}
