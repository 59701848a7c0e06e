/*
 * Carries the outcome of server authentication: either a failure holding a message, optionally
 * with the server's raw reply, or a success holding the user ids, names, token and login details.
 * The constructor that is called fixes suc, and the getters only read what it stored; the class
 * has no setters.
 */
package com.taldalia.sdk.verify;

/**
 * The result of server auth: the SDK user and its token, or a failure with its message.
 */
public class UToken {
    private boolean suc;
    private String uID;
    private int userID;
    private String sdkUserID;
    private String username;
    private String sdkUsername;
    private String token;
    private String extension;
    private String timestamp;
    private int isFirstLogin;
    private String unionTag;
    private String unionUID;
    private String originAuthResult;

    /** A failure; the message goes to the extension. */
    public UToken(String extension) {
        // Failure constructors leave every other field at its default: null strings and 0 for
        // userID and isFirstLogin.
        this.suc = false;
        this.extension = extension;
    }

    /** A failure refused by the server, with its whole reply. */
    public UToken(String originAuthResult, String extension) {
        // Unlike the one-argument failure, this keeps the server's raw reply for
        // getOriginAuthResult.
        this.suc = false;
        this.originAuthResult = originAuthResult;
        this.extension = extension;
    }

    /**
     * This is the only constructor that sets suc to true; it fills every field except
     * originAuthResult, which stays null.
     */
    public UToken(String uID, int userID, String sdkUserID, String username, String sdkUsername, String token,
                  String extension, String timestamp, int isFirstLogin, String unionTag, String unionUID) {
        this.suc = true;
        this.uID = uID;
        this.userID = userID;
        this.sdkUserID = sdkUserID;
        this.username = username;
        this.sdkUsername = sdkUsername;
        this.token = token;
        this.extension = extension;
        this.timestamp = timestamp;
        this.isFirstLogin = isFirstLogin;
        this.unionTag = unionTag;
        this.unionUID = unionUID;
    }

    public boolean isSuc() { return suc; }
    public String getUID() { return uID; }
    public int getUserID() { return userID; }
    public String getSdkUserID() { return sdkUserID; }
    public String getUsername() { return username; }
    public String getSdkUsername() { return sdkUsername; }
    public String getToken() { return token; }
    public String getExtension() { return extension; }
    public int getIsFirstLogin() { return isFirstLogin; }
    public String getOriginAuthResult() { return originAuthResult; }

    @Override
    public String toString() {
        // Prints suc, uID, userID, sdkUserID, username and extension only; the token and the
        // remaining fields are left out.
        return "UToken{suc=" + suc + ", uID=" + uID + ", userID=" + userID + ", sdkUserID=" + sdkUserID
                + ", username=" + username + ", extension=" + extension + "}";
    }
}
