/*
 * Immutable holder for a single integer error code set at construction.
 */
package com.sy.base.tracking.network;

public final class ErrorCode {

    public ErrorCode(int code) {
        this.code = code;
    }

    public final int code;
}
