/*
 * Stand-in for the live-push engine (camera, encoder and RTMP client), which no registry serves.
 * It captures, encodes and sends nothing, but it keeps the push state and answers as the engine
 * would: a call in a state where it makes no sense throws IllegalStateException naming the state,
 * the listeners hear each change, frames run through the custom detect and filter hooks on a frame
 * thread of its own, and while pushing it drives the project's audio bridge
 * (com.alivc.component.voice) the way the engine's native side does.
 */
package com.alivc.live.pusher;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.view.SurfaceView;

import com.alivc.component.custom.AlivcLivePushCustomDetect;
import com.alivc.component.custom.AlivcLivePushCustomFilter;
import com.alivc.component.voice.AudioRecordJNI;
import com.alivc.component.voice.AudioTrackJNI;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AlivcLivePusher {
    /** The stand-in camera's limits. */
    private static final int MAX_ZOOM = 10;
    private static final int MIN_EXPOSURE = -4;
    private static final int MAX_EXPOSURE = 4;
    /** The texture the stand-in camera renders each frame into. */
    private static final int FRAME_TEXTURE = 7;
    private static final int BACK_CAMERA = AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK.getCameraId();

    /** Which pusher each audio bridge object belongs to, so that a device error reaches it. */
    private static final Map<Object, AlivcLivePusher> sAudioOwners =
            Collections.synchronizedMap(new WeakHashMap<>());
    private static long sNextNativePtr = 1;

    private volatile AlivcLivePushStats state = AlivcLivePushStats.IDLE;
    private AlivcLivePushConfig config;
    private boolean screen;
    private boolean screenPaused;
    private ScheduledExecutorService frameThread;

    private AlivcLivePushErrorListener errorListener;
    private AlivcLivePushInfoListener infoListener;
    private AlivcLivePushNetworkListener networkListener;
    private AlivcLivePushBGMListener bgmListener;
    private AlivcLivePushCustomDetect customDetect;
    private AlivcLivePushCustomFilter customFilter;

    private volatile AlivcResolutionEnum resolution;
    private int targetVideoBitrate;
    private int minVideoBitrate;
    private boolean cameraOn;
    private boolean cameraMix;
    private int cameraId;
    private int zoom;
    private int exposure;
    private boolean flash;
    private boolean autoFocus;
    private boolean mute;
    private boolean denoise;

    private final Set<Integer> addons = new HashSet<>();
    private int nextAddonId = 1;
    private AudioRecordJNI audioRecord;
    private AudioTrackJNI audioTrack;
    private boolean bgmPaused;

    /**
     * Returns a fixed label rather than a version number, which the real engine reports here.
     */
    public static String getSDKVersion() {
        return "live-push engine stand-in (stubs/)";
    }

    /** Called by the audio bridge's native side with a device error of one of its objects. */
    static void notifyAudioDeviceError(Object audioBridge, int code, String msg) {
        AlivcLivePusher owner = sAudioOwners.get(audioBridge);
        if (owner != null && owner.errorListener != null) {
            owner.errorListener.onSystemError(owner, new AlivcLivePushError(code, msg));
        }
    }

    public void init(Context context, AlivcLivePushConfig config) {
        check(state == AlivcLivePushStats.IDLE, "init");
        this.config = config;
        screen = AlivcLivePushConfig.takeMediaProjectionPermissionResultData() != null;
        resolution = config.getResolution();
        targetVideoBitrate = config.getTargetVideoBitrate();
        minVideoBitrate = config.getMinVideoBitrate();
        cameraId = config.getCameraType();
        exposure = config.getExposure();
        flash = config.isFlash() && cameraId == BACK_CAMERA;
        autoFocus = config.isAutoFocus() && isCameraSupportAutoFocus();
        frameThread = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "AlivcLivePusher-frame");
            thread.setDaemon(true);
            return thread;
        });
        state = AlivcLivePushStats.INIT;
    }

    /**
     * Sets nothing: the level is only passed to LogUtil.d, whereas the real engine changes how
     * much it logs.
     */
    public void setLogLevel(AlivcLivePushLogLevel level) {
        LogUtil.d("AlivcLivePusher", "log level " + level);
    }

    public void setLivePushErrorListener(AlivcLivePushErrorListener listener) {
        errorListener = listener;
    }

    public void setLivePushInfoListener(AlivcLivePushInfoListener listener) {
        infoListener = listener;
    }

    public void setLivePushNetworkListener(AlivcLivePushNetworkListener listener) {
        networkListener = listener;
    }

    public void setLivePushBGMListener(AlivcLivePushBGMListener listener) {
        bgmListener = listener;
    }

    public void setCustomDetect(AlivcLivePushCustomDetect detect) {
        customDetect = detect;
    }

    public void setCustomFilter(AlivcLivePushCustomFilter filter) {
        customFilter = filter;
    }

    // ---- preview and push ----

    public void startPreview(SurfaceView view) {
        check(state == AlivcLivePushStats.INIT && !screen, "startPreview");
        onFrameThread(() -> {
            if (customDetect != null) customDetect.customDetectCreate();
            if (customFilter != null) customFilter.customFilterCreate();
        });
        state = AlivcLivePushStats.PREVIEWED;
        cameraOn = true;
        if (infoListener != null) infoListener.onPreviewStarted(this);
        onFrameThread(this::processFrame);
        if (infoListener != null) infoListener.onFirstFramePreviewed(this);
    }

    public void stopPreview() {
        check(state == AlivcLivePushStats.PREVIEWED, "stopPreview");
        onFrameThread(() -> {
            if (customDetect != null) customDetect.customDetectDestroy();
            if (customFilter != null) customFilter.customFilterDestroy();
        });
        state = AlivcLivePushStats.INIT;
        cameraOn = false;
        if (infoListener != null) infoListener.onPreviewStoped(this);
    }

    public void startPush(String url) {
        if (url == null || !url.startsWith("rtmp://")) {
            throw new IllegalArgumentException("push url must start with rtmp://: " + url);
        }
        check(state == AlivcLivePushStats.PREVIEWED || (state == AlivcLivePushStats.INIT && screen), "startPush");
        state = AlivcLivePushStats.PUSHED;
        startAudioCapture();
        if (infoListener != null) {
            infoListener.onPushStarted(this);
            infoListener.onFirstAVFramePushed(this);
        }
    }

    public void pause() {
        check(state == AlivcLivePushStats.PUSHED, "pause");
        state = AlivcLivePushStats.PAUSED;
        if (audioRecord != null) audioRecord.pause();
        if (infoListener != null) infoListener.onPushPauesed(this);
    }

    public void resume() {
        check(state == AlivcLivePushStats.PAUSED, "resume");
        state = AlivcLivePushStats.PUSHED;
        if (audioRecord != null) audioRecord.resume();
        if (infoListener != null) infoListener.onPushResumed(this);
    }

    public void stopPush() {
        check(isPushing(), "stopPush");
        stopAudioCapture();
        state = screen ? AlivcLivePushStats.INIT : AlivcLivePushStats.PREVIEWED;
        if (infoListener != null) infoListener.onPushStoped(this);
    }

    public void restartPush() {
        check(isPushing(), "restartPush");
        stopAudioCapture();
        state = AlivcLivePushStats.PUSHED;
        startAudioCapture();
        if (infoListener != null) infoListener.onPushRestarted(this);
    }

    /** Reconnects to the given URL, or to the current one when it is null. */
    public void reconnectPushAsync(String url) {
        // Nothing reconnects: onReconnectStart and onReconnectSucceed both fire before this
        // returns, while the real engine reconnects in the background and reports later.
        check(isPushing(), "reconnectPushAsync");
        if (url != null && !url.startsWith("rtmp://")) {
            throw new IllegalArgumentException("push url must start with rtmp://: " + url);
        }
        if (networkListener != null) {
            networkListener.onReconnectStart(this);
            networkListener.onReconnectSucceed(this);
        }
    }

    /** Releases the engine: its frame thread ends, and the pusher is IDLE until init again. */
    public void destroy() {
        if (frameThread != null) frameThread.shutdownNow();
        state = AlivcLivePushStats.IDLE;
    }

    public AlivcLivePushStats getCurrentStatus() {
        return state;
    }

    public boolean isPushing() {
        return state == AlivcLivePushStats.PUSHED || state == AlivcLivePushStats.PAUSED;
    }

    public boolean isNetworkPushing() {
        return state == AlivcLivePushStats.PUSHED;
    }

    // ---- encoding ----

    public void changeResolution(AlivcResolutionEnum resolution) {
        check(state != AlivcLivePushStats.IDLE, "changeResolution");
        this.resolution = resolution;
    }

    /**
     * The mode is only state-checked and then dropped; the real engine changes how the preview is
     * shown.
     */
    public void setPreviewMode(AlivcPreviewDisplayMode mode) {
        check(state != AlivcLivePushStats.IDLE, "setPreviewMode");
    }

    /**
     * The mode is only state-checked and then dropped; the real engine changes how it trades
     * quality for bitrate.
     */
    public void setQualityMode(AlivcQualityModeEnum mode) {
        check(state != AlivcLivePushStats.IDLE, "setQualityMode");
    }

    public void setTargetVideoBitrate(int bitrate) {
        targetVideoBitrate = bitrate;
    }

    public void setMinVideoBitrate(int bitrate) {
        minVideoBitrate = bitrate;
    }

    public AlivcLivePushStatsInfo getLivePushStatsInfo() {
        check(state != AlivcLivePushStats.IDLE, "getLivePushStatsInfo");
        AlivcLivePushStatsInfo info = new AlivcLivePushStatsInfo();
        boolean sending = state == AlivcLivePushStats.PUSHED;
        int fps = config.getFps().getFps();
        int[] size = encodingSize();
        Runtime runtime = Runtime.getRuntime();
        // The cpu value is never set and stays 0, memory is this process's Java heap in use in
        // MiB, and audio bitrate is a fixed 64. At a 32000 Hz sample rate, audio fps is 32000 /
        // 1024 = 31. The real engine measures all of these.
        info.memory = (int) ((runtime.totalMemory() - runtime.freeMemory()) >> 20);
        info.videoEncodingWidth = size[0];
        info.videoEncodingHeight = size[1];
        info.videoEncodeMode = config.getVideoEncodeMode();
        info.videoEncodingGopSize = config.getVideoEncodeGop().getSeconds() * fps;
        info.videoEncodeFps = sending ? fps : 0;
        info.videoUploadeFps = info.videoEncodeFps;
        info.videoEncodeBitrate = sending ? targetVideoBitrate : 0;
        boolean audio = sending && audioRecord != null;
        info.audioEncodeBitrate = audio ? 64 : 0;
        info.audioEncodeFps = audio ? config.getAudioSampleRate().getSampleRate() / 1024 : 0;
        info.pushStats = state;
        return info;
    }

    /** Later, on the frame thread: count frames, interval ms apart but at least one frame apart. */
    public void snapshot(int count, int interval, AlivcSnapshotListener listener) {
        check(state != AlivcLivePushStats.IDLE && state != AlivcLivePushStats.INIT, "snapshot");
        long frameMs = 1000 / config.getFps().getFps();
        long step = Math.max(interval, frameMs);
        for (int i = 0; i < count; i++) {
            frameThread.schedule(() -> {
                processFrame();
                int[] size = encodingSize();
                listener.onSnapshot(Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888));
            }, frameMs + i * step, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The path and rectangle are ignored and nothing is drawn; only the id is tracked.
     */
    public int addDynamicsAddons(String path, float x, float y, float w, float h) {
        check(state != AlivcLivePushStats.IDLE, "addDynamicsAddons");
        addons.add(nextAddonId);
        return nextAddonId++;
    }

    public void removeDynamicsAddons(int id) {
        if (!addons.remove(id)) {
            throw new IllegalArgumentException("no dynamic addon with id " + id);
        }
    }

    // ---- audio ----

    public void setMute(boolean mute) {
        this.mute = mute;
        if (audioRecord != null) audioRecord.setMute(mute);
    }

    /** Takes effect at the next capture start. */
    public void setAudioDenoise(boolean denoise) {
        this.denoise = denoise;
    }

    /**
     * The volume is only state-checked and then dropped; the real engine applies it to capture.
     */
    public void setCaptureVolume(int volume) {
        check(state != AlivcLivePushStats.IDLE, "setCaptureVolume");
    }

    /**
     * Plays nothing: onStarted fires before this returns, and onProgress and onCompleted never
     * come, unlike the real engine, which reports playback as it goes.
     */
    public void startBGMAsync(String path) {
        check(state != AlivcLivePushStats.IDLE, "startBGMAsync");
        if (!new File(path).canRead()) {
            if (bgmListener != null) bgmListener.onOpenFailed();
            return;
        }
        if (audioTrack != null) stopBGMAsync();
        audioTrack = new AudioTrackJNI(nextNativePtr());
        sAudioOwners.put(audioTrack, this);
        audioTrack.init(config.getAudioSampleRate().getSampleRate(), config.getAudioChannels().getChannelCount());
        audioTrack.start();
        bgmPaused = false;
        if (bgmListener != null) bgmListener.onStarted();
    }

    public void pauseBGM() {
        checkBGM(audioTrack != null && !bgmPaused, "pauseBGM");
        audioTrack.pause();
        bgmPaused = true;
        if (bgmListener != null) bgmListener.onPaused();
    }

    public void resumeBGM() {
        checkBGM(audioTrack != null && bgmPaused, "resumeBGM");
        audioTrack.resume();
        bgmPaused = false;
        if (bgmListener != null) bgmListener.onResumed();
    }

    public void stopBGMAsync() {
        checkBGM(audioTrack != null, "stopBGMAsync");
        audioTrack.stop();
        audioTrack.destroy();
        sAudioOwners.remove(audioTrack);
        audioTrack = null;
        if (bgmListener != null) bgmListener.onStoped();
    }

    /**
     * This and the next two setters drop their value after the state check; the real engine
     * applies looping, earsBack and volume.
     */
    public void setBGMLoop(boolean loop) {
        check(state != AlivcLivePushStats.IDLE, "setBGMLoop");
    }

    public void setBGMEarsBack(boolean earsBack) {
        check(state != AlivcLivePushStats.IDLE, "setBGMEarsBack");
    }

    public void setBGMVolume(int volume) {
        check(state != AlivcLivePushStats.IDLE, "setBGMVolume");
    }

    // ---- camera ----

    public void switchCamera() {
        checkCamera("switchCamera");
        cameraId = cameraId == BACK_CAMERA ? AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.getCameraId() : BACK_CAMERA;
        flash = false;
        autoFocus = autoFocus && isCameraSupportAutoFocus();
    }

    /**
     * Flash and autofocus support here depend only on the camera id, with the back camera
     * supporting both; the real engine asks the device.
     */
    public boolean isCameraSupportFlash() {
        return cameraId == BACK_CAMERA;
    }

    public boolean isCameraSupportAutoFocus() {
        return cameraId == BACK_CAMERA;
    }

    public void setFlash(boolean on) {
        checkCamera("setFlash");
        if (on && !isCameraSupportFlash()) {
            throw new IllegalStateException("the front camera has no flash");
        }
        flash = on;
    }

    public void setAutoFocus(boolean on) {
        checkCamera("setAutoFocus");
        if (on && !isCameraSupportAutoFocus()) {
            throw new IllegalStateException("the front camera has no autofocus");
        }
        autoFocus = on;
    }

    /**
     * The point is ignored, so only the autofocus switch changes, and turning it on throws on the
     * front camera.
     */
    public void focusCameraAtAdjustedPoint(int x, int y, boolean autoFocus) {
        setAutoFocus(autoFocus);
    }

    public void setZoom(int zoom) {
        checkCamera("setZoom");
        if (zoom < 0 || zoom > MAX_ZOOM) {
            throw new IllegalArgumentException("zoom " + zoom + " is outside 0.." + MAX_ZOOM);
        }
        this.zoom = zoom;
    }

    public int getMaxZoom() {
        return MAX_ZOOM;
    }

    public void setExposure(int exposure) {
        checkCamera("setExposure");
        if (exposure < MIN_EXPOSURE || exposure > MAX_EXPOSURE) {
            throw new IllegalArgumentException("exposure " + exposure + " is outside " + MIN_EXPOSURE + ".." + MAX_EXPOSURE);
        }
        this.exposure = exposure;
    }

    public int getCurrentExposure() {
        return exposure;
    }

    public int getSupportedMaxExposure() {
        return MAX_EXPOSURE;
    }

    public int getSupportedMinExposure() {
        return MIN_EXPOSURE;
    }

    /**
     * Both mirror setters drop their value after the state check; the real engine mirrors the
     * picture.
     */
    public void setPreviewMirror(boolean mirror) {
        checkCamera("setPreviewMirror");
    }

    public void setPushMirror(boolean mirror) {
        check(state != AlivcLivePushStats.IDLE, "setPushMirror");
    }

    // ---- screen pushing ----

    public void pauseScreenCapture() {
        check(screen && !screenPaused, "pauseScreenCapture");
        screenPaused = true;
    }

    public void resumeScreenCapture() {
        check(screen && screenPaused, "resumeScreenCapture");
        screenPaused = false;
    }

    /** Screen pushing: opens the camera, shown on the view or, with none, not shown. */
    public void startCamera(SurfaceView view) {
        check(screen && state != AlivcLivePushStats.IDLE, "startCamera");
        cameraOn = true;
    }

    public void stopCamera() {
        check(screen && cameraOn, "stopCamera");
        cameraOn = false;
        cameraMix = false;
    }

    /**
     * The rectangle is ignored, and no camera picture is mixed into the stream.
     */
    public void startCameraMix(float x, float y, float w, float h) {
        check(screen && cameraOn, "startCameraMix");
        cameraMix = true;
    }

    public void stopCameraMix() {
        check(cameraMix, "stopCameraMix");
        cameraMix = false;
    }

    // ---- inside the engine ----

    private void check(boolean allowed, String call) {
        if (!allowed) {
            throw new IllegalStateException(call + " is not allowed in state " + state
                    + (screen ? " (screen pusher)" : "") + (cameraOn ? " (camera on)" : ""));
        }
    }

    private void checkCamera(String call) {
        check(cameraOn, call);
    }

    private void checkBGM(boolean allowed, String call) {
        if (!allowed) {
            throw new IllegalStateException(call + " is not allowed: background music "
                    + (audioTrack == null ? "not started" : bgmPaused ? "paused" : "playing"));
        }
    }

    private int[] encodingSize() {
        boolean portrait = config.getPreviewOrientation() == AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT;
        return portrait ? new int[]{resolution.getWidth(), resolution.getHeight()}
                : new int[]{resolution.getHeight(), resolution.getWidth()};
    }

    /** One camera frame through the detect hook, then the filter hook. */
    private void processFrame() {
        int[] size = encodingSize();
        if (customDetect != null) {
            customDetect.customDetectProcess(FRAME_TEXTURE, size[0], size[1], 0, 0, 0);
        }
        if (customFilter != null) {
            customFilter.customFilterProcess(FRAME_TEXTURE, size[0], size[1], 0);
        }
    }

    private void onFrameThread(Runnable work) {
        try {
            frameThread.submit(work).get();
        } catch (Exception e) {
            throw new IllegalStateException("frame thread: " + e.getCause(), e.getCause());
        }
    }

    private static synchronized long nextNativePtr() {
        return sNextNativePtr++;
    }

    private void startAudioCapture() {
        if (config.isVideoOnly()) return;
        audioRecord = new AudioRecordJNI(nextNativePtr());
        sAudioOwners.put(audioRecord, this);
        audioRecord.setMute(mute);
        if (audioRecord.init(config.getAudioSampleRate().getSampleRate(),
                config.getAudioChannels().getChannelCount(), AudioFormat.ENCODING_PCM_16BIT, denoise)) {
            audioRecord.start();
        }
    }

    private void stopAudioCapture() {
        if (audioRecord == null) return;
        audioRecord.stop();
        audioRecord.destroy();
        sAudioOwners.remove(audioRecord);
        audioRecord = null;
    }
}
