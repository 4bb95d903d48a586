/*
 * Tries once, in its static initializer, to load the native queen library, and records both
 * whether it succeeded and any error thrown. Callers can then report why loading failed instead of
 * crashing on the first native call.
 */
package com.taobao.android.libqueen;

import android.util.Log;

public class QueenLoader {
    private static boolean sLibraryLoaded = false;
    public static Throwable sThrowable;
    public static final String TAG = "QueenLoader";
    static {
        try {
            System.loadLibrary("queen");
            sLibraryLoaded = true;
        } catch (Throwable cause) {
            Log.e(TAG, "Load Queen library error ", cause);
            sThrowable = cause;
            sLibraryLoaded = false;
        }
    }
    public static boolean initialize() {
        return sLibraryLoaded;
    }
}
