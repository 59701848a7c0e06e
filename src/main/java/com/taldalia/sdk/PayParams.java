/*
 * Mutable bean that carries one purchase from the game to a pay plug-in. It holds the order and
 * product identifiers, the price, the buying role and server, and extension fields that are passed
 * through. Each field is a plain getter/setter pair with no validation, so nulls and zeros stay as
 * they were set.
 */
package com.taldalia.sdk;

/**
 * What the game passes to pay: product, price, role and server.
 */
public class PayParams {
    /**
     * Nothing in this class creates orderID; it stays null until set.
     */
    private String orderID;
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * The price is an int with no unit fixed here; zero and negative values are stored unchanged.
     */
    private int price;
    private String roleId;
    private String roleName;
    /**
     * Unset int fields such as roleLevel and vip read as 0, which looks the same as an explicit 0.
     */
    private int roleLevel;
    private String serverId;
    private String serverName;
    private int vip;
    /**
     * extension and adExtension are opaque strings, returned exactly as they were set.
     */
    private String extension;
    /**
     * payNotifyUrl is stored as given and is not checked.
     */
    private String payNotifyUrl;
    /**
     * currency is free text; no list of codes is enforced here.
     */
    private String currency;
    private String adExtension;

    public String getOrderID() { return orderID; }
    public void setOrderID(String orderID) { this.orderID = orderID; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getProductDesc() { return productDesc; }
    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
    public int getPrice() { return price; }
    public void setPrice(int price) { this.price = price; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public int getRoleLevel() { return roleLevel; }
    public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public int getVip() { return vip; }
    public void setVip(int vip) { this.vip = vip; }
    public String getExtension() { return extension; }
    public void setExtension(String extension) { this.extension = extension; }
    public String getPayNotifyUrl() { return payNotifyUrl; }
    public void setPayNotifyUrl(String payNotifyUrl) { this.payNotifyUrl = payNotifyUrl; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    public String getAdExtension() { return adExtension; }
    public void setAdExtension(String adExtension) { this.adExtension = adExtension; }
}
