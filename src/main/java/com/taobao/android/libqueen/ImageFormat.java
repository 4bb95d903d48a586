/*
 * Integer codes for input pixel layouts, passed as the format argument of the engine's input
 * update calls.
 */
package com.taobao.android.libqueen;

public class ImageFormat {
    public static final int RGB = 0;
    public static final int NV21 = 1;
    public static final int RGBA = 2;
}
