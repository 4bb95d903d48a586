/*
 * Stand-in for the beauty renderer, the native library "queen" behind QueenEngine (a renderer is
 * not rebuilt): a Robolectric shadow of the natives whose results the Java code uses. It keeps the
 * settings it is given and reads them back; it renders nothing. No licence can be had here, so the
 * render call's licence check always refuses.
 */
package queen.standin;

import android.content.Context;

import com.taobao.android.libqueen.QueenConfig;
import com.taobao.android.libqueen.QueenEngine;
import com.taobao.android.libqueen.helper.BizHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

@Implements(QueenEngine.class)
public class ShadowQueenEngine {
    /** What the native render returns when the licence check fails. */
    private static final int LICENSE_REFUSED = -9;
    static final AtomicLong sNextHandle = new AtomicLong(0x1000);

    private final Map<Integer, Float> beautyParams = new HashMap<>();
    private final Set<Integer> effects = new HashSet<>();
    private final Set<Integer> enabledEffects = new HashSet<>();
    private final Set<String> materials = new HashSet<>();
    private final Map<Long, byte[]> nativeBuffers = new HashMap<>();
    private boolean outputNV12;
    private boolean inputSet;
    private int inputWidth;
    private int inputHeight;
    private int outTexture;

    @Implementation
    protected long nInit(Context ctx, QueenConfig queenConfig) {
        long handle = sNextHandle.incrementAndGet();
        if (queenConfig.enableStats) {
            BizHelper.stat("queen_init", "handle=" + handle, queenConfig.enableDebugLog);
        }
        return handle;
    }

    @Implementation
    protected void nRelease(long enginePtr) {
        ShadowAlgorithm.unregisterAll(enginePtr);
    }

    @Implementation
    protected int nRender(long enginePtr) {
        return licenceValid() ? 0 : LICENSE_REFUSED;
    }

    private static boolean licenceValid() {
        return false;
    }

    @Implementation
    protected void nSetBeautyParams(long enginePtr, int beautyType, float beautyValue) {
        beautyParams.put(beautyType, beautyValue);
    }

    @Implementation
    protected float nGetBeautyParams(long enginePtr, int beautyType) {
        Float value = beautyParams.get(beautyType);
        return value == null ? 0f : value;
    }

    @Implementation
    protected void nSetEffect(long enginePtr, int effectType) {
        effects.add(effectType);
    }

    @Implementation
    protected void nEnableEffect(long enginePtr, int effectType, boolean enable) {
        if (enable) enabledEffects.add(effectType);
        else enabledEffects.remove(effectType);
    }

    @Implementation
    protected boolean nIsEffectEnable(long enginePtr, int effectType) {
        return enabledEffects.contains(effectType);
    }

    @Implementation
    protected boolean nIsEffectExit(long enginePtr, int effectType) {
        return effects.contains(effectType);
    }

    @Implementation
    protected void nSetOutputNV12Data(long enginePtr) {
        outputNV12 = true;
    }

    @Implementation
    protected boolean nIsOutputNV12Data(long enginePtr) {
        return outputNV12;
    }

    @Implementation
    protected boolean nAddMaterial(long enginePtr, String material) {
        return materials.add(material);
    }

    @Implementation
    protected boolean nRemoveMaterial(long enginePtr, String material) {
        return materials.remove(material);
    }

    @Implementation
    protected long nAllocateNativeBuffer(byte[] data) {
        long handle = sNextHandle.incrementAndGet();
        nativeBuffers.put(handle, data.clone());
        return handle;
    }

    @Implementation
    protected long nCopyNativeBuffer(long enginePtr, long precessBuffer, long nativeBuffer) {
        byte[] data = nativeBuffers.get(precessBuffer);
        return data == null ? 0 : nAllocateNativeBuffer(data);
    }

    @Implementation
    protected void nReleaseNativeBuffer(long nativeBufferHandler) {
        nativeBuffers.remove(nativeBufferHandler);
    }

    @Implementation
    protected void nSetInputTexture(long instance, int textureId, int textureWidth, int textureHeight,
                                    boolean isOesTexture) {
        inputSet = true;
        inputWidth = textureWidth;
        inputHeight = textureHeight;
    }

    @Implementation
    protected int nAutoGenOutTexture(long instance, boolean flipVertical) {
        if (!inputSet) return 0;
        // The id comes from a counter and names no GL texture, whereas the real engine creates
        // one.
        if (outTexture == 0) outTexture = (int) (sNextHandle.incrementAndGet() & 0xffff);
        return outTexture;
    }

    @Implementation
    protected void nGetOutSize(long instance, int[] outSize) {
        outSize[0] = inputWidth;
        outSize[1] = inputHeight;
    }

    @Implementation
    protected void nUpdateInputDataAndRunAlg(long enginePtr, byte[] data, int format, int width, int height,
                                             int rotateDegree, int isMirrorX, int isMirrorY, int colorStride,
                                             boolean useCamera4, boolean flipY) {
        // Nothing is detected: each listener gets an empty result, whereas the real engine runs
        // its algorithms on the frame.
        ShadowAlgorithm.report(enginePtr);
    }

    @Implementation
    protected void nUpdateInputTextureBufferAndRunAlg(long enginePtr, int inputTextureId, int textureWidth,
                                                      int textureHeight, boolean isOesTexture) {
        ShadowAlgorithm.report(enginePtr);
    }

    @Implementation
    protected void nUpdateInputNativeBufferAndRunAlg(long enginePtr, long handler, int format, int width,
                                                     int height, int rotateDegree, int isMirrorX, int isMirrorY,
                                                     int colorStride) {
        ShadowAlgorithm.report(enginePtr);
    }
}
