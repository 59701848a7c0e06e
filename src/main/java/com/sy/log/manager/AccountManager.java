/*
 * Holds the current account id in one lazily created, process-wide instance. setAccountId turns
 * null into "", so getAccountId never returns null.
 */
package com.sy.log.manager;

public class AccountManager {

    private static volatile AccountManager instance;
    private volatile String accountId = "";

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId == null ? "" : accountId;
    }

    public String getAccountId() {
        return accountId;
    }
}
