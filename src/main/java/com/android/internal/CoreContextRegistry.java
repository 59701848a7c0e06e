/*
 * Process-wide singleton that keeps the last registered CoreContext. register overwrites any
 * earlier one, and the volatile field makes the new value visible to other threads.
 */
package com.android.internal;

/** CoreContext 的登记。 */
public final class CoreContextRegistry {

    private static final CoreContextRegistry instance = new CoreContextRegistry();

    public volatile CoreContext coreContext;

    public static CoreContextRegistry getInstance() {
        return instance;
    }

    public void register(CoreContext coreContext) {
        this.coreContext = coreContext;
    }
}
