package com.sy.base.tracking;

public final class R {
    private R() {
    }
}
