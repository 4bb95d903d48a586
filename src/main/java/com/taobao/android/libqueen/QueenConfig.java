/*
 * Mutable option bag handed to the engine at init; there a null cachePath is replaced with the app
 * cache directory before the native side reads it.
 */
package com.taobao.android.libqueen;

public class QueenConfig {
    public int countryCode = 0;
    public String cachePath = null;
    public boolean withContext = false;
    public boolean toScreen = false;
    /**
     * 检测模型路径
     */
    public String resDir = null;
    /**
     * 是否开启性能统计 默认开启
     */
    public boolean enableStats = true;

    public boolean enableDebugLog = false;

    public String extraInfo = null;
}
