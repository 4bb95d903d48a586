package com.taobao.android.libqueen.util;

import android.content.Context;

/**
 * Keeps the application context that the engine was created with, for the helpers that have none
 * of their own (BizHelper's stat tags).
 */
public class ContextManager {
    private static Context sContext;

    public static void setContext(Context context) {
        // Keeps the application context rather than the one passed in, so an Activity is never
        // held; null clears it.
        sContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
