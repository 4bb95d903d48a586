/*
 * Java facade over a native image-processing engine: each operation forwards to a native method
 * together with the engine pointer returned by nInit. Construction requires the native library
 * load recorded by QueenLoader to have succeeded and nInit to return nonzero, otherwise it throws
 * InitializationException. Most methods go through checkEngineState, so once release() zeroes the
 * pointer they throw IllegalStateException. The engine owns the input and output Texture2D
 * wrappers and every texture from createTexture2D, and releases them before freeing the native
 * engine. The first render or renderTexture records the calling thread, and the input update paths
 * pass this engine to QueenUtil.checkGLThread.
 */
package com.taobao.android.libqueen;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.taobao.android.libqueen.exception.InitializationException;
import com.taobao.android.libqueen.license.LicenseHelper;
import com.taobao.android.libqueen.util.ContextManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class QueenEngine {

    private static final String TAG = "MediaChainEngine";

    /**
     * Copied once from QueenLoader when this class initializes; constructors read it to fail
     * before touching any native method.
     */
    private static boolean sLibraryLoaded;
    /**
     * Load error recorded by QueenLoader, null when loading succeeded; it becomes the cause of the
     * InitializationException thrown by init.
     */
    private static Throwable sThrowable;
    static {
        // Calling into QueenLoader runs its static initializer, so the native library load is
        // attempted before any engine instance exists.
        sLibraryLoaded = QueenLoader.initialize();
        sThrowable = QueenLoader.sThrowable;
    }
    /**
     * Native engine pointer; zero means never initialized or already released, and initialized()
     * tests exactly that.
     */
    private long mEnginePtr;

    /**
     * Created lazily by the first setInputBitMap call and reused for every later bitmap.
     */
    private Texture2D mInputTexture = null;
    /**
     * Single wrapper returned by autoGenOutTexture; it is re-initialized with the new id and size
     * on each call rather than recreated.
     */
    private Texture2D mOutTexture = null;
    private Context mContext;
    /**
     * Textures handed out by createTexture2D; release() releases each one before freeing the
     * native engine.
     */
    private ArrayList<BaseHandle> mHandles = new ArrayList<>();

    /**
     * Stays INVALID_GL_THREAD_ID until render or renderTexture first runs, or until setGlThreadId
     * assigns it.
     */
    private long mGlThreadId = QueenUtil.INVALID_GL_THREAD_ID;

    /**
     * Defaults to offscreen output: toScreen is false.
     */
    public QueenEngine(Context context) throws InitializationException {
        this(context, false);
    }

    /**
     * The boolean here is toScreen; withContext is always false on this path.
     */
    public QueenEngine(Context context, boolean toScreen) throws InitializationException {
        this(context, false, toScreen);
    }

    /**
     * Builds a default QueenConfig with only the two flags set, so cachePath is left null and gets
     * the app cache directory in initInner.
     */
    public QueenEngine(Context context, boolean withContext, boolean toScreen)
            throws InitializationException {
        QueenConfig queenConfig = new QueenConfig();
        queenConfig.withContext = withContext;
        queenConfig.toScreen = toScreen;
        init(context, queenConfig);
    }

    /**
     * The supplied config may be changed: a null cachePath is filled in before it is passed to
     * native code.
     */
    public QueenEngine(Context context, QueenConfig queenConfig) throws InitializationException {
        init(context, queenConfig);
    }

    /**
     * Distinguishes two failures: the library never loaded (the load error is attached as cause)
     * versus nInit returning a zero pointer.
     */
    private void init(Context context, QueenConfig queenConfig) throws InitializationException {
        if (!isLibraryLoaded()) {
            throw new InitializationException(sThrowable);
        }
        initInner(context, queenConfig);
        if (!initialized()) {
            throw new InitializationException("queen engine initialize failure");
        }
    }

    /**
     * Stores the context, publishes it through ContextManager and registers this engine with
     * LicenseHelper whether or not nInit returns a nonzero pointer; init checks the pointer
     * afterwards.
     */
    private void initInner(Context context, QueenConfig queenConfig) {
        if (isLibraryLoaded()) {
            mContext = context;
            ContextManager.setContext(context);
            // Filled in before nInit so the native side receives a cache path even when the caller
            // gave none.
            if (queenConfig.cachePath == null) {
                queenConfig.cachePath = mContext.getCacheDir().getPath();
            }
            mEnginePtr = nInit(context, queenConfig);
            LicenseHelper.setsQueenEngine(this);
        }
    }

    /**
     * Guard shared by most entry points; throws when init never produced a pointer or after
     * release() has zeroed it.
     */
    private void checkEngineState() {
        if (!initialized()) {
            throw new IllegalStateException("queen engine is illegal state");
        }
    }

    /**
     * Package-level hook that forwards a per-algorithm resource path, keyed by algorithm id.
     */
    void setAlgResourcePath(int algId, String path) {
        checkEngineState();
        nSetAlgResourcePath(mEnginePtr, algId, path);
    }

    /**
     * Package-level hook that forwards a per-algorithm frame interval, keyed by algorithm id.
     */
    void setAlgFrameInterval(int algId, int frameInterval) {
        checkEngineState();
        nSetAlgFrameInterval(mEnginePtr, algId, frameInterval);
    }

    /**
     * @param inputTextureId 输入纹理
     * @param textureWidth   纹理宽度
     * @param textureHeight  纹理高度
     * @param isOesTexture   是否oes纹理
     */
    public void setInputTexture(int inputTextureId, int textureWidth, int textureHeight,
                                boolean isOesTexture) {
        checkEngineState();
        Log.i("QueenEngine#", "setInputTexture [width: " + textureWidth + ", height: " + textureHeight + "]");
        nSetInputTexture(mEnginePtr, inputTextureId, textureWidth, textureHeight, isOesTexture);
    }

    /**
     * 输入纹理外部gl更新后 转交queen
     */
    public void updateInputTexture(int inputTextureId) {
        checkEngineState();
        nUpdateInputTextureId(mEnginePtr, inputTextureId);
    }

    /**
     * 输入外部图片 bitmap->纹理
     */
    public void setInputBitMap(Bitmap bitmap) {
        checkEngineState();
        // First bitmap: create a texture from it, register it as a non-OES input sized to that
        // bitmap, and apply the flip settings; later bitmaps only upload new pixels into the same
        // texture.
        if (mInputTexture == null) {
            mInputTexture = new Texture2D(mEnginePtr);
            mInputTexture.initWithBitmap(bitmap);
            nSetInputTexture(mEnginePtr, mInputTexture.getTextureId(), bitmap.getWidth(),
                    bitmap.getHeight(), false);
            // These input, render and face flip values are applied only here, on the first bitmap.
            setInputFlip(0);
            setRenderAndFaceFlip(0, 2);
        } else {
            // A later bitmap's width and height are not sent to nSetInputTexture again, so the
            // engine keeps the size registered for the first one.
            mInputTexture.updateWithBitmap(bitmap);
        }
    }

    /**
     * 针对全屏渲染 设置渲染区间
     *
     * @param x      起始x坐标
     * @param y      起始y坐标
     * @param width  区间宽度
     * @param height 区间高度
     */
    public void setScreenViewport(int x, int y, int width, int height) {
        checkEngineState();
        nSetScreenViewport(mEnginePtr, x, y, width, height);
    }

    /**
     * 最终输出尺寸
     *
     * @param x 起始x坐标
     * @param y 起始y坐标
     */
    public void setOutputRect(int x, int y, int width, int height) {
        checkEngineState();
        nSetOutputRect(mEnginePtr, x, y, width, height);
    }

    /**
     * 更新输出纹理
     *
     * @param width     纹理宽
     * @param height    纹理高
     */
    public void updateOutTexture(int textureId, int width, int height) {
        // Delegates with autoRelease false.
        updateOutTexture(textureId, width, height, false);
    }

    public void updateOutTexture(int textureId, int width, int height, boolean autoRelease) {
        checkEngineState();
        nUpdateOutTexture(mEnginePtr, textureId, width, height, autoRelease);
    }

    /**
     * 设置渲染和美颜上下翻转
     *
     * @param renderFlipType 渲染翻转
     * @param faceFlipType   美颜翻转
     */
    public void setRenderAndFaceFlip(int renderFlipType, int faceFlipType) {
        checkEngineState();
        nSetRenderAndFaceFlip(mEnginePtr, renderFlipType, faceFlipType);
    }

    /**
     * 开启美颜项
     *
     * @param type                  美颜项
     * @param enable                是否开启
     * @param forbiddenExtendBeauty 禁止根据关键点扩展进行额外的美颜处理
     */
    public void enableBeautyType(int type, boolean enable, boolean forbiddenExtendBeauty) {
        checkEngineState();
        nEnableBeautyType(mEnginePtr, type, enable, forbiddenExtendBeauty);
    }

    /**
     * 开启美颜项
     *
     * @param type   美颜项
     * @param enable 是否开启
     */
    public void enableBeautyType(int type, boolean enable) {
        // Delegates with forbiddenExtendBeauty false.
        enableBeautyType(type, enable, false);
    }

    /**
     * 美颜项对应的值
     */
    public void setBeautyParam(int beautyType, float value) {
        checkEngineState();
        nSetBeautyParams(mEnginePtr, beautyType, value);
    }

    public float getBeautyParam(int beautyType) {
        checkEngineState();
        return nGetBeautyParams(mEnginePtr, beautyType);
    }

    /**
     * 美妆项对应的图片
     */
    public void setMakeupImage(int beautyType, String[] imgPaths, int imageWidth, int imageHeight) {
        checkEngineState();
        nSetMakeupImage(mEnginePtr, beautyType, imgPaths, imageWidth, imageHeight);
    }

    public void setMakeupAlpha(int beautyType, float alpha, float alaphExtra) {
        checkEngineState();
        nSetMakeupAlpha(mEnginePtr, beautyType, alpha, alaphExtra);
    }

    /**
     * 美型
     */
    public void updateFaceShape(int shapeType, float value) {
        checkEngineState();
        nUpdateFaceShape(mEnginePtr, shapeType, value);
    }

    /**
     * 设置美型裁剪模式
     */
    public void setFaceShapeClipEdge(int clipMode) {
        checkEngineState();
        nSetFaceShapeClipEdge(mEnginePtr, clipMode);
    }

    public void updateBodyShape(int shapeType, float value) {
        checkEngineState();
        nUpdateBodyShape(mEnginePtr, shapeType, value);
    }

    /**
     * 设置道具
     */
    void setEffect(int effectType) {
        checkEngineState();
        nSetEffect(mEnginePtr, effectType);
    }

    /**
     * 设置输入翻转
     */
    public void setInputFlip(int angle) {
        checkEngineState();
        nSetInputFlip(mEnginePtr, angle);
    }

    /**
     * 重置所有gl相关状态
     */
    void resetAllGLState() {
        checkEngineState();
        nResetAllGLState(mEnginePtr);
    }

    /**
     * 输入oes纹理矩阵
     */
    public void updateInputMatrix(float[] textureMatrixData) {
        // The same native call renderTexture makes, for use before a plain render().
        checkEngineState();
        nUpdateOesTextureMatrix(mEnginePtr, textureMatrixData);
    }

    /**
     * 设置当前pts
     */
    void setCurrentPts(long pts) {
        checkEngineState();
        nSetCurrentPts(mEnginePtr, pts);
    }

    /**
     * 渲染
     */
    public int render() {
        // Each render resets GL state through resetAllGLState, which repeats the state check,
        // before drawing.
        checkEngineState();
        resetAllGLState();
        // Only the first render captures the thread; later renders from another thread leave the
        // stored id unchanged.
        if (QueenUtil.INVALID_GL_THREAD_ID == mGlThreadId) {
            mGlThreadId = Thread.currentThread().getId();
        }
        return nRender(mEnginePtr);
    }

    /**
     * Delegates with flipVertical false, so width and height are passed to the texture in native
     * order.
     */
    public Texture2D autoGenOutTexture() {
        return autoGenOutTexture(false);
    }

    /**
     * 自动创建输出纹理 开启时输出宽高互换
     *
     * @return 输出纹理
     */
    public Texture2D autoGenOutTexture(boolean flipVertical) {
        checkEngineState();
        int textureId = nAutoGenOutTexture(mEnginePtr, flipVertical);
        // A non-positive id means no output texture was produced; null is returned and any earlier
        // mOutTexture is left untouched.
        if (textureId <= 0) return null;
        // One wrapper per engine, created on first success and reused afterwards.
        if (mOutTexture == null) mOutTexture = new Texture2D(mEnginePtr);
        // Two-slot array that nGetOutSize fills with the output size.
        int[] outSize = new int[2];
        nGetOutSize(mEnginePtr, outSize);
        // With flipVertical the two sizes are swapped: outSize {720, 1280} passes 1280 then 720 to
        // init, while the else branch passes 720 then 1280.
        if (flipVertical) {
            mOutTexture.init(textureId, outSize[1], outSize[0], false);
        } else {
            mOutTexture.init(textureId, outSize[0], outSize[1], false);
        }
        return mOutTexture;
    }


    /**
     * 纹理渲染
     */
    public int renderTexture(float[] matrix) {
        // Same as render but first loads the OES texture matrix, so a single call covers
        // updateInputMatrix plus render.
        checkEngineState();
        resetAllGLState();
        nUpdateOesTextureMatrix(mEnginePtr, matrix);
        if (QueenUtil.INVALID_GL_THREAD_ID == mGlThreadId) {
            mGlThreadId = Thread.currentThread().getId();
        }
        return nRender(mEnginePtr);
    }


    /**
     * 更新输入数据并执行算法
     */
    public void updateInputDataAndRunAlg(byte[] data, int format, int width, int height,
                                         int rotateDegree, int isMirrorX, int isMirrorY, int colorStride) {
        // Checks the GL thread, then delegates with useCamera4 false; the chain ends at the
        // ten-argument overload, which repeats the state and thread checks.
        QueenUtil.checkGLThread(this);
        updateInputDataAndRunAlg(data, format, width, height, rotateDegree, isMirrorX, isMirrorY, colorStride, false);
    }

    /**
     * 更新输入纹理并执行算法
     */
    public void updateInputTextureBufferAndRunAlg(int inputTextureId, int textureWidth, int textureHeight, boolean isOesTexture) {
        // Resets GL state before the thread check and the native upload, as render does.
        checkEngineState();
        resetAllGLState();
        QueenUtil.checkGLThread(this);
        nUpdateInputTextureBufferAndRunAlg(mEnginePtr, inputTextureId, textureWidth, textureHeight, isOesTexture);
    }

    /**
     * 更新输入数据并执行算法
     */
    public void updateInputDataAndRunAlg(byte[] data, int format, int width, int height,
                                         int rotateDegree, int isMirrorX, int isMirrorY, int colorStride, boolean useCamera4) {
        // Delegates with flipY false.
        QueenUtil.checkGLThread(this);
        updateInputDataAndRunAlg(data, format, width, height, rotateDegree, isMirrorX, isMirrorY, colorStride, useCamera4, false);
    }

    /**
     * 更新输入数据并执行算法
     */
    public void updateInputDataAndRunAlg(byte[] data, int format, int width, int height,
                                         int rotateDegree, int isMirrorX, int isMirrorY, int colorStride, boolean useCamera4, boolean flipY) {
        // The overload every byte-array path ends in, and the only one of them that calls native
        // code.
        checkEngineState();
        QueenUtil.checkGLThread(this);
        nUpdateInputDataAndRunAlg(mEnginePtr, data, format, width, height, rotateDegree, isMirrorX,
                isMirrorY, colorStride, useCamera4, flipY);
    }

    /**
     * 直接从bitmap更新被处理数据 并执行算法
     */
    public void updateInputDataAndRunAlg(Bitmap bitmap) {
        checkEngineState();
        QueenUtil.checkGLThread(this);
        // Buffer sized by getByteCount receives the raw pixels; for a 100x50 ARGB_8888 bitmap that
        // is 100 * 50 * 4 = 20000 bytes, tagged RGBA below.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        // Rotation, both mirror flags and color stride are all passed as 0, and the overload chain
        // adds useCamera4 and flipY as false.
        updateInputDataAndRunAlg(buffer.array(), ImageFormat.RGBA, bitmap.getWidth(),
                bitmap.getHeight(), 0, 0, 0, 0);
    }

    /**
     * 以native buffer更新输入数据并执行算法
     */
    public void updateInputNativeBufferAndRunAlg(long data, int format, int width, int height,
                                                 int rotateDegree, int isMirrorX, int isMirrorY, int colorStride) {
        // Takes a native pointer, such as one from allocateNativeBuffer, in place of a Java array.
        checkEngineState();
        QueenUtil.checkGLThread(this);
        nUpdateInputNativeBufferAndRunAlg(mEnginePtr, data, format, width, height, rotateDegree,
                isMirrorX, isMirrorY, colorStride);
    }

    /**
     * 拷贝到native buffer 供jni调用 自行做数据管理指针入参
     */
    public long allocateNativeBuffer(byte[] data) {
        // Needs no initialized engine; this class keeps no record of the returned pointer, so
        // release() does not free it and the caller passes it to releaseNativeBuffer.
        return nAllocateNativeBuffer(data);
    }

    /**
     * Forwards both pointers along with the engine pointer and returns the native result
     * unchanged.
     */
    public long copyNativeBuffer(long precessBuffer, long nativeBuffer) {
        return nCopyNativeBuffer(mEnginePtr, precessBuffer, nativeBuffer);
    }


    public void releaseNativeBuffer(long nativeBuffer) {
        nReleaseNativeBuffer(nativeBuffer);
    }

    /**
     * The single-argument form treats the path as a non-lookup filter.
     */
    public void setFilter(String path) {
        checkEngineState();
        nSetFilter(mEnginePtr, path, false);
    }

    public void setFilter(String filterPath, boolean isLookUpFilter) {
        checkEngineState();
        nSetFilter(mEnginePtr, filterPath, isLookUpFilter);
    }

    /**
     * 设置分割后前景扩充大小
     */
    public void setAISegmentForegroundPadding(int forgroundPadding) {
        checkEngineState();
        nSetAISegmentForegroundPadding(mEnginePtr, forgroundPadding);
    }

    public void setSegmentBackgroundProcessType(int backgroundType) {
        checkEngineState();
        nSetSegmentBackgroundProcessType(mEnginePtr, backgroundType);
    }

    /**
     * Only switches debug logging on; no method of this class switches it off.
     */
    public void enableDebugLog() {
        checkEngineState();
        setLogDebug(mEnginePtr, true);
    }

    public void setAlgAsych(int algType, boolean isSync) {
        checkEngineState();
        nSetAlgAsych(mEnginePtr, algType, isSync);
    }

    void enableEffect(int effectType, boolean enable) {
        checkEngineState();
        nEnableEffect(mEnginePtr, effectType, enable);
    }

    boolean isEffectEnable(int effectType) {
        checkEngineState();
        return nIsEffectEnable(mEnginePtr, effectType);
    }

    boolean isEffectExit(int effectType) {
        checkEngineState();
        return nIsEffectExit(mEnginePtr, effectType);
    }

    void removeOutTexture() {
        checkEngineState();
        nRemoveOutTexture(mEnginePtr);
    }

    void setOutputNV12Data() {
        checkEngineState();
        nSetOutputNV12Data(mEnginePtr);
    }

    boolean isOutputNV12Data() {
        checkEngineState();
        return nIsOutputNV12Data(mEnginePtr);
    }

    public boolean addMaterial(String path) {
        checkEngineState();
        return nAddMaterial(mEnginePtr, path);
    }

    public boolean removeMaterial(String path) {
        checkEngineState();
        return nRemoveMaterial(mEnginePtr, path);
    }

    /**
     * Tracked in mHandles so that release() releases it together with the engine.
     */
    public Texture2D createTexture2D() {
        checkEngineState();
        Texture2D texture2D = new Texture2D(mEnginePtr);
        mHandles.add(texture2D);
        return texture2D;
    }

    /**
     * Only acts while the pointer is nonzero, so a second call does nothing. Texture wrappers are
     * released first, then the native engine is freed and the LicenseHelper reference set during
     * init is cleared.
     */
    public void release() {
        if (initialized()) {
            if (mInputTexture != null) {
                mInputTexture.release();
                mInputTexture = null;
            }
            if (mOutTexture != null) {
                mOutTexture.release();
                mOutTexture = null;
            }
            // Each handle is released, but the handles stay in the list.
            for (BaseHandle handle : mHandles) {
                handle.release();
            }
            // Runs only after the texture wrappers above have been released.
            nRelease(mEnginePtr);
            // Zeroing makes initialized() false, so every method guarded by checkEngineState now
            // throws.
            mEnginePtr = 0;
            LicenseHelper.setsQueenEngine(null);
        }
    }

    /**
     * 开启人脸点调试信息
     *
     * @param enable 开关
     */
    @Deprecated
    public void enableFacePointDebug(boolean enable) {
        // Deprecated form, fixed to detect point type 0.
        checkEngineState();
        nEnableDetectPointDebug(mEnginePtr, 0, enable);
    }

    /**
     * 可切换检测点的调试信息
     *
     * @param detectPointType 检测点类型
     * @param enable          开关
     */
    public void enableDetectPointDebug(int detectPointType, boolean enable) {
        checkEngineState();
        nEnableDetectPointDebug(mEnginePtr, detectPointType, enable);
    }

    /**
     * 设置绿幕参数
     */
    public void setGreenScreen(String color, boolean similarity, float degree,
                               boolean hasSmoothSpill) {
        checkEngineState();
        nSetGreenScreen(mEnginePtr, color, similarity, degree, hasSmoothSpill);
    }

    /**
     * 设置分割信息是否上下翻转
     *
     * @param flipY 开关
     */
    public void setSegmentInfoFlipY(boolean flipY) {
        nSetSegmentInfoFlipY(mEnginePtr, flipY);
    }

    /**
     * 节能模式
     */
    public void setPowerSaving(boolean enable) {
        nSetPowerSaving(mEnginePtr, enable);
    }

    //***********************************************native begin********************************************************//
    private native void nEnableFacePointDebug(long enginePtr, boolean enable);

    private native void nEnableDetectPointDebug(long pointer, int detectPointType, boolean enable);

    private native int nRender(long enginePtr);

    private native void nResetAllGLState(long enginePtr);

    private native void nUpdateInputDataAndRunAlg(long enginePtr, byte[] data, int format,
                                                  int width, int height, int rotateDegree, int isMirrorX, int isMirrorY,
                                                  int colorStride, boolean useCamera4, boolean flipY);

    private native void nUpdateInputTextureBufferAndRunAlg(long enginePtr,
                                                           int inputTextureId,
                                                           int textureWidth,
                                                           int textureHeight,
                                                           boolean isOesTexture);

    private native void nUpdateInputNativeBufferAndRunAlg(long enginePtr, long handler,
                                                          int format, int width, int height, int rotateDegree, int isMirrorX, int isMirrorY,
                                                          int colorStride);

    private native boolean nAddMaterial(long enginePtr, String material);

    private native boolean nRemoveMaterial(long enginePtr, String material);

    private native void nReleaseNativeBuffer(long nativeBufferHandler);

    private native void nSetFilter(long enginePtr, String filterPath, boolean isLookUpFilter);

    private native void nSetGreenScreen(long enginePtr, String color, boolean similarity,
                                        float degree, boolean hasSmoothSpill);

    private native void nSetSegmentInfoFlipY(long enginePtr, boolean flipY);

    private native void nSetSegmentBackgroundProcessType(long enginePtr, int backgroundType);

    private native void nSetPowerSaving(long enginePtr, boolean enable);

    private native long nAllocateNativeBuffer(byte[] data);

    private native long nCopyNativeBuffer(long enginePtr, long precessBuffer, long nativeBuffer);

    private native void setLogDebug(long instancePtr, boolean isDebug);

    private native void nSetAlgAsych(long enginePtr, int algType, boolean isSync);

    private native float nGetBeautyParams(long enginePtr, int beautyType);

    private native void nSetAISegmentForegroundPadding(long enginePtr, int paddingValue);

    private native void nEnableBeautyType(long enginePtr, int beautyType, boolean enable, boolean alighEnable);

    private native void nSetBeautyParams(long enginePtr, int beautyType, float beautyValue);

    private native void nSetMakeupImage(long enginePtr, int makeupType, String[] imgPath,
                                        int imageWidth, int imageHeight);

    private native void nSetMakeupAlpha(long enginePtr, int makeupType, float alpha, float alaphExtra);

    private native void nUpdateFaceShape(long enginePtr, int faceType, float beautyValue);

    private native void nSetFaceShapeClipEdge(long enginePtr, int clipMode);

    private native void nUpdateBodyShape(long enginePtr, int bodyType, float beautyValue);

    private native void nSetEffect(long enginePtr, int effectType);

    private native void nEnableEffect(long enginePtr, int effectType, boolean enable);

    private native boolean nIsEffectEnable(long enginePtr, int effectType);

    private native boolean nIsEffectExit(long enginePtr, int effectType);

    private native void nUpdateOesTextureMatrix(long enginePtr, float[] matrix);

    private native void nSetCurrentPts(long enginePtr, long currentPts);

    private native boolean nIsOutputNV12Data(long enginePtr);

    private native void nSetOutputNV12Data(long enginePtr);

    private native void nRemoveOutTexture(long enginePtr);

    private native void nRelease(long enginePtr);

    private native void nUpdateInputTextureId(long instance, int textureId);

    private native void nSetInputTexture(long instance, int textureId, int textureWidth,
                                         int textureHeight, boolean isOesTexture);

    private native void nSetScreenViewport(long instance, int x, int y, int width, int height);

    private native void nSetInputFlip(long instance, int flipType);

    private native void nUpdateOutTexture(long instance, int textureId, int textureWidth, int textureHeight,
                                          boolean autoRelease);

    private native int nAutoGenOutTexture(long instance, boolean flipVertical);

    private native void nSetRenderAndFaceFlip(long instance, int renderFlipType, int faceFlipType);

    private native void nSetOutputRect(long instance, int x, int y, int width, int height);

    private native void nGetOutSize(long instance, int[] outSize);

    private native void nSetAlgFrameInterval(long instance, int algId, int interval);

    private native void nSetAlgResourcePath(long instance, int algId, String algResourcePath);

    private native long nInit(Context ctx, QueenConfig queenConfig);

    /**
     * Reads the flag copied from QueenLoader during class initialization.
     */
    private static boolean isLibraryLoaded() {
        return sLibraryLoaded;
    }

    //***********************************************native end********************************************************//
    private boolean initialized() {
        // A nonzero pointer is the only test for a live engine.
        return mEnginePtr != 0;
    }

    /**
     * Raw native pointer; 0 once release() has run.
     */
    public long getEngineHandler() {
        return mEnginePtr;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Set by the first render or renderTexture; the package-level setter below can overwrite it.
     */
    long getGlThreadId() {
        return mGlThreadId;
    }

    void setGlThreadId(long glThreadId) {
        this.mGlThreadId = glThreadId;
    }
}
