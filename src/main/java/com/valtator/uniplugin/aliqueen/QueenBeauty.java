/*
 * Runs a QueenEngine that applies beauty, face-shape, makeup, filter and material effects to
 * camera frames on the GL thread. onTextureInput is the entry point for each frame: it records the
 * calling thread as the GL thread, replays queued setting commands, runs the algorithms and
 * renders into an output texture whose id replaces the input. Setters called from any other
 * thread, or while the engine is null, are queued as small command objects under mCmdLock.
 * Orientation comes from a sensor listener and the display rotation. onDrawFrame(long, …)
 * refreshes the angle fields and copies raw buffers only in asynchronous mode.
 */
package com.valtator.uniplugin.aliqueen;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.valtator.uniplugin.AliLivePusher;
import com.taobao.android.libqueen.QueenEngine;
import com.taobao.android.libqueen.Texture2D;
import com.taobao.android.libqueen.exception.InitializationException;

import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.List;

public class QueenBeauty {
    private static final String TAG = "QueenBeauty";
    private static final int DEFAULT_MAKEUP_FPS = 15; // 默认彩妆帧率
    private static final float DEFAULT_MAKEUP_ALPHA = 0.8f; //彩妆强度
    private static final float DEFAULT_MAKEUP_MALE_ALPHA = 0.2f; //彩妆强度
    //设置数据同步还是异步
    private static boolean USE_FRAME_SYNCHRONIZED = true;
    private final Context mContext;
    /**
     * Guards mCmdList, which any thread appends to through isCurrentTextureThread and which the GL
     * thread drains in updateSettings.
     */
    private final Object mCmdLock = new Object();
    private final List<Object> mCmdList = new LinkedList<>();
    private AliLivePusher aliLivePusher = null; // AliLivePusher实例
    private QueenEngine mMediaChainEngine;
    /**
     * Stays -1 until the first onTextureInput, so every setter call before then is queued.
     */
    private long glThreadId = -1;
    private Texture2D mOutTexture2D = null;
    /**
     * Both sizes start at 0, so the first frame always takes the resize branch in onTextureInput.
     */
    private int lastTextureWidth = 0;
    private int lastTextureHeight = 0;
    private OrientationEventListener mOrientationListener;
    /**
     * The device angle quantized by the orientation listener: 0, 90, 180, 270, or 360 for readings
     * near the top.
     */
    private int mDeviceOrientation = 0;
    /**
     * Volatile because the flag is set from a caller's thread and read on the GL thread.
     */
    private volatile boolean isBeautyEnable = false;
    /**
     * Set after the first render; until then onDrawFrame(long, …) copies no buffer.
     */
    private volatile boolean isAlgDataRendered = false;

    //相机角度改变时,纠正算法数据
    private Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();

    private int mCurCameraId = -1; // 当前相机id

    /**
     * inputAngle, outAngle and flipAxis are written by setCameraAngles4Front/Back and read by
     * onTextureInput.
     */
    private int inputAngle; //把原始数据的朝向纠正
    private int outAngle;  //输出画面方向

    private int mAlgDataFormat;
    private int mAlgDataWidth;
    private int mAlgDataHeight;
    private int mAlgDataStride;
    /**
     * Pointer returned by copyNativeBuffer; while it is 0 the asynchronous branch skips the
     * algorithm call.
     */
    private long mAlgNativeBufferPtr;

    private int flipAxis;

    public QueenBeauty(AliLivePusher aliLivePusher) {
        this.aliLivePusher = aliLivePusher;
        mContext = aliLivePusher.getContext();
        initOrientationListener(mContext);
        try {
            // If creation throws, the engine stays null: onTextureInput returns its input
            // unchanged, and every setter queues its command.
            mMediaChainEngine = new QueenEngine(mContext, false);
        } catch (InitializationException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        Log.d(TAG, "release");

        destroyOrientationListener();

        if (mOutTexture2D != null) {
            mOutTexture2D.release();
            mOutTexture2D = null;
        }
        if (mMediaChainEngine != null) {
            mMediaChainEngine.release();
            mMediaChainEngine = null;
        }

        isBeautyEnable = false;
    }

    public String getVersion() {
        return "";
    }

    public void setBeautyEnable(boolean enable) {
        this.isBeautyEnable = enable;
    }

    public void setBeautyType(int type, boolean enable) {
        SetBeautyTypeCmd cmd = new SetBeautyTypeCmd();
        cmd.type = type;
        cmd.enable = enable;
        // Each setter builds its command before the thread check so that the command can be queued
        // and replayed later by updateSettings.
        if (!isCurrentTextureThread(cmd)) {
            return;
        }

        if (mMediaChainEngine != null) {
            mMediaChainEngine.enableBeautyType(type, enable);
        }
    }

    private static class SetBeautyTypeCmd {
        public int type;
        public boolean enable;
    }

    public void setBeautyParams(int type, float value) {
        SetBeautyParamCmd cmd = new SetBeautyParamCmd();
        cmd.type = type;
        cmd.value = value;
        if (!isCurrentTextureThread(cmd)) {
            return;
        }
        // Reached only on the GL thread with a non-null engine, since isCurrentTextureThread
        // returns false otherwise.
        mMediaChainEngine.setBeautyParam(type, value);
    }

    private static class SetBeautyParamCmd {
        public int type;
        public float value;
    }

    public void setFaceShapeParams(int type, float value) {
        SetFaceShapeCmd cmd = new SetFaceShapeCmd();
        cmd.type = type;
        cmd.value = value;
        if (!isCurrentTextureThread(cmd)) {
            return;
        }

        mMediaChainEngine.updateFaceShape(type, value);
    }

    private static class SetFaceShapeCmd {
        public int type;
        public float value;
    }

    public void setMakeupParams(int type, String path) {
        MakeupImageCmd cmd = new MakeupImageCmd();
        cmd.type = type;
        cmd.path = path;
        if (!isCurrentTextureThread(cmd)) {
            return;
        }

        // A null or empty path passes an empty image array instead of a one-element array; either
        // way the alpha is then set to the fixed defaults 0.8 and 0.2.
        if (!TextUtils.isEmpty(path)) {
            mMediaChainEngine.setMakeupImage(type, new String[]{path}, getBlendTypeByMakeupType(type), DEFAULT_MAKEUP_FPS);
        } else {
            String[] emptyPath = {};
            mMediaChainEngine.setMakeupImage(type, emptyPath, getBlendTypeByMakeupType(type), DEFAULT_MAKEUP_FPS);
        }
        mMediaChainEngine.setMakeupAlpha(type, DEFAULT_MAKEUP_ALPHA, DEFAULT_MAKEUP_MALE_ALPHA);
    }

    private static class MakeupImageCmd {
        public int type;
        public String path;
    }

    // 按彩妆类型选择混合模式
    private static int getBlendTypeByMakeupType(int makeupType) {
        // Only makeup types 3 and 1 get their own blend modes; every other type gets 0.
        if (makeupType == 3) {
            return 13;
        } else if (makeupType == 1) {
            return 12;
        }
        return 0;
    }

    public void setFilterParams(String path) {
        SetFilterParamsCmd cmd = new SetFilterParamsCmd();
        cmd.path = path;
        if (!isCurrentTextureThread(cmd)) {
            return;
        }

        if (mMediaChainEngine != null) {
            mMediaChainEngine.setFilter(path);
        }
    }

    private static class SetFilterParamsCmd {
        public String path;
    }

    public void setMaterialParams(String path) {
        SetMaterialParamsCmd cmd = new SetMaterialParamsCmd();
        cmd.path = path;
        // One command class serves both add and remove, told apart by this flag, so replay keeps
        // the order of adds and removes.
        cmd.add = true;
        if (!isCurrentTextureThread(cmd)) {
            return;
        }

        if (mMediaChainEngine != null) {
            mMediaChainEngine.addMaterial(path);
        }
    }

    public void removeMaterialParams(String path) {
        SetMaterialParamsCmd cmd = new SetMaterialParamsCmd();
        cmd.path = path;
        cmd.add = false;
        if (!isCurrentTextureThread(cmd)) {
            return;
        }

        if (mMediaChainEngine != null) {
            mMediaChainEngine.removeMaterial(path);
        }
    }

    private static class SetMaterialParamsCmd {
        public String path;
        public boolean add;
    }

    public int onTextureInput(int inputTextureId, int textureWidth, int textureHeight) {
        // Recorded before the enable check, so setters called on this thread apply directly even
        // while beauty is off. Commands queued from other threads wait until beauty is enabled,
        // because updateSettings runs only after this check.
        glThreadId = Thread.currentThread().getId();

        if (mMediaChainEngine == null || !isBeautyEnable) {
            return inputTextureId;
        }

        // Applies queued commands first so they take effect on this very frame.
        updateSettings();

        int[] pPrevFrameBuf = new int[1];
        // Saves the caller's framebuffer binding; it is rebound just before the output texture id
        // is returned.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, IntBuffer.wrap(pPrevFrameBuf));

        mMediaChainEngine.setInputTexture(inputTextureId, textureWidth, textureHeight, false);

        // On a size change, for example 720x1280 to 1280x720, the old output texture is released
        // and the viewport is reset, and the next block creates a texture of the new size.
        if ((lastTextureWidth != textureWidth) || (lastTextureHeight != textureHeight)) {
            if (mOutTexture2D != null) {
                mOutTexture2D.release();
                mOutTexture2D = null;
            }
            lastTextureWidth = textureWidth;
            lastTextureHeight = textureHeight;

            mMediaChainEngine.setScreenViewport(0, 0, textureWidth, textureHeight);
        }

        if (mOutTexture2D == null) {
            mOutTexture2D = mMediaChainEngine.autoGenOutTexture();
        }

        if (mOutTexture2D == null) {
            return inputTextureId;
        }

        if (USE_FRAME_SYNCHRONIZED) {
            mMediaChainEngine.setInputFlip(0);
            // Example: outAngle 90 gives angles (270, 90) with flip 2; outAngle 180 gives (0, 0)
            // with flip 0; outAngle 0 gives (180, 180).
            if (outAngle == 90 || outAngle == 270) {
                mMediaChainEngine.setRenderAndFaceFlip(2, 0);
                mMediaChainEngine.updateInputTextureBufferAndRunAlg(360 - outAngle, outAngle,
                        2, false);
            } else {
                mMediaChainEngine.setRenderAndFaceFlip(0, 2);
                mMediaChainEngine.updateInputTextureBufferAndRunAlg(180 - outAngle, 180 - outAngle,
                        0, false);
            }
        } else {
            // 异步方式
            if (mAlgNativeBufferPtr != 0) {
                // Uses the buffer and the format, size and stride last stored by onDrawFrame(long,
                // …), with the angles and flip axis from setCameraAngles4Front/Back.
                mMediaChainEngine.updateInputNativeBufferAndRunAlg(mAlgNativeBufferPtr, mAlgDataFormat, mAlgDataWidth, mAlgDataHeight, mAlgDataStride,
                        inputAngle, outAngle, flipAxis);
            }
        }
        int ret = mMediaChainEngine.render();
        isAlgDataRendered = true;

        // On either license error a debug message with code -100 is fired and the unprocessed
        // input texture is returned.
        if ((ret == -9) || (ret == -10)) { //License 校验失败提醒
            if (aliLivePusher != null) {
                aliLivePusher.fireDebugMsg(-100, "queenBeaty, license校验失败.(" + ret + ")");
            }
            return inputTextureId;
        }

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, pPrevFrameBuf[0]);
        return mOutTexture2D.getTextureId();
    }

    /**
     * Computes its angles into locals (outAngle shadows the field), so the angles used by
     * onTextureInput are not changed; for example, display 0 and device 0 give inAngle 270 and
     * outAngle 180.
     */
    public void onDrawFrame(byte[] dataArray, int imageWidth, int imageHeight,
                            int format, int rotation) {

        if (mMediaChainEngine == null || !isBeautyEnable) {
            return;
        }
        int displayOrientation = getDisplayOrientation();
        int inAngle = 0;
        int outAngle = 0;
        if (displayOrientation == 90 || displayOrientation == 270) {
            inAngle = (630 - mDeviceOrientation) % 360;
            outAngle = (displayOrientation - mDeviceOrientation + 360) % 360;
        } else if (displayOrientation == 0 || displayOrientation == 180) {
            inAngle = (630 - mDeviceOrientation) % 360;
            outAngle = (180 + displayOrientation - mDeviceOrientation + 360) % 360;
        }
        mMediaChainEngine.updateInputDataAndRunAlg(dataArray, imageWidth, imageHeight,
                format, rotation,
                inAngle, outAngle, 0);
    }

    /**
     * Recomputes the angle fields on every call whether or not beauty is enabled, so
     * onTextureInput always sees the current orientation.
     */
    public void onDrawFrame(long pBuffer, int dataType, int imageWidth, int imageHeight,
                            int stride, int cameraId) {
        if (mMediaChainEngine == null) {
            return;
        }

        // Camera info is fetched only when the camera id changes; -1 as the starting id forces a
        // fetch on the first frame.
        if (cameraId != mCurCameraId) {
            Camera.getCameraInfo(cameraId, mCameraInfo);
            mCurCameraId = cameraId;
        }

        if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            setCameraAngles4Front();
        } else {
            setCameraAngles4Back();
        }

        // Continues only in asynchronous mode and after at least one render.
        if (!isAlgDataRendered || USE_FRAME_SYNCHRONIZED) {
            return;
        }
        //异步方式
        long length = 0;

        // 按数据格式计算缓冲区字节数
        if (dataType == 1) {
            // Bytes per pixel are 1.5, 3 or 4 for data types 1, 0 and 2; for example, 640x480 of
            // type 1 gives 460800 bytes.
            length = (long) (imageWidth * imageHeight * 1.5);
        } else if (dataType == 0) {
            length = imageWidth * imageHeight * 3;
        } else if (dataType == 2) {
            length = imageWidth * imageHeight * 4;
        }
        // An unrecognized data type leaves the length at 0, so the previous buffer and its
        // metadata stay in use.
        if (length > 0) {
            mAlgNativeBufferPtr = mMediaChainEngine.copyNativeBuffer(pBuffer, length);
            mAlgDataFormat = dataType;
            mAlgDataWidth = imageWidth;
            mAlgDataHeight = imageHeight;

            mAlgDataStride = stride;
        }
    }

    private void initOrientationListener(Context context) {
        mOrientationListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) return;
                // Rounds to the nearest multiple of 90: 44 gives 0, 46 gives 90, and 350 gives 360
                // rather than 0.
                int displayOrientation = (orientation + 45) / 90 * 90;
                if (mDeviceOrientation != displayOrientation) {
                    Log.d(TAG, "Orientation Changed! displayOrientation: " + mDeviceOrientation + "->" + displayOrientation);
                    mDeviceOrientation = displayOrientation;
                }
            }
        };
        // If the sensor cannot report orientation, mDeviceOrientation stays 0.
        if (mOrientationListener.canDetectOrientation()) {
            Log.d(TAG, "Can detect orientation");
            mOrientationListener.enable();
        } else {
            Log.d(TAG, "Cannot detect orientation");
            mOrientationListener.disable();
        }
    }

    private void destroyOrientationListener() {
        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }
    }

    // 获取屏幕旋转角度
    private int getDisplayOrientation() {
        int rotation = 0;
        // Returns 0 without a context; otherwise maps the Surface rotation constant to degrees,
        // with unknown values also giving 0.
        if (mContext != null) {
            rotation = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRotation();
        } else {
            return rotation;
        }

        switch (rotation) {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
            default:
                rotation = 0;
                break;
        }
        return rotation;
    }

    /**
     * Maps a beauty type name to the engine's integer; null or unknown names give -1.
     */
    public Integer getBeautyTypeInt(String name) {
        if (name == null) {
            return -1;
        }
        if (name.equals("kSkinBuffing")) {
            return 0;
        }
        if (name.equals("kFaceBuffing")) {
            return 1;
        }
        if (name.equals("kMakeup")) {
            return 2;
        }
        if (name.equals("kFaceShape")) {
            return 3;
        }
        if (name.equals("kSkinWhiting")) {
            return 4;
        }
        if (name.equals("kHSV")) {
            return 5;
        }
        if (name.equals("kLUT")) {
            return 6;
        }
        if (name.equals("kBTBackgroundProcess")) {
            return 7;
        }
        if (name.equals("kBodyShape")) {
            return 8;
        }
        if (name.equals("kBTAutoFilter")) {
            return 21;
        }
        return -1;
    }

    /**
     * Maps a beauty parameter name to its integer in the same way; null or unknown names give -1.
     */
    public Integer getBeautyParamInt(String name) {
        if (name == null) {
            return -1;
        }
        if (name.equals("kBPSkinBuffing")) {
            return 1;
        }
        if (name.equals("kBPSkinSharpen")) {
            return 2;
        }
        if (name.equals("kBPSkinWhitening")) {
            return 3;
        }
        if (name.equals("kBPPouch")) {
            return 4;
        }
        if (name.equals("kBPNasolabialFolds")) {
            return 5;
        }
        if (name.equals("kBPLUT")) {
            return 6;
        }
        if (name.equals("kBPWhiteTeeth")) {
            return 7;
        }
        if (name.equals("kBPLipstick")) {
            return 8;
        }
        if (name.equals("kBPBlush")) {
            return 9;
        }
        if (name.equals("kBPLipstickColorParam")) {
            return 10;
        }
        if (name.equals("kBPLipstickGlossParam")) {
            return 11;
        }
        if (name.equals("kBPLipstickBrightnessParam")) {
            return 12;
        }
        if (name.equals("kBPBrightenEye")) {
            return 13;
        }

        if (name.equals("kBPSkinRed")) {
            return 14;
        }
        if (name.equals("kBPWrinkles")) {
            return 15;
        }

        if (name.equals("kBPBrightenFace")) {
            return 16;
        }
        return -1;
    }

    private void setCameraAngles4Front() {
        inputAngle = outAngle = 0;

        int displayOrientation = getDisplayOrientation();

        if (displayOrientation == 90 || displayOrientation == 270) {
            // Example: display 90 and device 0 give inputAngle 270 and outAngle 90; display 0 and
            // device 90 give inputAngle 180 and outAngle 90.
            inputAngle = (630 - mDeviceOrientation) % 360;
            outAngle = (displayOrientation - mDeviceOrientation + 360) % 360;
        } else if (displayOrientation == 0 || displayOrientation == 180) {
            inputAngle = (630 - mDeviceOrientation) % 360;
            outAngle = (180 + displayOrientation - mDeviceOrientation + 360) % 360;
        }
        flipAxis = 2;
    }

    private void setCameraAngles4Back() {
        int displayOrientation = getDisplayOrientation();
        // Example with camera orientation 90 and display 0: device 0 gives inputAngle 90 and
        // outAngle 180; device 90 gives inputAngle 180, and outAngle becomes 270 through the
        // override below.
        inputAngle = (mCameraInfo.orientation + mDeviceOrientation) % 360;
        outAngle = ((mDeviceOrientation % 360) - displayOrientation + 360) % 360;
        if (displayOrientation == 0 || displayOrientation == 180) {
            outAngle = (180 + displayOrientation - mDeviceOrientation + 360) % 360;
            if (mDeviceOrientation % 180 == 90) {
                outAngle = (mDeviceOrientation + 180) % 360;
            }
        }

        flipAxis = 2;
    }

    private void updateSettings() {
        // The queue is copied and cleared under the lock and then replayed in the order it was
        // queued. Replay runs on the GL thread with a non-null engine, so each setter passes its
        // thread check and applies directly instead of queuing again.
        synchronized (mCmdLock) {
            List<Object> copy = new LinkedList<>(mCmdList);
            mCmdList.clear();
            for (Object object : copy) {
                if (object instanceof SetBeautyTypeCmd) {
                    SetBeautyTypeCmd cmd = (SetBeautyTypeCmd) object;
                    setBeautyType(cmd.type, cmd.enable);
                } else if (object instanceof SetBeautyParamCmd) {
                    SetBeautyParamCmd cmd = (SetBeautyParamCmd) object;
                    setBeautyParams(cmd.type, cmd.value);
                } else if (object instanceof SetFilterParamsCmd) {
                    SetFilterParamsCmd cmd = (SetFilterParamsCmd) object;
                    setFilterParams(cmd.path);
                } else if (object instanceof SetMaterialParamsCmd) {
                    SetMaterialParamsCmd cmd = (SetMaterialParamsCmd) object;
                    if (cmd.add) {
                        setMaterialParams(cmd.path);
                    } else {
                        removeMaterialParams(cmd.path);
                    }
                } else if (object instanceof SetFaceShapeCmd) {
                    SetFaceShapeCmd cmd = (SetFaceShapeCmd) object;
                    setFaceShapeParams(cmd.type, cmd.value);
                } else if (object instanceof MakeupImageCmd) {
                    MakeupImageCmd cmd = (MakeupImageCmd) object;
                    setMakeupParams(cmd.type, cmd.path);
                }
            }
        }
    }

    /**
     * Returns true only on the thread last recorded by onTextureInput and with an engine present;
     * otherwise it appends the command to the queue and returns false.
     */
    private boolean isCurrentTextureThread(Object command) {
        long curGlThreadId = Thread.currentThread().getId();

        if (mMediaChainEngine == null || glThreadId != curGlThreadId) {
            //若不在gl线程,则缓存起来稍后被gl线程执行
            Log.w(TAG, "now not in texture thread " + glThreadId + ", " + curGlThreadId);
            synchronized (mCmdLock) {
                mCmdList.add(command);
            }
            return false;
        }
        return true;
    }
}
