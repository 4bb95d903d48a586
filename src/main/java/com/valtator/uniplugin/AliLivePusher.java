/*
 * Exposes a live-streaming pusher as a uni-app native component whose host view is a SurfaceView,
 * with JS-callable methods for configuring, previewing, pushing, background music, snapshots,
 * camera control, beauty effects and screen capture. A shared AlivcLivePushConfig gets defaults
 * when the view is built, is edited by config(), and is read by livePusher_init. livePusher_init
 * builds a fresh AlivcLivePusher and wires every SDK listener to global events whose detail map
 * carries code, msg and usually type. Camera mode builds the pusher in startPreview; screen mode
 * builds it in onActivityResult after the system capture consent returns. Most other methods need
 * that pusher and report through debug events or callbacks.
 */
package com.valtator.uniplugin;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alivc.component.custom.AlivcLivePushCustomDetect;
import com.alivc.component.custom.AlivcLivePushCustomFilter;
import com.alivc.live.pusher.AlivcAudioAACProfileEnum;
import com.alivc.live.pusher.AlivcAudioChannelEnum;
import com.alivc.live.pusher.AlivcAudioSampleRateEnum;
import com.alivc.live.pusher.AlivcAudioSceneModeEnum;
import com.alivc.live.pusher.AlivcEncodeModeEnum;
import com.alivc.live.pusher.AlivcFpsEnum;
import com.alivc.live.pusher.AlivcLivePushBGMListener;
import com.alivc.live.pusher.AlivcLivePushCameraTypeEnum;
import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcLivePushError;
import com.alivc.live.pusher.AlivcLivePushErrorListener;
import com.alivc.live.pusher.AlivcLivePushInfoListener;
import com.alivc.live.pusher.AlivcLivePushLogLevel;
import com.alivc.live.pusher.AlivcLivePushNetworkListener;
import com.alivc.live.pusher.AlivcLivePushStats;
import com.alivc.live.pusher.AlivcLivePushStatsInfo;
import com.alivc.live.pusher.AlivcLivePusher;
import com.alivc.live.pusher.AlivcPreviewDisplayMode;
import com.alivc.live.pusher.AlivcPreviewOrientationEnum;
import com.alivc.live.pusher.AlivcQualityModeEnum;
import com.alivc.live.pusher.AlivcResolutionEnum;
import com.alivc.live.pusher.AlivcSnapshotListener;
import com.alivc.live.pusher.AlivcVideoEncodeGopEnum;
import com.valtator.uniplugin.aliqueen.QueenBeauty;
import com.valtator.uniplugin.tool.floatwindowpermission.FloatWindowManager;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The mode read in the constructor stays fixed for the component's life. "camera" gives a pusher
 * with beauty hooks and preview on the host view. "screen" gives screen capture with an optional
 * floating camera preview. Most JS methods check the mode, the presence of livePusher, or both,
 * and on failure only report through fireDebugMsg or their callback.
 */
public class AliLivePusher extends UniComponent<SurfaceView> {
    /**
     * Gates fireDebugMsg, the okConfig summary in config() and the SDK log level chosen in
     * livePusher_init. While it is false, precondition failures in methods that take no callback
     * produce no event at all, so JS sees nothing.
     */
    private boolean debug = false;//是否开启console提示

    /**
     * Only ever "camera" or "screen". initComponentHostView and every mode-guarded JS method
     * branch on it with an exact string comparison.
     */
    private String mode = "camera";//camera/screen

    /**
     * Both constants are returned unchanged by getVersionInfo, next to the version string the SDK
     * reports about itself.
     */
    private static final String version = "2.1.8";//此uni插件的版本号
    private static final String beatySDKVersion = "lite 1.5.0";//内置美颜版本

    //是否自动申请所需权限
    private boolean permissionAuto = true;


    // 阿里推流参数配置
    private AlivcLivePushConfig livePushConfig = null;
    /**
     * Null until livePusher_init runs, which startPreview does in camera mode and onActivityResult
     * does in screen mode after consent. livePusher_destroy sets it back to null. Nearly every JS
     * method tests it first and answers "请先初始化" when it is absent.
     */
    public AlivcLivePusher livePusher = null;
    /**
     * Created only in camera mode. Its presence decides whether livePusher_init installs the
     * custom detect and filter hooks, and whether the queen* methods do anything.
     */
    private QueenBeauty beautyManager = null;

    //录屏属性
    private final int CAPTURE_PERMISSION_REQUEST_CODE = 0x1123;//权限码

    //camera属性
    private AliLivePusherCameraPreview cameraPreview = null;

    /**
     * Reads the debug, mode and permissionAuto attributes once; initComponentHostView later
     * depends on mode and permissionAuto as set here. A boolean attribute is accepted either as a
     * real Boolean or as the string "true" or "false". Any other value, such as "yes" or 1, leaves
     * the field's default untouched.
     */
    public AliLivePusher(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);

        Map<String, Object> attrs = basicComponentData.getAttrs().getAttr();
        Object debugObj = attrs.get("debug");
        if(debugObj != null){
            if(debugObj.equals(false) || debugObj.toString().equals("false") ){
                this.debug = false;
            }
            else if(debugObj.equals(true) || debugObj.toString().equals("true")){
                this.debug = true;
            }
        }

        // Only the exact strings "camera" and "screen" are recognised. "Screen", "CAMERA" or an
        // unknown value keeps the default "camera". The two checks cannot both match, so their
        // order does not matter.
        Object modeObj = attrs.get("mode");
        if(modeObj != null){
            if(modeObj.toString().equals("camera")){
                this.mode = "camera";
            }
            if(modeObj.toString().equals("screen")){
                this.mode = "screen";
            }
        }

        Object permissionAutoObj = attrs.get("permissionAuto");
        if(permissionAutoObj != null){
            if(permissionAutoObj.equals(false) || permissionAutoObj.toString().equals("false") ){
                this.permissionAuto = false;
            }
            else if(permissionAutoObj.equals(true) || permissionAutoObj.toString().equals("true")){
                this.permissionAuto = true;
            }
        }
    }

    /**
     * Initialize component's host view.
     */
    @Override
    protected SurfaceView initComponentHostView(Context context) {
        // This SurfaceView becomes the preview target that startPreview passes to the pusher in
        // camera mode. setKeepScreenOn keeps the display awake while the view is shown.
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.setVisibility(View.VISIBLE);
        surfaceView.setKeepScreenOn(true);
        // Load config as default
        livePushConfig = new AlivcLivePushConfig();
        // These defaults hold until config() overrides individual entries on this same object:
        // 540P at 20 fps, bitrate control and auto resolution on, portrait, AAC-LC audio at 48
        // kHz, fluency-first quality, aspect-fill preview and autofocus.
        livePushConfig.setResolution(AlivcResolutionEnum.RESOLUTION_540P);
        livePushConfig.setFps(AlivcFpsEnum.FPS_20);
        livePushConfig.setEnableBitrateControl(true);
        livePushConfig.setPreviewOrientation(AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT);
        livePushConfig.setAudioProfile(AlivcAudioAACProfileEnum.AAC_LC);
        livePushConfig.setQualityMode(AlivcQualityModeEnum.QM_FLUENCY_FIRST);
        livePushConfig.setEnableAutoResolution(true);
        livePushConfig.setPreviewDisplayMode(AlivcPreviewDisplayMode.ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FILL);
        livePushConfig.setAutoFocus(true);
        livePushConfig.setAudioSamepleRate(AlivcAudioSampleRateEnum.AUDIO_SAMPLE_RATE_48000);

        // Runs before the mode-specific helper is created, so the permission dialog can appear as
        // soon as the component is built. With permissionAuto false nothing is requested here and
        // no onRequestPermission event fires.
        if(permissionAuto) requestPermissionList();

        // Exactly one helper is created per mode and each receives this component. Camera mode
        // gets the beauty processor; screen mode gets the floating camera preview that
        // screenStartCamera shows and hides.
        if(mode.equals("camera")){
            //摄像头推流模式
            beautyManager = new QueenBeauty(this);
        }else if(mode.equals("screen")){
            //录屏推流模式
            cameraPreview = new AliLivePusherCameraPreview(this);
        }
        return surfaceView;
    }

    /**
     * Tears down in dependency order. The pusher goes first because its custom detect and filter
     * hooks call into beautyManager, which is released next; the floating preview comes last. Each
     * release is wrapped on its own so a failure does not skip the steps after it, and every field
     * ends up null.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();

        try {
            livePusher_destroy();
        }catch (Exception e){}

        // Once the config is null, a later livePusher_init on this instance logs an error and
        // returns without building a pusher.
        livePushConfig = null;
        if(beautyManager != null){
            try {
                beautyManager.release();
            }catch (Exception e){}
        }
        beautyManager = null;

        try {
            cameraPreview.release();
        }catch (Exception e){}
        cameraPreview = null;
    }

    /**
     * Completes the screen-capture flow that screenStart begins; other request codes get only the
     * superclass handling. The outcome goes to haiAliLivePusher_pushInfo with type onScreenStart.
     * Code is -3 when the user declines, 1 after the pusher is rebuilt, and 0 with the exception
     * text if rebuilding throws.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult", "requestCode="+requestCode+", resultCode="+resultCode);
        if(requestCode == CAPTURE_PERMISSION_REQUEST_CODE){
            Map<String, Object> params = new HashMap<>();
            Map<String, Object> extras = new HashMap<>();
            if (resultCode != Activity.RESULT_OK) {
                extras.put("code", -3);
                extras.put("msg", "录屏权限请求，已被拒绝.");
                extras.put("type", "onScreenStart");
                params.put("detail", extras);
                mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_pushInfo", params);
            }
            else{
                try {
                    // 授权成功，需要将此data传递给此请求，方便后面是用到该值
                    AlivcLivePushConfig.setMediaProjectionPermissionResultData(data);
                    // The consent Intent is stored through the config class's static setter before
                    // the pusher is rebuilt, so the new instance is created after the data is in
                    // place. Any previous pusher is fully destroyed first rather than reused.
                    if (livePusher != null) livePusher_destroy();
                    livePusher_init();
                    extras.put("code", 1);
                    extras.put("msg", "录屏开始成功.");
                    extras.put("type", "onScreenStart");
                    params.put("detail", extras);
                    mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_pushInfo", params);

                } catch (Exception e) {
                    extras.put("code", 0);
                    extras.put("msg", "录屏异常."+e.getMessage());
                    extras.put("type", "onScreenStart");
                    params.put("detail", extras);
                    mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_pushInfo", params);

                }
            }
        }
    }

    /**
     * Builds a fresh pusher from the current livePushConfig and attaches every listener. It
     * overwrites the field without stopping an existing instance, which is why both callers run
     * livePusher_destroy first. The log level follows debug at the moment of the call, so toggling
     * debug later affects only the next pusher built.
     */
    private void livePusher_init(){
        // The config is null only before initComponentHostView runs and after onActivityDestroy.
        // In that case no pusher is built and livePusher keeps whatever value it had.
        if(livePushConfig == null){
            Log.e("livePusher_init", "error: livePushConfig is null");
            return;
        }
        livePusher = new AlivcLivePusher();
        livePusher.init(getContext(), livePushConfig);
        // 场景日志相关：设置日志打印等级
        if(debug) livePusher.setLogLevel(AlivcLivePushLogLevel.AlivcLivePushLogLevelInfo);
        else livePusher.setLogLevel(AlivcLivePushLogLevel.AlivcLivePushLogLevelError);
        // 推流错误回调接口
        livePusher.setLivePushErrorListener(new AlivcLivePushErrorListener() {
            @Override
            public void onSystemError(AlivcLivePusher pusher, AlivcLivePushError error) {
                // A null error carries nothing to report, and without a page instance there is
                // nowhere to send the event, so either case returns early.
                if(error == null || mUniSDKInstance == null) return;
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> extras = new HashMap<>();
                extras.put("code", error.getCode());
                extras.put("msg", error.getMsg());
                extras.put("type", "onSystemError");
                params.put("detail", extras);
                mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_pushError", params);
            }
            @Override
            public void onSDKError(AlivcLivePusher pusher, AlivcLivePushError error) {
                if(error == null) return;
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> extras = new HashMap<>();
                extras.put("code", error.getCode());
                extras.put("msg", error.getMsg());
                extras.put("type", "onSDKError");
                params.put("detail", extras);
                mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_pushError", params);
            }
        });
        // Lifecycle callbacks fire haiAliLivePusher_pushInfo with code 1 and a type equal to the
        // callback name. That includes the SDK spellings onPreviewStoped, onPushPauesed and
        // onPushStoped, which JS listeners must match exactly. onPushStatistics and
        // onFirstAVFramePushed emit nothing.
        livePusher.setLivePushInfoListener(new AlivcLivePushInfoListener() {
            //推流统计回调
            @Override
            public void onPushStatistics(AlivcLivePusher pusher, AlivcLivePushStatsInfo statsInfo) {
            }

            @Override
            public void onFirstAVFramePushed(AlivcLivePusher pusher) {
            }
            //预览开始
            @Override
            public void onPreviewStarted(AlivcLivePusher pusher) {
                // Every callback in these listeners returns early when mUniSDKInstance is null, so
                // no event is fired without a page to receive it.
                if(mUniSDKInstance == null) return;
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> extras = new HashMap<>();
                extras.put("code", 1);
                extras.put("msg", "预览开始");
                extras.put("type", "onPreviewStarted");
                params.put("detail", extras);
                mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_pushInfo", params);
            }
            //预览结束
            @Override
            public void onPreviewStoped(AlivcLivePusher pusher) {
                if(mUniSDKInstance == null) return;
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> extras = new HashMap<>();
                extras.put("code", 1);
                extras.put("msg", "预览结束");
                extras.put("type", "onPreviewStoped");
                params.put("detail", extras);
                mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_pushInfo", params);
            }
            //推流开始
            @Override
            public void onPushStarted(AlivcLivePusher pusher) {
                // This is the event that confirms a push has begun; startPush's own debug message
                // only says that the call was accepted.
                if(mUniSDKInstance == null) return;
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> extras = new HashMap<>();
                extras.put("code", 1);
                extras.put("msg", "推流开始");
                extras.put("type", "onPushStarted");
                params.put("detail", extras);
                mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_pushInfo", params);
            }

            @Override
            public void onPushPauesed(AlivcLivePusher pusher) {
                if(mUniSDKInstance == null) return;
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> extras = new HashMap<>();
                extras.put("code", 1);
                extras.put("msg", "推流暂停");
                extras.put("type", "onPushPauesed");
                params.put("detail", extras);
                mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_pushInfo", params);
            }

            @Override
            public void onPushResumed(AlivcLivePusher pusher) {
                if(mUniSDKInstance == null) return;
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> extras = new HashMap<>();
                extras.put("code", 1);
                extras.put("msg", "推流恢复");
                extras.put("type", "onPushResumed");
                params.put("detail", extras);
                mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_pushInfo", params);
            }

            @Override
            public void onPushStoped(AlivcLivePusher pusher) {
                if(mUniSDKInstance == null) return;
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> extras = new HashMap<>();
                extras.put("code", 1);
                extras.put("msg", "推流停止");
                extras.put("type", "onPushStoped");
                params.put("detail", extras);
                mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_pushInfo", params);
            }

            @Override
            public void onPushRestarted(AlivcLivePusher pusher) {
                if(mUniSDKInstance == null) return;
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> extras = new HashMap<>();
                extras.put("code", 1);
                extras.put("msg", "推流重启");
                extras.put("type", "onPushRestarted");
                params.put("detail", extras);
                mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_pushInfo", params);
            }

            @Override
            public void onFirstFramePreviewed(AlivcLivePusher pusher) {
                if(mUniSDKInstance == null) return;
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> extras = new HashMap<>();
                extras.put("code", 1);
                extras.put("msg", "首帧渲染");
                extras.put("type", "onFirstFramePreviewed");
                params.put("detail", extras);
                mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_pushInfo", params);
            }

            @Override
            public void onDropFrame(AlivcLivePusher pusher, int countBef, int countAfter) {
                if(mUniSDKInstance == null) return;
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> extras = new HashMap<>();
                extras.put("code", 1);
                extras.put("msg", "丢帧");
                extras.put("type", "onDropFrame");
                // The counts are forwarded under countBef and countAft, not countAfter, so JS must
                // read those exact keys.
                extras.put("countBef", countBef);
                extras.put("countAft", countAfter);
                params.put("detail", extras);
                mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_pushInfo", params);
            }

            @Override
            public void onAdjustBitRate(AlivcLivePusher pusher, int curBr, int targetBr) {
                if(mUniSDKInstance == null) return;
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> extras = new HashMap<>();
                extras.put("code", 1);
                extras.put("msg", "调整码率");
                extras.put("type", "onAdjustBitRate");
                // Both values are forwarded unchanged in the SDK's units. For example, a step from
                // 1200 down to 800 arrives as curBr 1200 and targetBr 800.
                extras.put("curBr", curBr);
                extras.put("targetBr", targetBr);
                params.put("detail", extras);
                mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_pushInfo", params);
            }

            @Override
            public void onAdjustFps(AlivcLivePusher pusher, int curFps, int targetFps) {
                if(mUniSDKInstance == null) return;
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> extras = new HashMap<>();
                extras.put("code", 1);
                extras.put("msg", "调整帧率");
                extras.put("type", "onAdjustFps");
                // For a frame-rate step from 20 to 15 the detail carries curFps 20 and targetFps
                // 15, so JS can tell a drop from a recovery by comparing the two.
                extras.put("curFps", curFps);
                extras.put("targetFps", targetFps);
                params.put("detail", extras);
                mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_pushInfo", params);
            }
        });
        // 网络状态回调
        livePusher.setLivePushNetworkListener(new AlivcLivePushNetworkListener() {
            @Override
            public void onNetworkPoor(AlivcLivePusher pusher) {
                if(mUniSDKInstance == null) return;
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> extras = new HashMap<>();
                extras.put("code", 1);
                extras.put("msg", "网络差");
                extras.put("type", "onNetworkPoor");
                params.put("detail", extras);
                mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_pushNetwork", params);
            }

            @Override
            public void onNetworkRecovery(AlivcLivePusher pusher) {
                if(mUniSDKInstance == null) return;
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> extras = new HashMap<>();
                extras.put("code", 1);
                extras.put("msg", "网络恢复");
                extras.put("type", "onNetworkRecovery");
                params.put("detail", extras);
                mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_pushNetwork", params);
            }

            @Override
            public void onReconnectStart(AlivcLivePusher pusher) {
                if(mUniSDKInstance == null) return;
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> extras = new HashMap<>();
                extras.put("code", 1);
                extras.put("msg", "网络重连开始");
                extras.put("type", "onReconnectStart");
                params.put("detail", extras);
                mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_pushNetwork", params);
            }

            @Override
            public void onReconnectFail(AlivcLivePusher pusher) {
                if(mUniSDKInstance == null) return;
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> extras = new HashMap<>();
                extras.put("code", 1);
                extras.put("msg", "网络重连失败");
                extras.put("type", "onReconnectFail");
                params.put("detail", extras);
                mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_pushNetwork", params);
            }

            @Override
            public void onReconnectSucceed(AlivcLivePusher pusher) {
                if(mUniSDKInstance == null) return;
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> extras = new HashMap<>();
                extras.put("code", 1);
                extras.put("msg", "网络重连成功");
                extras.put("type", "onReconnectSucceed");
                params.put("detail", extras);
                mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_pushNetwork", params);
            }

            @Override
            public void onConnectFail(AlivcLivePusher pusher) {
                if(mUniSDKInstance == null) return;
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> extras = new HashMap<>();
                extras.put("code", 1);
                extras.put("msg", "网络连接失败");
                extras.put("type", "onConnectFail");
                params.put("detail", extras);
                mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_pushNetwork", params);
            }

            @Override
            public void onSendDataTimeout(AlivcLivePusher pusher) {
                if(mUniSDKInstance == null) return;
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> extras = new HashMap<>();
                extras.put("code", 1);
                extras.put("msg", "网络发送数据超时");
                extras.put("type", "onSendDataTimeout");
                params.put("detail", extras);
                mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_pushNetwork", params);
            }

            @Override
            public void onConnectionLost(AlivcLivePusher pusher) {
            }

            @Override
            public void onSendMessage(AlivcLivePusher pusher) {
                // SEI message confirmations travel on the network event too, under type
                // onSendMessage.
                if(mUniSDKInstance == null) return;
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> extras = new HashMap<>();
                extras.put("code", 1);
                extras.put("msg", "已发送SEI Message 通知");
                extras.put("type", "onSendMessage");
                params.put("detail", extras);
                mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_pushNetwork", params);
            }

            @Override
            public void onPacketsLost(AlivcLivePusher pusher) {
            }

            @Override
            public String onPushURLAuthenticationOverdue(AlivcLivePusher pusher) {
                return null;
            }
        });
        // 背景音乐相关回调
        livePusher.setLivePushBGMListener(new AlivcLivePushBGMListener() {
            @Override
            public void onStarted() {
                if(mUniSDKInstance == null) return;
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> extras = new HashMap<>();
                extras.put("code", 1);
                extras.put("msg", "播放开始");
                extras.put("type", "onStarted");
                params.put("detail", extras);
                mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_pushBGM", params);
            }

            @Override
            public void onStoped() {
                if(mUniSDKInstance == null) return;
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> extras = new HashMap<>();
                extras.put("code", 1);
                extras.put("msg", "播放停止");
                extras.put("type", "onStoped");
                params.put("detail", extras);
                mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_pushBGM", params);
            }

            @Override
            public void onPaused() {
                if(mUniSDKInstance == null) return;
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> extras = new HashMap<>();
                extras.put("code", 1);
                extras.put("msg", "播放暂停");
                extras.put("type", "onPaused");
                params.put("detail", extras);
                mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_pushBGM", params);
            }

            @Override
            public void onResumed() {
                if(mUniSDKInstance == null) return;
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> extras = new HashMap<>();
                extras.put("code", 1);
                extras.put("msg", "播放恢复");
                extras.put("type", "onResumed");
                params.put("detail", extras);
                mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_pushBGM", params);
            }

            @Override
            public void onProgress(long progress, long duration) {
                if(mUniSDKInstance == null) return;
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> extras = new HashMap<>();
                extras.put("code", 1);
                extras.put("msg", "播放进度");
                extras.put("type", "onProgress");
                // progress and duration are passed through as raw longs from the SDK, with no unit
                // conversion or percentage computed here.
                extras.put("progress", progress);
                extras.put("duration", duration);
                params.put("detail", extras);
                mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_pushBGM", params);
            }

            @Override
            public void onCompleted() {
                if(mUniSDKInstance == null) return;
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> extras = new HashMap<>();
                extras.put("code", 1);
                extras.put("msg", "播放结束");
                extras.put("type", "onCompleted");
                params.put("detail", extras);
                mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_pushBGM", params);
            }

            @Override
            public void onDownloadTimeout() {
                if(mUniSDKInstance == null) return;
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> extras = new HashMap<>();
                extras.put("code", 1);
                extras.put("msg", "播放加载超时");
                extras.put("type", "onDownloadTimeout");
                params.put("detail", extras);
                mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_pushBGM", params);
            }

            @Override
            public void onOpenFailed() {
                if(mUniSDKInstance == null) return;
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> extras = new HashMap<>();
                extras.put("code", 1);
                extras.put("msg", "音乐打开失败");
                extras.put("type", "onOpenFailed");
                params.put("detail", extras);
                mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_pushBGM", params);
            }
        });
        // Beauty processing is wired only in camera mode. A pusher built in screen mode has
        // neither hook, so none of its frames pass through beautyManager.
        if(beautyManager != null){
            //摄像头推流模式，可用美颜
            livePusher.setCustomDetect(new AlivcLivePushCustomDetect() {
                @Override
                public void customDetectCreate() {
                    Log.d("livePusher", "customDetectCreate");
                }

                // Hands each camera texture to the beauty processor with its width, height and the
                // config's camera type; the fixed 1 and 0 arguments are passed as they stand. The
                // method returns 0 whatever the processor does with the frame.
                @Override
                public long customDetectProcess(long inputTextureId, int textureWidth, int textureHeight, int format, int rotation, long extra) {
                    // detect process
                    if (beautyManager != null) {
                        // beautyManager is rechecked on every frame because onActivityDestroy can
                        // set the field to null while this pusher object still holds the hook.
                        beautyManager.onDrawFrame(
                                inputTextureId,
                                1,
                                textureWidth,
                                textureHeight,
                                0,
                                livePushConfig.getCameraType()
                        );
                    }
                    return 0;
                }

                @Override
                public void customDetectDestroy() {
                    Log.d("livePusher", "customDetectDestroy");
                }
            });

            // 设置自定义视频滤镜，调用lite filter美颜功能
            livePusher.setCustomFilter(new AlivcLivePushCustomFilter() {
                @Override
                public void customFilterCreate() {
                    Log.d("livePusher", "customFilterCreate");
                }

                @Override
                public int customFilterProcess(int inputTexture, int textureWidth, int textureHeight, long extra) {
                    if (beautyManager != null) {
                        // Returns the texture id the beauty processor produces. When there is no
                        // processor the input texture is returned unchanged, so frames still flow
                        // through untouched.
                        return beautyManager.onTextureInput(inputTexture, textureWidth, textureHeight);
                    }
                    return inputTexture;
                }

                @Override
                public void customFilterDestroy() {
                    Log.d("livePusher", "customFilterDestroy");
                }
            });
        }
    }
    /**
     * Shutdown goes from the outermost activity inward: push, then background music, camera mix,
     * camera and preview, and last the pusher itself is destroyed. Each step is caught on its own
     * so a step that is not running cannot block the rest. Listeners are detached before the
     * reference is dropped, so late SDK callbacks have nowhere to land.
     */
    private void livePusher_destroy(){
        // A second call finds livePusher null and returns at once. That lets startPreview,
        // screenStop, onActivityResult and onActivityDestroy call it without tracking whether a
        // pusher exists.
        if(livePusher == null) return;
        try {
            livePusher.stopPush();
        }catch (Exception e){}
        try {
            livePusher.stopBGMAsync();
        }catch (Exception e){}
        try {
            livePusher.stopCameraMix();
        }catch (Exception e){}
        try {
            livePusher.stopCamera();
        }catch (Exception e){}
        try {
            livePusher.stopPreview();
        }catch (Exception e){}
        try {
            livePusher.destroy();
        }catch (Exception e){}
        try {
            livePusher.setLivePushErrorListener(null);
            livePusher.setLivePushInfoListener(null);
            livePusher.setLivePushNetworkListener(null);
            livePusher.setLivePushBGMListener(null);
            livePusher = null;
        }catch (Exception e){}
    }
    /**
     * Returns the component's context cast to Activity, or null when there is no context. The cast
     * assumes the component is hosted directly in an Activity; any other Context type throws
     * ClassCastException.
     */
    private Activity getActivit(){
        if(this.getContext() != null){
            return (Activity)this.getContext();
        }
        return null;
    }

    /**
     * Lets the page switch debug after creation through the debug attribute, with the same
     * Boolean-or-string parsing as the constructor. Null or unrecognised values keep the current
     * setting. The SDK log level changes only at the next livePusher_init.
     */
    @UniComponentProp(name = "debug")
    public void setDebug(Object obj){
        if(obj == null) return;
        if(obj.equals(false) || obj.toString().equals("false") ){
            this.debug = false;
        }
        else if(obj.equals(true) || obj.toString().equals("true")){
            this.debug = true;
        }
    }

    /**
     * Ignores both arguments and only emits a debug event. With debug on, it shows whether JS can
     * reach the component at all.
     */
    @UniJSMethod(uiThread = true)
    public void test(JSONObject options, UniJSCallback callback) {
        fireDebugMsg(1, "test,已执行。");
    }
    /**
     * Copies recognised keys from options into livePushConfig, each in its own try, so one bad
     * value is skipped without affecting the rest. For example, resolution "RESOLUTION_999P" makes
     * valueOf throw and only that key is dropped. okConfig collects the accepted keys.
     * livePusher_init passes this object to the SDK, so a pusher built afterwards, such as by the
     * next startPreview, starts with these values.
     */
    @UniJSMethod(uiThread = true)
    public void config(JSONObject options){
        Map<String, Object> okConfig = new HashMap<String, Object>();
        // A null options object is rejected before anything changes, and the okConfig summary at
        // the end is not sent.
        if(options == null){
            fireDebugMsg(0, "config, options参数不能为空.");
            return;
        }
        else{
            // resolution:配置采集视频分辨率。 RESOLUTION_360P;RESOLUTION_480P;RESOLUTION_540P;RESOLUTION_720P;RESOLUTION_1080P
            String resolution = options.getString("resolution");
            if(resolution != null){
                try {
                    // valueOf needs the exact constant name, including case. "RESOLUTION_540P" is
                    // accepted, while "540p" or "RESOLUTION_540" throws and the key is silently
                    // left out of okConfig.
                    AlivcResolutionEnum alvcEnum = AlivcResolutionEnum.valueOf(resolution);
                    livePushConfig.setResolution(alvcEnum);
                    okConfig.put("resolution", alvcEnum.toString());
                }catch (Exception e){}
            }

            // fps:设置目标帧率 FPS_8;FPS_10;FPS_12;FPS_15;FPS_20;FPS_30
            String fps = options.getString("fps");
            if(fps != null){
                try {
                    AlivcFpsEnum alvcEnum = AlivcFpsEnum.valueOf(fps);
                    livePushConfig.setFps(alvcEnum);
                    okConfig.put("fps", alvcEnum.toString());
                }catch (Exception e){}
            }

            // minFps:最低允许的最小帧率。当出现网络等问题，会随着丢帧到配置的最小帧率时，不再降低帧率。 FPS_8;FPS_10;FPS_12;FPS_15;FPS_20;FPS_30
            String minFps = options.getString("minFps");
            if(minFps != null){
                try {
                    AlivcFpsEnum alvcEnum = AlivcFpsEnum.valueOf(minFps);
                    livePushConfig.setMinFps(alvcEnum);
                    // The raw string is recorded here instead of the enum's name. For any accepted
                    // value the two are identical, because valueOf only accepts exact names.
                    okConfig.put("minFps", minFps);
                }catch (Exception e){}
            }

            // enableBitrateControl:是否开启码率控制，默认开启。若配置为false，则bitrate为固定码率。若配置为true，则bitrate为视频编码的最大码率
            Boolean enableBitrateControl = options.getBoolean("enableBitrateControl");
            if(enableBitrateControl != null){
                try {
                    livePushConfig.setEnableBitrateControl(enableBitrateControl);
                    okConfig.put("enableBitrateControl", enableBitrateControl);
                }catch (Exception e){}
            }

            // previewOrientation:设置预览方向和推流方向。 ORIENTATION_PORTRAIT;ORIENTATION_LANDSCAPE_HOME_RIGHT(横屏且Home键在右侧);ORIENTATION_LANDSCAPE_HOME_LEFT(横屏且Home键在左侧)
            String previewOrientation = options.getString("previewOrientation");
            if(previewOrientation != null){
                try {
                    AlivcPreviewOrientationEnum alvcEnum = AlivcPreviewOrientationEnum.valueOf(previewOrientation);
                    livePushConfig.setPreviewOrientation(alvcEnum);
                    okConfig.put("previewOrientation", alvcEnum.toString());
                }catch (Exception e){}
            }

            // audioProfile:音视频编码规格。默认为AAC_LC。  AAC_LC;HE_AAC;AAC_LD
            String audioProfile = options.getString("audioProfile");
            if(audioProfile != null){
                try {
                    AlivcAudioAACProfileEnum alvcEnum = AlivcAudioAACProfileEnum.valueOf(audioProfile);
                    livePushConfig.setAudioProfile(alvcEnum);
                    okConfig.put("audioProfile", alvcEnum.toString());
                }catch (Exception e){}
            }

            // qualityMode:画质模式。默认流畅优先。  QM_UNKNOWN; QM_RESOLUTION_FIRST(分辨率优先); QM_FLUENCY_FIRST(流畅优先)
            String qualityMode = options.getString("qualityMode");
            if(qualityMode != null){
                try {
                    AlivcQualityModeEnum alvcEnum = AlivcQualityModeEnum.valueOf(qualityMode);
                    livePushConfig.setQualityMode(alvcEnum);
                    okConfig.put("qualityMode", alvcEnum.toString());
                }catch (Exception e){}
            }

            // bitrate:目标视频码率,单位kbps。在码率自适应模式下，码率最高为该值；固定码率模式下，为视频编码码率
            Integer targetVideoBitrate = options.getInteger("targetVideoBitrate");
            // The option key is targetVideoBitrate. This value and the two bitrates below go to
            // the config with no range or ordering checks against each other.
            if(targetVideoBitrate != null){
                try {
                    livePushConfig.setTargetVideoBitrate(targetVideoBitrate);
                    okConfig.put("targetVideoBitrate", targetVideoBitrate);
                }catch (Exception e){}
            }

            // minBitrate:最低允许的最小码率,单位kbps。当出现网络不佳等情况，会智能降低编码码率直到配置值。
            Integer minVideoBitrate = options.getInteger("minVideoBitrate");
            if(minVideoBitrate != null){
                try {
                    livePushConfig.setMinVideoBitrate(minVideoBitrate);
                    okConfig.put("minVideoBitrate", minVideoBitrate);
                }catch (Exception e){}
            }

            // initialVideoBitrate:初始码率，单位 kbps。
            Integer initialVideoBitrate = options.getInteger("initialVideoBitrate");
            if(initialVideoBitrate != null){
                try {
                    livePushConfig.setInitialVideoBitrate(initialVideoBitrate);
                    okConfig.put("initialVideoBitrate", initialVideoBitrate);
                }catch (Exception e){}
            }

            // enableAutoResolution:是否开启自动分辨率。默认为开启。 注意:当开启时，相应的previewDisplayMode和分辨率宽高会自动调整，不支持动态修改分辨率宽高比
            Boolean enableAutoResolution = options.getBoolean("enableAutoResolution");
            if(enableAutoResolution != null){
                try {
                    livePushConfig.setEnableAutoResolution(enableAutoResolution);
                    okConfig.put("enableAutoResolution", enableAutoResolution);
                }catch (Exception e){}
            }

            // previewDisplayMode:预览画面与输出画面显示模式,默认为宽高比填充模式。  ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FIT(宽高比适应); ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FILL(宽高比填充); ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FILL_BLACK(宽高比填充，有黑边); ALIVC_LIVE_PUSHER_PREVIEW_SCALE_FILL(缩放填充)
            String previewDisplayMode = options.getString("previewDisplayMode");
            if(previewDisplayMode != null){
                try {
                    AlivcPreviewDisplayMode alvcEnum = AlivcPreviewDisplayMode.valueOf(previewDisplayMode);
                    livePushConfig.setPreviewDisplayMode(alvcEnum);
                    okConfig.put("previewDisplayMode", alvcEnum.toString());
                }catch (Exception e){}
            }

            // pausePushImage:当推流时，如果切换到后台，此时会推送一张图片。
            String pausePushImage = options.getString("pausePushImage");
            if(pausePushImage != null){
                try {
                    // The path is checked on the local file system first. A missing path or a
                    // directory gets its own debug message, and the config keeps its previous
                    // image.
                    String err = null;
                    File f = new File(pausePushImage);
                    if (!f.exists()) err = "pausePushImage,设置失败，路径不存在";
                    if(err == null && !f.isFile()) err = "pausePushImage,设置失败，指向的路径不是文件";
                    if(err == null){
                        livePushConfig.setPausePushImage(pausePushImage);
                        okConfig.put("pausePushImage", pausePushImage);
                    }
                    else{
                        fireDebugMsg(0, err);
                    }
                }catch (Exception e){}
            }

            // setNetworkPoorPushImage:当推流时,在发生网络差的情况，此时会推送一张图片。
            String networkPoorPushImage = options.getString("networkPoorPushImage");
            if(networkPoorPushImage != null){
                try {
                    // Same existence and regular-file checks as pausePushImage, each with its own
                    // message naming networkPoorPushImage.
                    String err = null;
                    File file = new File(networkPoorPushImage);
                    if (!file.exists()) err = "networkPoorPushImage,设置失败，文件不存在";
                    if(err == null && !file.isFile()) err = "networkPoorPushImage,设置失败，指向的路径不是文件";
                    if(err == null){
                        livePushConfig.setNetworkPoorPushImage(networkPoorPushImage);
                        okConfig.put("networkPoorPushImage", networkPoorPushImage);
                    }
                    else{
                        fireDebugMsg(0, err);
                    }
                }catch (Exception e){}
            }

            //  addMark:添加水印。 在调用之后，会添加该水印。
            JSONObject waterMark = options.getJSONObject("waterMark");
            // All four fields, imgPath, x, y and width, must be present, or the whole watermark
            // block is skipped with no message.
            if(waterMark != null && waterMark.getString("imgPath") != null && waterMark.getFloat("x") != null && waterMark.getFloat("y") != null && waterMark.getFloat("width") != null){
                try {
                    String err = null;
                    String imgPath = waterMark.getString("imgPath");
                    Float x = waterMark.getFloat("x");
                    Float y = waterMark.getFloat("y");
                    Float width = waterMark.getFloat("width");
                    File f =  new File(imgPath);
                    if (!f.exists()) err = "waterMark,设置失败，文件不存在";
                    if(err == null &&  !f.isFile()) err = "waterMark,设置失败，指向的路径不是文件";
                    // The range checks run after the file checks and overwrite err, so the last
                    // failing rule wins. For example, x 1.5 with a missing file reports the
                    // "不能大于1" message, not the file error; 0 and 1 themselves are accepted.
                    if(x < 0 || y < 0 || width < 0){
                        err = "waterMark,设置失败，x、y、width均不能小于0";
                    }
                    if(x > 1 || y > 1 || width > 1){
                        err = "waterMark,设置失败，x、y、width均不能大于1";
                    }

                    // The image goes through addWaterMark on each accepted config call, and
                    // okConfig echoes the whole waterMark object exactly as JS sent it.
                    if(err == null){
                        livePushConfig.addWaterMark(imgPath, x, y, width);
                        okConfig.put("waterMark", waterMark);
                    }
                    else{
                        fireDebugMsg(0, err);
                    }
                }catch (Exception e){}
            }

            // makeAudioOnly:是否只推音频。true表示只推音频，false表示推音视频
            Boolean audioOnly = options.getBoolean("audioOnly");
            if(audioOnly != null){
                try {
                    livePushConfig.setAudioOnly(audioOnly);
                    okConfig.put("audioOnly", audioOnly);
                }catch (Exception e){}
            }

            // makeVideoOnly:是否只推视频。。true表示只推视频，false表示推音视频
            Boolean videoOnly = options.getBoolean("videoOnly");
            if(videoOnly != null){
                try {
                    livePushConfig.setVideoOnly(videoOnly);
                    okConfig.put("videoOnly", videoOnly);
                }catch (Exception e){}
            }

            // setAudioSceneMode:设置推流的声音模式。  AUDIO_SCENE_MUSIC_MODE;AUDIO_SCENE_DEFAULT_MODE;AUDIO_SCENE_VOICE_MODE
            String audioSceneMode = options.getString("audioSceneMode");
            if(audioSceneMode != null){
                try {
                    AlivcAudioSceneModeEnum alvcEnum = AlivcAudioSceneModeEnum.valueOf(audioSceneMode);
                    livePushConfig.setAudioSceneMode(alvcEnum);
                    okConfig.put("audioSceneMode", alvcEnum.toString());
                }catch (Exception e){}
            }

            // setConnectRetryCount:设置重连次数，范围[0,100]
            Integer connectRetryCount = options.getInteger("connectRetryCount");
            if(connectRetryCount != null){
                try {
                    // Counts outside [0,100] are dropped with no debug message. For example, 150
                    // leaves the previous count in place and is absent from okConfig.
                    if(connectRetryCount >= 0 && connectRetryCount <= 100){
                        livePushConfig.setConnectRetryCount(connectRetryCount);
                        okConfig.put("connectRetryCount", connectRetryCount);
                    }
                }catch (Exception e){}
            }

            // setConnectRetryInterval:设置重连间隔，单位ms，范围[0,10000]
            Integer connectRetryInterval = options.getInteger("connectRetryInterval");
            if(connectRetryInterval != null){
                try {
                    // Intervals outside [0,10000] ms are dropped in the same silent way; the
                    // bounds 0 and 10000 themselves are accepted.
                    if(connectRetryInterval >= 0 && connectRetryInterval <= 10000){
                        livePushConfig.setConnectRetryInterval(connectRetryInterval);
                        okConfig.put("connectRetryInterval", connectRetryInterval);
                    }
                }catch (Exception e){}
            }

            // setAudioChannelNum:设置声音通道数
            String audioChannel = options.getString("audioChannel");
            if(audioChannel != null){
                try {
                    AlivcAudioChannelEnum alvcEnum = AlivcAudioChannelEnum.valueOf(audioChannel);
                    livePushConfig.setAudioChannels(alvcEnum);
                    okConfig.put("audioChannel", alvcEnum.toString());
                }catch (Exception e){}
            }

            // setAudioSamplerate:设置采样率，默认48khz
            String audioSampleRate = options.getString("audioSampleRate");
            if(audioSampleRate != null){
                try {
                    AlivcAudioSampleRateEnum alvcEnum = AlivcAudioSampleRateEnum.valueOf(audioSampleRate);
                    livePushConfig.setAudioSamepleRate(alvcEnum);
                    okConfig.put("audioSampleRate", alvcEnum.toString());
                }catch (Exception e){}
            }

            // setAudioEncodeMode:设置音频编码方式
            String audioEncodeMode = options.getString("audioEncodeMode");
            if(audioEncodeMode != null){
                try {
                    AlivcEncodeModeEnum alvcEnum = AlivcEncodeModeEnum.valueOf(audioEncodeMode);
                    livePushConfig.setAudioEncodeMode(alvcEnum);
                    okConfig.put("audioEncodeMode", alvcEnum.toString());
                }catch (Exception e){}
            }

            // setAutoFocus:设置是否自动持续对焦，默认自动; 注意: 必须相机配制了autofocus摄像头才可以持续对焦。
            Boolean autoFocus = options.getBoolean("autoFocus");
            if(autoFocus != null){
                try {
                    livePushConfig.setAutoFocus(autoFocus);
                    okConfig.put("autoFocus", autoFocus);
                }catch (Exception e){}
            }

            // setCameraType:设置相机的类型，前置或者后置
            String cameraType = options.getString("cameraType");
            if(cameraType != null){
                try {
                    AlivcLivePushCameraTypeEnum alvcEnum = AlivcLivePushCameraTypeEnum.valueOf(cameraType);
                    livePushConfig.setCameraType(alvcEnum);
                    okConfig.put("cameraType", alvcEnum.toString());
                }catch (Exception e){}
            }

            // setEnableNarrowbandHDForScreenPusher:设置窄带高清模式, 需要在初始化前设置，只对screenPusher 有效。
            Boolean enableNarrowbandHDForScreenPusher = options.getBoolean("enableNarrowbandHDForScreenPusher");
            if(enableNarrowbandHDForScreenPusher != null){
                try {
                    // In this component the screen pusher is built in onActivityResult, so this
                    // value must be configured before screenStart's consent returns.
                    livePushConfig.setEnableNarrowbandHDForScreenPusher(enableNarrowbandHDForScreenPusher);
                    okConfig.put("enableNarrowbandHDForScreenPusher", enableNarrowbandHDForScreenPusher);
                }catch (Exception e){}
            }

            // setExposure:设置相机的曝光参数
            Integer exposure = options.getInteger("exposure");
            if(exposure != null){
                try {
                    // This exposure applies to pushers built later from the config. setExposure
                    // further down changes the running pusher instead.
                    livePushConfig.setExposure(exposure);
                    okConfig.put("exposure", exposure);
                }catch (Exception e){}
            }

            // setFlash:设置开启闪光灯
            Boolean flash = options.getBoolean("flash");
            if(flash != null){
                try {
                    livePushConfig.setFlash(flash);
                    okConfig.put("flash", flash);
                }catch (Exception e){}
            }

            // setPreviewMirror:设置预览镜像
            Boolean previewMirror = options.getBoolean("previewMirror");
            if(previewMirror != null){
                try {
                    livePushConfig.setPreviewMirror(previewMirror);
                    okConfig.put("previewMirror", previewMirror);
                }catch (Exception e){}
            }

            // setVideoEncodeGop:设置推流关键帧间隔时间
            String videoEncodeGop = options.getString("videoEncodeGop");
            if(videoEncodeGop != null){
                try {
                    AlivcVideoEncodeGopEnum alvcEnum = AlivcVideoEncodeGopEnum.valueOf(videoEncodeGop);
                    livePushConfig.setVideoEncodeGop(alvcEnum);
                    okConfig.put("videoEncodeGop", alvcEnum.toString());
                }catch (Exception e){}
            }

            // setVideoEncodeMode:设置视频编码方式
            String videoEncodeMode = options.getString("videoEncodeMode");
            if(videoEncodeMode != null){
                try {
                    AlivcEncodeModeEnum alvcEnum = AlivcEncodeModeEnum.valueOf(videoEncodeMode);
                    livePushConfig.setVideoEncodeMode(alvcEnum);
                    okConfig.put("videoEncodeMode", alvcEnum.toString());
                }catch (Exception e){}
            }
        }

        // The summary goes out on the same debug event fireDebugMsg uses, but carries okConfig so
        // JS can compare the keys it sent with the keys accepted.
        if(debug){
            Map<String, Object> params = new HashMap<>();
            Map<String, Object> extras = new HashMap<>();
            extras.put("code", 1);
            extras.put("msg", "已成功定【设置】的选项");
            extras.put("okConfig", okConfig);
            params.put("detail", extras);
            mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_debug", params);
        }
    }
    /**
     * Camera mode only. Each call destroys any existing pusher and builds a new one before
     * previewing, so listeners, beauty hooks and the current config are attached afresh.
     */
    @UniJSMethod(uiThread = true)
    public void startPreview(){
        if(!this.mode.equals("camera")){
            fireDebugMsg(0, "startPreview, 当前模式，此方法不可调用");
            return;
        }

        // Because livePusher_destroy stops the push, calling startPreview during a live stream
        // ends that stream; startPush has to be called again afterwards.
        if(this.livePusher != null) this.livePusher_destroy();
        this.livePusher_init();
        try {
            // The preview renders into the component's own SurfaceView returned by
            // initComponentHostView.
            livePusher.startPreview(this.getHostView());
            fireDebugMsg(1, "startPreview,已执行。");
        } catch(Exception e){
            fireDebugMsg(0, "startPreview,异常,"+e.getMessage());
        }
    }
    /**
     * Stops only the preview and keeps the pusher object, so startPush and the other methods still
     * find it. The next startPreview rebuilds the pusher in any case.
     */
    @UniJSMethod(uiThread = true)
    public void stopPreview(){
        if(!this.mode.equals("camera")){
            fireDebugMsg(0, "stopPreview, 当前模式，此方法不可调用");
            return;
        }

        if (this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        try {
            livePusher.stopPreview();
            fireDebugMsg(1, "stopPreview,已执行。");
        } catch(Exception e){
            fireDebugMsg(0, "stopPreview,异常,"+e.getMessage());
        }
    }
    /**
     * Needs a non-empty URL and an existing pusher. In camera mode that means startPreview ran
     * first; in screen mode the capture consent must have succeeded. The debug message only means
     * the call was accepted, and the listener events wired in livePusher_init report what follows.
     */
    @UniJSMethod(uiThread = true)
    public void startPush(String pushUrl){
        if(pushUrl == null || pushUrl.length() <= 0){
            fireDebugMsg(0, "startPush, 参数pushUrl不能为空。");
            return;
        }

        if (this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        try {
            livePusher.startPush(pushUrl);
            fireDebugMsg(1, "startPush,已执行。");
        } catch(Exception e){
            fireDebugMsg(0, "startPush, 异常,"+e.getMessage());
        }
    }
    /**
     * Pausing and resuming act on the existing pusher; the info listener reports them as
     * onPushPauesed and onPushResumed.
     */
    @UniJSMethod(uiThread = true)
    public void pausePush(){
        if (this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        try {
            livePusher.pause();
            fireDebugMsg(1, "pausePush,已执行。");
        } catch(Exception e){
            fireDebugMsg(0, "pausePush,异常,"+e.getMessage());
        }
    }
    @UniJSMethod(uiThread = true)
    public void resumePush(){
        if (this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        try {
            livePusher.resume();
            fireDebugMsg(1, "resumePush,已执行。");
        } catch(Exception e){
            fireDebugMsg(0, "resumePush,异常,"+e.getMessage());
        }
    }
    /**
     * Stops the stream but keeps the pusher, unlike screenStop, which destroys it.
     */
    @UniJSMethod(uiThread = true)
    public void stopPush(){
        if (this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        try {
            livePusher.stopPush();
            fireDebugMsg(1, "stopPush,已执行。");
        } catch(Exception e){
            fireDebugMsg(0, "stopPush,异常,"+e.getMessage());
        }
    }
    /**
     * Takes no URL of its own; completion arrives on the info event as onPushRestarted.
     */
    @UniJSMethod(uiThread = true)
    public void restartPush(){
        if (this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        try {
            livePusher.restartPush();
            fireDebugMsg(1, "restartPush,已执行。");
        } catch(Exception e){
            fireDebugMsg(0, "restartPush,异常,"+e.getMessage());
        }
    }
    /**
     * Starts an asynchronous reconnect with a null argument. Progress can be followed through the
     * reconnect types on haiAliLivePusher_pushNetwork.
     */
    @UniJSMethod(uiThread = true)
    public void reconnectPush(){
        if (this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        try {
            livePusher.reconnectPushAsync(null);
            fireDebugMsg(1, "reconnectPush,已执行。");
        } catch(Exception e){
            fireDebugMsg(0, "reconnectPush,异常,"+e.getMessage());
        }
    }
    /**
     * The argument is checked before the pusher, so a call with null and no pusher reports the
     * missing argument. The other setters below follow the same order.
     */
    @UniJSMethod(uiThread = true)
    public void setMute(Boolean setIs){
        if (setIs == null){
            fireDebugMsg(0, "setMute 参数setIs不能为空");
            return;
        }
        if (this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        try {
            livePusher.setMute(setIs);
            fireDebugMsg(1, "setMute,已成功设置："+ (setIs?"true":"false"));
        } catch(Exception e){
            fireDebugMsg(0, "setMute,异常,"+e.getMessage());
        }
    }
    /**
     * Validation is split so that an unknown constant name gets its own message before the SDK is
     * called. For example, "RESOLUTION_720P" is accepted and "720P" is not.
     */
    @UniJSMethod(uiThread = true)
    public void changeResolution(String enumName){
        // 推流过程中，变换目标分辨率
        if (enumName == null){
            fireDebugMsg(0, "changeResolution 参数enumName不能为空");
            return;
        }
        if (this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        AlivcResolutionEnum alvcEnum = null;
        try {
            alvcEnum = AlivcResolutionEnum.valueOf(enumName);
        }catch (Exception e){
            fireDebugMsg(0, "changeResolution, enumName取值不存在");
            return;
        }
        try {
            livePusher.changeResolution(alvcEnum);
            fireDebugMsg(1, "changeResolution,已成功设置："+enumName);
        } catch(Exception e){
            fireDebugMsg(0, "changeResolution,异常,"+e.getMessage());
        }
    }
    /**
     * The Float from JS is truncated toward zero by intValue, so 2.9 becomes 2 and -1.5 becomes
     * -1. There is no clamping here; the values can be compared with what getSupportedMinExposure
     * and getSupportedMaxExposure report.
     */
    @UniJSMethod(uiThread = true)
    public void setExposure(Float exposure){
        // 设置相机曝光度，android和硬件关联。
        if (exposure == null){
            fireDebugMsg(0, "setExposure 参数exposure不能为空");
            return;
        }

        if (this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        try {
            livePusher.setExposure(exposure.intValue());
            fireDebugMsg(1, "setExposure,已成功设置, exposure="+exposure);
        } catch(Exception e){
            fireDebugMsg(0, "setExposure,异常,"+e.getMessage());
        }
    }
    /**
     * Changes the display mode on the running pusher, after the same two-step name validation as
     * changeResolution.
     */
    @UniJSMethod(uiThread = true)
    public void setPreviewMode(String enumName){
        if (enumName == null){
            fireDebugMsg(0, "setPreviewMode, enumName 参数不能为空");
            return;
        }

        if (this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        AlivcPreviewDisplayMode alvcEnum = null;
        try {
            alvcEnum = AlivcPreviewDisplayMode.valueOf(enumName);
        }catch (Exception e) {
            fireDebugMsg(0, "setPreviewMode, enumName 取值不存在");
            return;
        }
        try {
            livePusher.setPreviewMode(alvcEnum);
            fireDebugMsg(1, "setPreviewMode,已成功设置, enumName="+alvcEnum.toString());
        } catch(Exception e){
            fireDebugMsg(0, "setPreviewMode,异常,"+e.getMessage());
        }
    }
    /**
     * Same pattern for quality mode: unknown names are reported before the SDK is called.
     */
    @UniJSMethod(uiThread = true)
    public void setQualityMode(String enumName){
        if (enumName == null){
            fireDebugMsg(0, "setQualityMode, enumName 参数不能为空");
            return;
        }

        if (this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        AlivcQualityModeEnum alvcEnum = null;
        try {
            alvcEnum = AlivcQualityModeEnum.valueOf(enumName);
        }catch (Exception e){
            fireDebugMsg(0, "setQualityMode, enumName 取值不存在");
            return;
        }
        try {
            livePusher.setQualityMode(alvcEnum);
            fireDebugMsg(1, "setQualityMode,已成功设置, enumName="+alvcEnum.toString());
        } catch(Exception e){
            fireDebugMsg(0, "setQualityMode,异常,"+e.getMessage());
        }
    }
    /**
     * The number is passed straight to the running pusher without a range check; the SDK's
     * response decides whether it takes effect.
     */
    @UniJSMethod(uiThread = true)
    public void setTargetVideoBitrate(Integer targetVideoBitrate){
        if (targetVideoBitrate == null){
            fireDebugMsg(0, "setTargetVideoBitrate, targetVideoBitrate 参数不能为空");
            return;
        }

        if (this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        try  {
            livePusher.setTargetVideoBitrate(targetVideoBitrate);
            fireDebugMsg(1, "setTargetVideoBitrate, 已成功设置, targetVideoBitrate="+targetVideoBitrate);
        } catch(Exception e){
            fireDebugMsg(0, "setTargetVideoBitrate, 异常,"+e.getMessage());
        }
    }
    @UniJSMethod(uiThread = true)
    public void setMinVideoBitrate(Integer minVideoBitrate){
        if (minVideoBitrate == null){
            fireDebugMsg(0, "setMinVideoBitrate, minVideoBitrate 参数不能为空");
            return;
        }

        if (this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        try {
            livePusher.setMinVideoBitrate(minVideoBitrate);
            fireDebugMsg(1, "setMinVideoBitrate, 已成功设置, minVideoBitrate="+minVideoBitrate);
        } catch(Exception e){
            fireDebugMsg(0, "setMinVideoBitrate, 异常,"+e.getMessage());
        }
    }
    /**
     * Checks every argument before touching the pusher: count at least 1, interval 0 or more,
     * quality 1 to 100, and an existing directory. Each image the SDK delivers is written as a
     * JPEG in that directory and announced on haiAliLivePusher_snapshot with its path. A failed
     * write sends no event.
     */
    @UniJSMethod(uiThread = true)
    public void snapshot(Integer count, Integer interval, Integer quality, String saveDirPath){
        if (count == null || interval == null || quality == null || saveDirPath == null){
            fireDebugMsg(0, "snapshot, 参数均不能为空");
            return;
        }
        if(count <= 0){
            fireDebugMsg(0, "snapshot, count 参数必须大于0");
            return;
        }
        if(interval < 0){
            fireDebugMsg(0, "snapshot, interval 参数不能小于0");
            return;
        }
        if(quality <= 0 || quality > 100){
            fireDebugMsg(0, "snapshot, quality 参数取值范围为1-100");
            return;
        }
        File f = new File(saveDirPath);
        if (!f.exists()) {
            fireDebugMsg(0, "snapshot, saveDirPath指定的路径不存在. ");
            return;
        }
        else{
            if(!f.isDirectory()){
                fireDebugMsg(0, "snapshot, saveDirPath指定的路径不是文件夹. ");
                return;
            }
            // Makes the path end in a slash. "/sdcard/shots" becomes "/sdcard/shots/".
            // "/sdcard/shots/" already produces "//" in the probe and is left alone.
            String lastTag = saveDirPath + "/";
            if(lastTag.indexOf("//") < 0){
                saveDirPath += "/";
            }
        }

        if (this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        try {
            // Copied into a new local because saveDirPath is reassigned above, and the anonymous
            // listener may only capture effectively final variables.
            String finalSaveDirPath = saveDirPath;
            livePusher.snapshot(count, interval, new AlivcSnapshotListener() {
                @Override
                public void onSnapshot(Bitmap bitmap) {
                    // Each file name is a fixed prefix plus a local time stamp down to
                    // milliseconds. A file that already has that name is deleted first, so the new
                    // image replaces it.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss-SS");
                    String timeStamp = format.format(new Date());
                    String imgPath = finalSaveDirPath +"haiAliLivePusher_snapshot_"+timeStamp+".jpeg";
                    File file = new File(imgPath);
                    if(file.exists()){
                        try {
                            file.delete();
                        } catch (Exception e) {}
                    }
                    // try-with-resources closes the stream even when compress or flush throws.
                    // quality is the 1-to-100 value checked above and goes to Bitmap.compress as
                    // the JPEG quality.
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                        fos.flush();
                        Map<String, Object> params = new HashMap<>();
                        Map<String, Object> extras = new HashMap<>();
                        extras.put("code", 1);
                        extras.put("msg", "截图成功");
                        extras.put("imgPath", imgPath);
                        params.put("detail", extras);
                        mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_snapshot", params);
                    } catch (IOException e) {
                        //保存失败
                    }
                }
            });
            fireDebugMsg(1, "snapshot, 已执行. 请监听全局事件: haiAliLivePusher_snapshot " +
                    "当前参数" +
                    "count="+count+", interval="+interval+", quality="+quality+", saveDirPath="+saveDirPath);
        } catch (Exception e) {
            fireDebugMsg(0, "snapshot, 执行异常. "+e.getMessage());
        }
    }
    /**
     * Unlike most methods, this one answers through the callback: code 0 with a reason on any
     * failure, or code 1 with the SDK's id on success. That id is what removeDynamicsAddons takes.
     * Checks run in order: arguments, directory, then x, y, w and h each in [0,1], then the
     * pusher.
     */
    @UniJSMethod(uiThread = true)
    public void addDynamicsAddons(String dirPath, Float x, Float y, Float w, Float h, UniJSCallback callback){
        if(callback == null){
            fireDebugMsg(0, "addDynamicsAddons, callback参数不能为空");
            return;
        }
        Map<String, Object> resultData = new HashMap<String, Object>();

        if (dirPath == null || x == null || y == null || w == null || h == null){
            resultData.put("code", 0);
            resultData.put("msg", "参数均不能为空");
            callback.invoke(resultData);
            return;
        }
        File f = new File(dirPath);
        if (!f.exists()) {
            resultData.put("code", 0);
            resultData.put("msg", "dirPath路径不存在. ");
            callback.invoke(resultData);
            return;
        }
        else{
            if(!f.isDirectory()){
                resultData.put("code", 0);
                resultData.put("msg", "dirPath 路径不是文件夹. ");
                callback.invoke(resultData);
                return;
            }
        }
        if(x < 0 || x > 1){
            resultData.put("code", 0);
            resultData.put("msg", "x取值范围：0.0至1.0");
            callback.invoke(resultData);
            return;
        }
        if(y < 0 || y > 1){
            resultData.put("code", 0);
            resultData.put("msg", "y取值范围：0.0至1.0");
            callback.invoke(resultData);
            return;
        }
        if(w < 0 || w > 1){
            resultData.put("code", 0);
            resultData.put("msg", "w取值范围：0.0至1.0");
            callback.invoke(resultData);
            return;
        }
        if(h < 0 || h > 1){
            resultData.put("code", 0);
            resultData.put("msg", "h取值范围：0.0至1.0");
            callback.invoke(resultData);
            return;
        }

        if (this.livePusher == null){
            resultData.put("code", 0);
            resultData.put("msg", "请先初始化");
            callback.invoke(resultData);
            return;
        }

        try {
            int id = livePusher.addDynamicsAddons(dirPath,x, y, w, h);
            resultData.put("code", 1);
            resultData.put("msg", "ok");
            resultData.put("id", id);
            callback.invoke(resultData);
        } catch (Exception e) {
            resultData.put("code", 0);
            resultData.put("msg", "异常,"+e.getMessage());
            callback.invoke(resultData);
        }
    }

    /**
     * Takes the id from addDynamicsAddons. The outcome is visible only as a debug message, so with
     * debug off JS gets no confirmation.
     */
    @UniJSMethod(uiThread = true)
    public void removeDynamicsAddons(Integer id){
        //移除一个id的动效
        if (id == null){
            fireDebugMsg(0, "removeDynamicsAddons,参数id不能为空");
            return;
        }

        if (this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        try {
            livePusher.removeDynamicsAddons(id);
            fireDebugMsg(1, "removeDynamicsAddons,已执行.");
        } catch(Exception e){
            fireDebugMsg(0, "removeDynamicsAddons,异常,"+e.getMessage());
        }
    }
    /**
     * The file is checked locally first, so a missing path or a directory never reaches the SDK
     * and gets its own debug message.
     */
    @UniJSMethod(uiThread = true)
    public void startBGM(String bgmPath){
        //此接口触发后，在后台线程中启动伴奏，注册的onStarted回调会在伴奏开始时触发
        if(bgmPath == null || bgmPath.length() <= 0){
            fireDebugMsg(0, "startBGM,参数bgmPath不能为空");
            return;
        }

        File f = new File(bgmPath);
        if (!f.exists()) {
            fireDebugMsg(0, "startBGM,失败，文件不存在");
            return;
        }
        else{
            if(!f.isFile()){
                fireDebugMsg(0, "startBGM,设置失败，bgmPath指向的路径不是文件");
                return;
            }
        }

        if (this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        try {
            livePusher.startBGMAsync(bgmPath);
            fireDebugMsg(1, "startBGM,已执行。");
        } catch(Exception e){
            fireDebugMsg(0, "startBGM,异常,"+e.getMessage());
        }
    }
    @UniJSMethod(uiThread = true)
    public void stopBGM(){
        //异步停止伴奏播放 注意注册的onStoped回调会在伴奏停止时触发
        if (this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        try {
            livePusher.stopBGMAsync();
            fireDebugMsg(1, "stopBGM,已执行。");
        } catch(Exception e){
            fireDebugMsg(0, "stopBGM,异常,"+e.getMessage());
        }
    }
    @UniJSMethod(uiThread = true)
    public void pauseBGM(){
        //仅在播放伴奏时有效 注意注册的onPaused回调会在伴奏暂停时触发
        if (this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        try {
            livePusher.pauseBGM();
            fireDebugMsg(1, "pauseBGM,已执行。");
        } catch(Exception e){
            fireDebugMsg(0, "pauseBGM,异常,"+e.getMessage());
        }
    }
    @UniJSMethod(uiThread = true)
    public void resumeBGM(){
        //注意注册的onResumed回调会在伴奏恢复时触发
        if (this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        try {
            livePusher.resumeBGM();
            fireDebugMsg(1, "resumeBGM,已执行。");
        } catch(Exception e){
            fireDebugMsg(0, "resumeBGM,异常,"+e.getMessage());
        }
    }
    @UniJSMethod(uiThread = true)
    public void setBGMLoop(Boolean setIs){
        //设置伴奏循环播放还是播放完成销毁
        if (setIs == null){
            fireDebugMsg(0, "setBGMLoop 参数setIs不能为空");
            return;
        }
        if (this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        try {
            livePusher.setBGMLoop(setIs);
            fireDebugMsg(1, "setBGMLoop,已成功设置："+ (setIs?"true":"false"));
        } catch(Exception e){
            fireDebugMsg(0, "setBGMLoop,异常,"+e.getMessage());
        }
    }
    @UniJSMethod(uiThread = true)
    public void setAudioDenoise(Boolean setIs){
        // 设置音频降噪
        if (setIs == null){
            fireDebugMsg(0, "setAudioDenoise 参数setIs不能为空");
            return;
        }
        if (this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        try {
            livePusher.setAudioDenoise(setIs);
            fireDebugMsg(1, "setAudioDenoise,已成功设置："+ (setIs?"true":"false"));
        } catch(Exception e){
            fireDebugMsg(0, "setAudioDenoise,异常,"+e.getMessage());
        }
    }
    @UniJSMethod(uiThread = true)
    public void setBGMEarsBack(Boolean setIs){
        // 设置推流是否开启耳返功能
        if (setIs == null){
            fireDebugMsg(0, "setBGMEarsBack 参数setIs不能为空");
            return;
        }
        if ( this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        try {
            livePusher.setBGMEarsBack(setIs);
            fireDebugMsg(1, "setBGMEarsBack,已成功设置："+ (setIs?"true":"false"));
        } catch(Exception e){
            fireDebugMsg(0, "setBGMEarsBack,异常,"+e.getMessage());
        }
    }
    @UniJSMethod(uiThread = true)
    public void setBGMVolume(Integer volume){
        //在任意时刻调整伴奏声音大小，负值按照0处理
        if (volume == null){
            fireDebugMsg(0, "setBGMVolume 参数volume不能为空");
            return;
        }
        // Clamping happens before the pusher check, so -20 is sent as 0. No upper bound is applied
        // here.
        if (volume < 0) volume = 0;
        if (this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        try {
            livePusher.setBGMVolume(volume);
            fireDebugMsg(1, "setBGMVolume,已成功设置："+volume.toString());
        } catch(Exception e){
            fireDebugMsg(0, "setBGMVolume,异常,"+e.getMessage());
        }
    }
    @UniJSMethod(uiThread = true)
    public void setCaptureVolume(Integer volume){
        //在任意时刻调整麦克风声音大小，负值按照0处理
        if (volume == null){
            fireDebugMsg(0, "setCaptureVolume 参数volume不能为空");
            return;
        }
        // Same clamping for the microphone: -5 is sent as 0, and large values pass through
        // unchanged.
        if (volume < 0) volume = 0;

        if (this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        try {
            livePusher.setCaptureVolume(volume);
            fireDebugMsg(1, "setCaptureVolume,已成功设置："+volume.toString());
        } catch(Exception e){
            fireDebugMsg(0, "setCaptureVolume,异常,"+e.getMessage());
        }
    }
    @UniJSMethod(uiThread = true)
    public void switchCamera(){
        if (this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        try {
            livePusher.switchCamera();
            fireDebugMsg(1, "switchCamera,已执行.");
        } catch(Exception e){
            fireDebugMsg(0, "switchCamera,异常,"+e.getMessage());
        }
    }
    @UniJSMethod(uiThread = true)
    public void setFlash(Boolean setIs){
        if (setIs == null){
            fireDebugMsg(0, "setFlash 参数setIs不能为空");
            return;
        }
        if (this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        try {
            livePusher.setFlash(setIs);
            fireDebugMsg(1, "setFlash,已成功设置："+ (setIs?"true":"false"));
        } catch(Exception e){
            fireDebugMsg(0, "setFlash,异常,"+e.getMessage());
        }
    }
    @UniJSMethod(uiThread = true)
    public void setZoom(Integer zoom){
        if (zoom == null){
            fireDebugMsg(0, "setZoom 参数zoom不能为空");
            return;
        }
        // Negative zoom is raised to 0. Values above what getMaxZoom reports are not capped here.
        if (zoom < 0) zoom = 0;
        if (this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        try {
            livePusher.setZoom(zoom);
            fireDebugMsg(1, "setZoom,已成功设置："+zoom.toString());
        } catch(Exception e){
            fireDebugMsg(0, "setZoom,异常,"+e.getMessage());
        }
    }
    @UniJSMethod(uiThread = true)
    public void focusCameraAtAdjustedPoint(Integer x, Integer y, Boolean autoFocus){
        //手动对焦功能
        if (x == null || y == null || autoFocus == null){
            fireDebugMsg(0, "focusCameraAtAdjustedPoint,3个参数均不能为空");
            return;
        }
        // Each coordinate is clamped separately, so x -10 and y 300 are sent as 0 and 300. There
        // is no upper bound check.
        if (x < 0) x = 0;
        if (y < 0) y = 0;

        if (this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        try {
            livePusher.focusCameraAtAdjustedPoint(x, y, autoFocus);
            fireDebugMsg(1, "focusCameraAtAdjustedPoint,已执行. ");
        } catch(Exception e){
            fireDebugMsg(0, "focusCameraAtAdjustedPoint,异常,"+e.getMessage());
        }
    }
    @UniJSMethod(uiThread = true)
    public void setAutoFocus(Boolean setIs){
        //设置是否自动连续对焦
        if (setIs == null){
            fireDebugMsg(0, "setAutoFocus 参数setIs不能为空");
            return;
        }
        if (this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        try {
            livePusher.setAutoFocus(setIs);
            fireDebugMsg(1, "setAutoFocus,已成功设置");
        } catch(Exception e){
            fireDebugMsg(0, "setAutoFocus,异常,"+e.getMessage());
        }
    }
    @UniJSMethod(uiThread = true)
    public void setPreviewMirror(Boolean setIs){
        //设置预览是否镜像
        if (setIs == null){
            fireDebugMsg(0, "setPreviewMirror 参数setIs不能为空");
            return;
        }
        if (this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        try {
            livePusher.setPreviewMirror(setIs);
            fireDebugMsg(1, "setPreviewMirror,已成功设置："+ (setIs?"true":"false"));
        } catch(Exception e){
            fireDebugMsg(0, "setPreviewMirror,异常,"+e.getMessage());
        }
    }
    @UniJSMethod(uiThread = true)
    public void setPushMirror(Boolean setIs){
        //设置推流是否镜像
        if (setIs == null){
            fireDebugMsg(0, "setPushMirror 参数setIs不能为空");
            return;
        }
        if (this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        try {
            livePusher.setPushMirror(setIs);
            fireDebugMsg(1, "setPushMirror,已成功设置："+ (setIs?"true":"false"));
        } catch(Exception e){
            fireDebugMsg(0, "setPushMirror,异常,"+e.getMessage());
        }
    }

    /**
     * Getters that take a callback answer code 0 with a reason when the callback's pusher is
     * missing or the SDK throws, and otherwise code 1 with the value, here under supportIs.
     */
    @UniJSMethod(uiThread = true)
    public void getIsCameraSupportAutoFocus(UniJSCallback callback){
        // 获取当前是否支持自动连续对焦
        if (callback == null){
            fireDebugMsg(0, "getIsCameraSupportAutoFocus, 参数callback不能为空");
            return;
        }

        if (this.livePusher == null){
            Map<String, Object> params = new HashMap<>();
            params.put("code", 0);
            params.put("msg", "请先初始化");
            callback.invoke(params);
            return;
        }

        try {
            boolean is = this.livePusher.isCameraSupportAutoFocus();
            Map<String, Object> params = new HashMap<>();
            params.put("code", 1);
            params.put("msg", "ok");
            params.put("supportIs", is);
            callback.invoke(params);
        } catch(Exception e){
            Map<String, Object> params = new HashMap<>();
            params.put("code", 0);
            params.put("msg", "异常."+e.getMessage());
            callback.invoke(params);
        }
    }
    @UniJSMethod(uiThread = true)
    public void getIsCameraSupportFlashs(UniJSCallback callback){
        //检查摄像头是否支持闪光灯
        if (callback == null){
            fireDebugMsg(0, "getIsCameraSupportFlashs, 参数callback不能为空");
            return;
        }
        if (this.livePusher == null){
            Map<String, Object> params = new HashMap<>();
            params.put("code", 0);
            params.put("msg", "请先初始化");
            callback.invoke(params);
            return;
        }

        try {
            // Same shape as the autofocus query; the flash support flag is also returned as
            // supportIs.
            boolean is = this.livePusher.isCameraSupportFlash();
            Map<String, Object> params = new HashMap<>();
            params.put("code", 1);
            params.put("msg", "ok");
            params.put("supportIs", is);
            callback.invoke(params);
        } catch(Exception e){
            Map<String, Object> params = new HashMap<>();
            params.put("code", 0);
            params.put("msg", "异常."+e.getMessage());
            callback.invoke(params);
        }
    }
    @UniJSMethod(uiThread = true)
    public void getIsPushing(UniJSCallback callback){
        //获取当前是否正在推流
        if (callback == null){
            fireDebugMsg(0, "getIsPushing, 参数callback不能为空");
            return;
        }
        if( this.livePusher == null ){
            Map<String, Object> params = new HashMap<>();
            params.put("code", 0);
            params.put("msg", "请先初始化");
            callback.invoke(params);
            return;
        }

        try {
            boolean sdkPushing = this.livePusher.isPushing();
            boolean networkPushing = this.livePusher.isNetworkPushing();
            // pushingIs is true only when both the SDK and the network layer report pushing. If
            // isPushing is true but isNetworkPushing is false, JS receives false.
            boolean is = sdkPushing && networkPushing;
            Map<String, Object> params = new HashMap<>();
            params.put("code", 1);
            params.put("msg", "ok");
            params.put("pushingIs", is);
            callback.invoke(params);
        } catch(Exception e){
            Map<String, Object> params = new HashMap<>();
            params.put("code", 0);
            params.put("msg", "异常."+e.getMessage());
            callback.invoke(params);
        }
    }

    /**
     * Serialises the stats bean with fastjson, then renames fields. Each new key takes its value
     * directly from the getter and the old key is removed; for example, videoEncodingWidth becomes
     * videoWidth. Map.remove on an absent key has no effect, so the new keys are filled whatever
     * name the serialiser produced.
     */
    @UniJSMethod(uiThread = true)
    public void getLivePushStatsInfo(UniJSCallback callback){
        //获取推流统计信息
        if (callback == null){
            fireDebugMsg(0, "getLivePushStatsInfo, 参数callback不能为空");
            return;
        }
        if( this.livePusher == null ){
            Map<String, Object> params = new HashMap<>();
            params.put("code", 0);
            params.put("msg", "请先初始化");
            callback.invoke(params);
            return;
        }

        try {
            AlivcLivePushStatsInfo info = this.livePusher.getLivePushStatsInfo();

            // JSON.toJSON returns a JSONObject for a bean, hence the cast. Any other result type
            // would throw ClassCastException into the catch below.
            JSONObject jsonObject = (JSONObject) JSON.toJSON(info);
            //去掉一些废参 并新增解释清楚的参数名字
            jsonObject.put("CPUHold", info.getCpu());
            jsonObject.remove("CPU");
            jsonObject.put("memoryHold", info.getMemory());
            jsonObject.remove("memory");
            jsonObject.put("videoWidth", info.getVideoEncodingWidth());
            jsonObject.remove("videoEncodingWidth");
            jsonObject.put("videoHeight", info.getVideoEncodingHeight());
            jsonObject.remove("videoEncodingHeight");
            jsonObject.put("currentlyAudioCapturePts", info.getCurrentlyUploadedAudioFramePts());
            jsonObject.remove("currentlyUploadedAudioFramePts");
            jsonObject.put("audioEncodedBitrate", info.getAudioEncodeBitrate());
            jsonObject.remove("audioEncodeBitrate");
            jsonObject.put("audioEncodedFps", info.getAudioEncodeFps());
            jsonObject.remove("audioEncodeFps");
            jsonObject.put("audioFramesInEncodeBuffer", info.getAudioFrameInEncodeBuffer());
            jsonObject.remove("audioFrameInEncodeBuffer");
            jsonObject.put("videoEncodedBitrate", info.getVideoEncodeBitrate());
            jsonObject.remove("videoEncodeBitrate");
            jsonObject.put("videoEncodedFps", info.getVideoEncodeFps());
            jsonObject.remove("videoEncodeFps");
            jsonObject.put("videoEncoderMode", info.getVideoEncodeMode());
            jsonObject.remove("videoEncodeMode");
            jsonObject.put("videoGop", info.getVideoEncodingGopSize());
            jsonObject.remove("videoEncodingGopSize");
            jsonObject.put("videoUploadFps", info.getVideoUploadeFps());
            jsonObject.remove("videoUploadeFps");
            jsonObject.put("videoDurationFromCaptureToUpload", info.getVideoDurationFromeCaptureToUpload());
            jsonObject.remove("videoDurationFromeCaptureToUpload");
            jsonObject.put("audioDurationFromCaptureToUpload", info.getAudioDurationFromeCaptureToUpload());
            jsonObject.remove("audioDurationFromeCaptureToUpload");

            Map<String, Object> params = new HashMap<>();
            params.put("code", 1);
            params.put("msg", "ok");
            params.put("livePushStatsInfo", jsonObject);
            // invokeAndKeepAlive keeps the JS callback registered after this answer; the failure
            // path uses invoke instead.
            callback.invokeAndKeepAlive(params);
        } catch(Exception e){
            Map<String, Object> params = new HashMap<>();
            params.put("code", 0);
            params.put("msg", "异常."+e.getMessage());
            callback.invoke(params);
        }
    }

    /**
     * Needs no pusher, so it answers even before startPreview. SDKVersion comes from the SDK's
     * static getter.
     */
    @UniJSMethod(uiThread = true)
    public void getVersionInfo(UniJSCallback callback){
        if (callback == null){
            fireDebugMsg(0, "getVersion, 参数callback不能为空");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("code", 1);
        params.put("msg", "ok");
        params.put("version", version);
        params.put("SDKVersion", AlivcLivePusher.getSDKVersion());
        params.put("beatySDKVersion", beatySDKVersion);
        callback.invoke(params);
    }
    @UniJSMethod(uiThread = true)
    public void getCurrentLiveStatus(UniJSCallback callback){
        if (callback == null){
            fireDebugMsg(0, "getCurrentLiveStatus, 参数callback不能为空");
            return;
        }
        if( this.livePusher == null ){
            Map<String, Object> params = new HashMap<>();
            params.put("code", 0);
            params.put("msg", "请先初始化");
            callback.invoke(params);
            return;
        }

        try {
            AlivcLivePushStats currentLiveStatus = this.livePusher.getCurrentStatus();
            Map<String, Object> params = new HashMap<>();
            params.put("code", 1);
            params.put("msg", "ok");
            // The status enum is sent as its toString form, so JS compares against constant names
            // rather than numbers.
            params.put("currentLiveStatus", currentLiveStatus.toString());
            callback.invoke(params);
        } catch(Exception e){
            Map<String, Object> params = new HashMap<>();
            params.put("code", 0);
            params.put("msg", "异常."+e.getMessage());
            callback.invoke(params);
        }
    }
    @UniJSMethod(uiThread = true)
    public void getMaxZoom(UniJSCallback callback){
        if (callback == null){
            fireDebugMsg(0, "getMaxZoom, 参数callback不能为空");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        if( this.livePusher == null ){
            params.put("code", 0);
            params.put("msg", "请先初始化");
            callback.invoke(params);
            return;
        }

        try {
            // Read from the running pusher each time; JS can use it as the upper value when
            // calling setZoom.
            int maxZoom = this.livePusher.getMaxZoom();
            params.put("code", 1);
            params.put("msg", "ok");
            params.put("maxZoom", maxZoom);
            callback.invoke(params);
        } catch(Exception e){
            params.put("code", 0);
            params.put("msg", "异常,"+e.getMessage());
            callback.invoke(params);
        }
    }
    @UniJSMethod(uiThread = true)
    public void getCurrentExposure(UniJSCallback callback){
        if (callback == null){
            fireDebugMsg(0, "getCurrentExposure, 参数callback不能为空");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        if( this.livePusher == null ){
            params.put("code", 0);
            params.put("msg", "请先初始化");
            callback.invoke(params);
            return;
        }

        try {
            // Returns the pusher's current exposure as an int, the same unit that setExposure
            // sends after truncation.
            int currentExposure = this.livePusher.getCurrentExposure();
            params.put("code", 1);
            params.put("msg", "ok");
            params.put("currentExposure", currentExposure);
            callback.invoke(params);
        } catch(Exception e){
            params.put("code", 0);
            params.put("msg", "异常,"+e.getMessage());
            callback.invoke(params);
        }
    }
    @UniJSMethod(uiThread = true)
    public void getSupportedMaxExposure(UniJSCallback callback){
        //获取相机硬件最大曝光度
        if (callback == null){
            fireDebugMsg(0, "getSupportedMaxExposure, 参数callback不能为空");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        if( this.livePusher == null ){
            params.put("code", 0);
            params.put("msg", "请先初始化");
            callback.invoke(params);
            return;
        }

        try {
            int maxExposure = this.livePusher.getSupportedMaxExposure();
            params.put("code", 1);
            params.put("msg", "ok");
            params.put("maxExposure", maxExposure);
            callback.invoke(params);
        } catch(Exception e){
            params.put("code", 0);
            params.put("msg", "异常,"+e.getMessage());
            callback.invoke(params);
        }
    }
    @UniJSMethod(uiThread = true)
    public void getSupportedMinExposure(UniJSCallback callback){
        //相机硬件最小曝光度
        if (callback == null){
            fireDebugMsg(0, "getSupportedMinExposure, 参数callback不能为空");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        if( this.livePusher == null ){
            params.put("code", 0);
            params.put("msg", "请先初始化");
            callback.invoke(params);
            return;
        }

        try {
            int minExposure = this.livePusher.getSupportedMinExposure();
            params.put("code", 1);
            params.put("msg", "ok");
            params.put("minExposure", minExposure);
            callback.invoke(params);
        } catch(Exception e){
            params.put("code", 0);
            params.put("msg", "异常,"+e.getMessage());
            callback.invoke(params);
        }
    }
    /**
     * Beauty methods check beautyManager before their arguments, so in screen mode every call
     * reports that beauty is unsupported whatever the input. They do not need livePusher and
     * change the processor directly.
     */
    @UniJSMethod(uiThread = true)
    public void queenSetBeautyEnable(Boolean setIs){
        if(this.beautyManager == null){
            fireDebugMsg(0, "queenSetBeautyEnable, 当前模式不支持美颜特效功能。");
            return;
        }
        if (setIs == null){
            fireDebugMsg(0, "queenSetBeautyEnable 参数setIs不能为空");
            return;
        }
        try {
            beautyManager.setBeautyEnable(setIs);
            fireDebugMsg(1, "queenSetBeautyEnable,已成功设置："+ (setIs?"true":"false"));
        } catch(Exception e){
            fireDebugMsg(0, "queenSetBeautyEnable,异常,"+e.getMessage());
        }
    }
    @UniJSMethod(uiThread = true)
    public void queenEnableBeautyType(String enumName, Boolean setIs){
        //根据美颜类型是否开启相应的美颜 如 磨皮美白
        if(this.beautyManager == null){
            fireDebugMsg(0, "queenEnableBeautyType, 当前模式不支持美颜特效功能。");
            return;
        }
        if (enumName == null){
            fireDebugMsg(0, "queenEnableBeautyType 参数enumName不能为空");
            return;
        }
        if (setIs == null){
            fireDebugMsg(0, "queenEnableBeautyType 参数setIs不能为空");
            return;
        }

        // The name is mapped to the processor's integer type. A result of -1 or lower means the
        // name is unknown, and nothing is changed.
        Integer type = beautyManager.getBeautyTypeInt(enumName);
        if(type <= -1) {
            fireDebugMsg(0, "queenEnableBeautyType 参数enumName的取值不存在");
            return;
        }

        try {
            this.beautyManager.setBeautyType(type, setIs);
            fireDebugMsg(1, "queenEnableBeautyType 已执行.");
        } catch(Exception e){
            fireDebugMsg(0, "queenEnableBeautyType 异常,"+e.getMessage());
        }
    }
    @UniJSMethod(uiThread = true)
    public void queenSetBeautyParam(String enumName, Float value){
        //设置美颜的指定参数 如 磨皮级别
        if(this.beautyManager == null){
            fireDebugMsg(0, "queenSetBeautyParam, 当前模式不支持美颜特效功能。");
            return;
        }
        if (enumName == null){
            fireDebugMsg(0, "queenSetBeautyParam 参数enumName不能为空");
            return;
        }
        if (value == null){
            fireDebugMsg(0, "queenSetBeautyParam 参数value不能为空");
            return;
        }
        // Values are clamped to [0,1] rather than rejected: 1.7 becomes 1.0 and -0.2 becomes 0.0.
        if(value < 0) value = 0.0f;
        if(value > 1) value = 1.0f;

        // Parameter names use their own lookup, separate from the type names in
        // queenEnableBeautyType, with the same -1 rule for unknown names.
        Integer type = beautyManager.getBeautyParamInt(enumName);
        if(type <= -1) {
            fireDebugMsg(0, "queenSetBeautyParam 参数enumName的取值不存在");
            return;
        }

        try {
            this.beautyManager.setBeautyParams(type, value);
            fireDebugMsg(1, "queenSetBeautyParam 已执行.");
        } catch(Exception e){
            fireDebugMsg(0, "queenSetBeautyParam 异常,"+e.getMessage());
        }
    }
    @UniJSMethod(uiThread = true)
    public void queenSetFilter(String filterPath){
        //设置滤镜文件
        if(this.beautyManager == null){
            fireDebugMsg(0, "queenSetFilter, 当前模式不支持美颜特效功能。");
            return;
        }
        if(filterPath == null || filterPath.length() <= 0){
            fireDebugMsg(0, "queenSetFilter 参数filterPath不能为空");
            return;
        }

        try {
            // The path must name an existing regular file before it is handed to the processor; a
            // directory is rejected with its own message.
            File f = new File(filterPath);
            String err = null;
            if (!f.exists()) err = "queenSetFilter,设置失败，文件不存在";
            if(err == null && !f.isFile()) err = "queenSetFilter,设置失败，指向的路径不是文件";
            if(err == null){
                this.beautyManager.setFilterParams(filterPath);
                fireDebugMsg(1, "queenSetFilter,设置成功, filterPath="+filterPath);
            }
            else{
                fireDebugMsg(0, err);
            }
        }catch (Exception e){
            fireDebugMsg(0, "queenSetFilter,异常,"+e.getMessage());
        }
    }
    /**
     * Opens the system screen-capture consent dialog. No pusher is created here; onActivityResult
     * creates it once the user answers. Devices with no activity for the capture intent get code
     * -2 on haiAliLivePusher_pushInfo straight away.
     */
    @UniJSMethod(uiThread = true)
    public void screenStart(){
        //录屏推流模式下，开始录屏
        if(!this.mode.equals("screen")){
            fireDebugMsg(0, "screenStart, 当前模式，此方法不可调用");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        Map<String, Object> extras = new HashMap<>();

        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getActivit().getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        try {
            // The request goes through the host Activity with CAPTURE_PERMISSION_REQUEST_CODE,
            // which is the only code onActivityResult acts on.
            getActivit().startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), this.CAPTURE_PERMISSION_REQUEST_CODE);
            fireDebugMsg(1, "screenStart, 正在获取权限数据，等待系统返回。");
        } catch (ActivityNotFoundException e) {
            extras.put("code", -2);
            extras.put("msg", "当前设备，不支持录屏功能.");
            extras.put("type", "onScreenStart");
            params.put("detail", extras);
            mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_pushInfo", params);
        }
    }
    @UniJSMethod(uiThread = true)
    public void screenPause(){
        //录屏推流模式下，暂停录屏
        if(!this.mode.equals("screen")){
            fireDebugMsg(0, "screenPause, 当前模式，此方法不可调用");
            return;
        }

        if(this.livePusher == null) {
            fireDebugMsg(0, "请先初始化");
            return;
        }

        try {
            // Pauses capture on the existing pusher; screenResume undoes this on the same
            // instance.
            livePusher.pauseScreenCapture();
            fireDebugMsg(1, "screenPause,已执行");
        } catch (Exception e) {
            fireDebugMsg(0, "screenPause,异常,"+e.getMessage());
        }
    }
    @UniJSMethod(uiThread = true)
    public void screenResume(){
        //恢复录屏
        if(!this.mode.equals("screen")){
            fireDebugMsg(0, "screenResume, 当前模式，此方法不可调用");
            return;
        }

        if(this.livePusher == null) {
            fireDebugMsg(0, "请先初始化");
            return;
        }

        try {
            livePusher.resumeScreenCapture();
            fireDebugMsg(1, "screenResume,已执行");
        } catch (Exception e) {
            fireDebugMsg(0, "screenResume,异常,"+e.getMessage());
        }
    }
    /**
     * Hides the floating camera view, then destroys the whole pusher. Pushing again needs a fresh
     * screenStart and a new consent.
     */
    @UniJSMethod(uiThread = true)
    public void screenStop(){
        //停止录屏推流
        if(!this.mode.equals("screen")){
            fireDebugMsg(0, "screenStop, 当前模式，此方法不可调用");
            return;
        }

        try {
            // Any exception from hiding is ignored so the pusher is still destroyed.
            cameraPreview.hide();
        } catch (Exception e) {}
        this.livePusher_destroy();

        fireDebugMsg(1, "screenStop,已执行");
    }
    /**
     * With null options, the floating view is hidden and the pusher's camera starts with no local
     * surface. With options, x and y are floats, and width and height integers, all 0 or more,
     * handed to cameraPreview.show. The pusher's startCamera is called only in the null-options
     * branch.
     */
    @UniJSMethod(uiThread = true)
    public void screenStartCamera(JSONObject options){
        if(!this.mode.equals("screen")){
            fireDebugMsg(0, "screenStartCamera, 当前模式，此方法不可调用");
            return;
        }

        if(options == null ){
            //不启用摄像头预览
            try {
                cameraPreview.hide();
                //开始摄像头采集推流
                livePusher.startCamera((SurfaceView) null);
                fireDebugMsg(1, "screenStartCamera,已执行. 非预览模式");
            } catch (Exception e) {
                fireDebugMsg(0, "screenStartCamera, 非预览模式, 异常，"+e.getMessage());
            }
            return;
        }
        else{
            //启动摄像头预览
            //必须提前授予了悬浮窗权限
            Float x = options.getFloat("x");
            if(x == null){
                fireDebugMsg(0, "screenStartCamera, 预览模式, x 参数不能为空.");
                return;
            }
            Float y = options.getFloat("y");
            if(y == null){
                fireDebugMsg(0, "screenStartCamera, 预览模式, y 参数不能为空.");
                return;
            }
            Integer width = options.getInteger("width");
            if(width == null){
                fireDebugMsg(0, "screenStartCamera, 预览模式, width 参数不能为空.");
                return;
            }
            Integer height = options.getInteger("height");
            if(height == null){
                fireDebugMsg(0, "screenStartCamera, 预览模式, height 参数不能为空.");
                return;
            }
            // Only negatives are rejected; zero passes and there is no upper bound.
            if(x < 0 || y < 0 || width < 0 || height < 0){
                fireDebugMsg(0, "screenStartCamera, 预览模式, 所有参数均不能小于0.");
                return;
            }

            if(this.livePusher == null){
                fireDebugMsg(0, "请先初始化");
                return;
            }

            try {
                // When applyFloatWindow reports false, nothing is shown and only a debug message
                // is sent. The call has to be made again once the overlay permission exists.
                if( FloatWindowManager.getInstance().applyFloatWindow(getContext())) {
                    // The camera view inside cameraPreview may not exist yet; in that case show is
                    // skipped and the message asks the caller to retry.
                    if(cameraPreview.getCameraView() == null){
                        fireDebugMsg(0, "screenStartCamera, 预览模式, 摄像头预览未创建，请稍后再试.");
                        return;
                    }

                    cameraPreview.show(x, y, width, height);
                    fireDebugMsg(1, "screenStartCamera,已执行. 预览模式. x="+x+", y="+y+", width="+width+", height="+height);
                } else {
                    fireDebugMsg(0, "screenStartCamera, 预览模式, 没有悬浮窗权限，正在引导用户设置...");
                }
            } catch (Exception e) {
                fireDebugMsg(0, "screenStartCamera, 预览模式, 异常，"+e.getMessage());
            }
            return;
        }
    }
    @UniJSMethod(uiThread = true)
    public void screenStopCamera(){
        if(!this.mode.equals("screen")){
            fireDebugMsg(0, "screenStopCamera, 当前模式，此方法不可调用");
            return;
        }

        // The floating view is hidden before the pusher check, so the overlay disappears even when
        // there is no pusher to stop.
        try {
            cameraPreview.hide();
        } catch (Exception e) {}

        //停止摄像头采集推流
        if(this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        try {
            livePusher.stopCamera();
            fireDebugMsg(1, "screenStopCamera,已执行");
        } catch (Exception e) {
            fireDebugMsg(0, "screenStopCamera,异常，"+e.getMessage());
        }
    }
    /**
     * Each of x, y, w and h must lie in [0,1]. The checks run in that order and stop at the first
     * failure, so x 1.2 with w 1.5 reports only the x error. The pusher is checked last.
     */
    @UniJSMethod(uiThread = true)
    public void screenStartCameraMix(Float x, Float y, Float w, Float h){
        //开启混合流，[x,y,w,h]为混合位置与大小
        if(!this.mode.equals("screen")){
            fireDebugMsg(0, "screenStartCameraMix, 当前模式，此方法不可调用");
            return;
        }
        if(x == null || y == null || w == null || h == null){
            fireDebugMsg(0, "screenStartCameraMix,参数均不能为空");
            return;
        }
        if(x < 0 || x > 1){
            fireDebugMsg(0, "screenStartCameraMix,设置失败，x取值范围：0.0至1.0");
            return;
        }
        if(y < 0 || y > 1){
            fireDebugMsg(0, "screenStartCameraMix,设置失败，y取值范围：0.0至1.0");
            return;
        }
        if(w < 0 || w > 1){
            fireDebugMsg(0, "screenStartCameraMix,设置失败，w取值范围：0.0至1.0");
            return;
        }
        if(h < 0 || h > 1){
            fireDebugMsg(0, "screenStartCameraMix,设置失败，h取值范围：0.0至1.0");
            return;
        }
        if(this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        try {
            livePusher.startCameraMix(x, y, w, h);
            fireDebugMsg(1, "screenStartCameraMix,已执行"+",x="+x+", y="+y+", w="+w+", h="+h);
        } catch (Exception e) {
            fireDebugMsg(0, "screenStartCameraMix,异常，"+e.getMessage());
        }
    }
    @UniJSMethod(uiThread = true)
    public void screenStopCameraMix(){
        // Stopping the mix keeps screen capture and the pusher running; only the camera overlay in
        // the stream ends.
        if(!this.mode.equals("screen")){
            fireDebugMsg(0, "screenStopCameraMix, 当前模式，此方法不可调用");
            return;
        }

        //停止混合流
        if(this.livePusher == null){
            fireDebugMsg(0, "请先初始化");
            return;
        }

        try {
            livePusher.stopCameraMix();
            fireDebugMsg(1, "screenStopCameraMix,已执行");
        } catch (Exception e) {
            fireDebugMsg(0, "screenStopCameraMix,异常，"+e.getMessage());
        }
    }

    /**
     * Every status report from methods without a callback goes through here. With debug false it
     * returns immediately, so their code 0 failures never reach JS. The event carries only code
     * and msg, without the type field that SDK events use.
     */
    public void fireDebugMsg(int code, String msg){
        if(!this.debug) return;

        Map<String, Object> params = new HashMap<>();
        Map<String, Object> extras = new HashMap<>();
        extras.put("code", code);
        extras.put("msg", msg);
        params.put("detail", extras);
        mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_debug", params);
    }

    /**
     * Lists fourteen permissions, keeps those not yet granted and asks for all of them in one
     * system dialog with request code 100. The onRequestPermission event fires as soon as the
     * request is made and lists what was asked for, not what the user granted.
     */
    private void requestPermissionList() {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.INTERNET);
        permissionList.add(Manifest.permission.REORDER_TASKS);
        permissionList.add(Manifest.permission.VIBRATE);
        permissionList.add(Manifest.permission.RECORD_AUDIO);
        permissionList.add(Manifest.permission.CAMERA);
        permissionList.add(Manifest.permission.ACCESS_NETWORK_STATE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.ACCESS_WIFI_STATE);
        permissionList.add(Manifest.permission.CHANGE_WIFI_STATE);
        permissionList.add(Manifest.permission.WAKE_LOCK);
        permissionList.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        permissionList.add(Manifest.permission.READ_PHONE_STATE);
        permissionList.add(Manifest.permission.RECEIVE_BOOT_COMPLETED);
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        List<String> deniedPermissionList = new ArrayList<>();

        //运行时权限仅在 Android 6.0 及以上需要申请
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        // Permissions granted at install time already report PERMISSION_GRANTED. In practice the
        // denied list holds runtime ones such as CAMERA or RECORD_AUDIO that the user has not
        // allowed yet.
        for (String val : permissionList) {
            int permission = ActivityCompat.checkSelfPermission(getContext(), val);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                deniedPermissionList.add(val);
            }
        }

        if (deniedPermissionList.size() > 0) {
            String[] deniedPermissions = deniedPermissionList.toArray(new String[deniedPermissionList.size()]);
            // The cast assumes the context is an Activity, the same assumption getActivit makes.
            ActivityCompat.requestPermissions((Activity) getContext(), deniedPermissions, 100);

            Map<String, Object> params = new HashMap<>();
            Map<String, Object> extras = new HashMap<>();
            extras.put("code", 1);
            extras.put("msg", "请求权限");
            extras.put("type", "onRequestPermission");
            extras.put("permissionList", deniedPermissionList);
            params.put("detail", extras);
            mUniSDKInstance.fireGlobalEventCallback("haiAliLivePusher_pushInfo", params);
        }
    }

    /**
     * Maps a preview-orientation ordinal to an Activity orientation: portrait stays portrait,
     * home-right becomes landscape and home-left becomes reverse landscape. Any other ordinal, or
     * a missing activity, leaves the current orientation. Comparing ordinals ties this mapping to
     * the enum's declaration order.
     */
    private void setOrientation(int orientation){
        Activity active = getActivit();
        if(active == null) return;

        if(orientation == AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT.ordinal()){
            active.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else if(orientation == AlivcPreviewOrientationEnum.ORIENTATION_LANDSCAPE_HOME_RIGHT.ordinal()){
            active.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else if(orientation == AlivcPreviewOrientationEnum.ORIENTATION_LANDSCAPE_HOME_LEFT.ordinal()){
            active.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }
}
