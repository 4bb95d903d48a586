package com.taobao.android.libqueen.license;

import com.taobao.android.libqueen.QueenEngine;

/**
 * Holds the engine whose licence is in force: QueenEngine registers itself after init and clears
 * it on release. The licence itself is checked by the native renderer.
 */
public class LicenseHelper {
    private static QueenEngine sQueenEngine;

    /**
     * Holds the last engine passed in; passing null clears it.
     */
    public static void setsQueenEngine(QueenEngine queenEngine) {
        sQueenEngine = queenEngine;
    }
}
