/* Stand-in for the channel SDK's pay order (see README) */
package com.netease.yofun.external.data;

public class PayInfo {
    private String gameOrderId;
    private String goodsId;
    private String goodsName;
    private int goodsCount;
    private long goodsPrice;
    private long orderPrice;
    private long actualPrice;
    private String currency;
    private String notifyUrl;
    private String reserved;

    public String getGameOrderId() { return gameOrderId; }
    public void setGameOrderId(String v) { gameOrderId = v; }
    public String getGoodsId() { return goodsId; }
    public void setGoodsId(String v) { goodsId = v; }
    public String getGoodsName() { return goodsName; }
    public void setGoodsName(String v) { goodsName = v; }
    public int getGoodsCount() { return goodsCount; }
    public void setGoodsCount(int v) { goodsCount = v; }
    public long getGoodsPrice() { return goodsPrice; }
    public void setGoodsPrice(long v) { goodsPrice = v; }
    public long getOrderPrice() { return orderPrice; }
    public void setOrderPrice(long v) { orderPrice = v; }
    public long getActualPrice() { return actualPrice; }
    public void setActualPrice(long v) { actualPrice = v; }
    public String getCurrency() { return currency; }
    public void setCurrency(String v) { currency = v; }
    public String getNotifyUrl() { return notifyUrl; }
    public void setNotifyUrl(String v) { notifyUrl = v; }
    public String getReserved() { return reserved; }
    public void setReserved(String v) { reserved = v; }

    @Override
    public String toString() {
        return "PayInfo{gameOrderId=" + gameOrderId + ", goodsId=" + goodsId + ", orderPrice=" + orderPrice
                + ", currency=" + currency + ", notifyUrl=" + notifyUrl + "}";
    }
}
