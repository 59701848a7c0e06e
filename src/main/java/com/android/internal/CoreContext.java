/*
 * Immutable holder that wraps one Context and is registered through CoreContextRegistry.
 */
package com.android.internal;

import android.content.Context;

/** 核心层使用的应用上下文。 */
public final class CoreContext {

    public final Context context;

    public CoreContext(Context context) {
        this.context = context;
    }
}
