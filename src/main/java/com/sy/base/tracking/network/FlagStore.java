/*
 * Holds one process-wide tri-state flag, where null means it has not been set yet.
 */
package com.sy.base.tracking.network;

public class FlagStore {
    public static Boolean permissionClosed = null;
}
