package com.taldalia.sdk.verify;

/**
 * The server order for a payment, or a failure with its message in the extension.
 */
public class UOrder {
    private final int state;
    private final String orderID;
    private final String extension;
    private String channelProductId;

    /** A failure made on the client. */
    public UOrder(String extension) {
        this(0, "", extension);
    }

    public UOrder(int state, String orderID, String extension) {
        this.state = state;
        this.orderID = orderID;
        this.extension = extension;
    }

    public boolean isSuc() { return state == 1; }
    public String getOrderID() { return orderID; }
    public String getExtension() { return extension; }
    public String getChannelProductId() { return channelProductId; }
    public void setChannelProductId(String channelProductId) { this.channelProductId = channelProductId; }
}
