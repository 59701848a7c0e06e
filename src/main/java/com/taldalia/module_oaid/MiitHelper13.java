package com.taldalia.module_oaid;

import android.content.Context;

/** 针对Oaid1.0.13: the same request through the SDK's entry point. */
public class MiitHelper13 extends MiitHelper22 {

    public MiitHelper13(Context context) {
        super(context);
    }
}
