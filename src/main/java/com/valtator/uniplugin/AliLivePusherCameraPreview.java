/*
 * Shows the camera preview in a floating overlay window that holds a SurfaceView and starts as a
 * 1x1 window at the top-left corner. Once the surface reports a width above 1, the camera of
 * aliLivePusher.livePusher is started on that view. show() and hide() resize and move the window,
 * and dragging with a finger moves it. getCameraView() returns the view only while its surface
 * exists, and release() removes the window and drops the references.
 */
package com.valtator.uniplugin;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * 相机预览显示管理类
 */
public class AliLivePusherCameraPreview {
    private AliLivePusher aliLivePusher = null; // AliLivePusher实例
    // WindowManager实例，用于添加及更新预览界面
    private WindowManager windowManager = null;
    /**
     * The single params object shared by show, hide and movePosition; each one changes it and then
     * calls updateViewLayout.
     */
    private WindowManager.LayoutParams layoutParams = null;
    private SurfaceView cameraView = null;
    /**
     * True from surfaceCreated until surfaceDestroyed; getCameraView returns null whenever it is
     * false.
     */
    private boolean cameraViewCreateIs = false;
    private float xInScreen;        // 触摸点在屏幕的x坐标
    private float yInScreen;        // 触摸点在屏幕的y坐标（已减去状态栏高度）
    /**
     * xInView and yInView are the grab offset inside the window, captured on ACTION_DOWN, so the
     * same point of the view stays under the finger while dragging.
     */
    private float xInView;            // 触摸点在预览view中的x坐标
    private float yInView;            // 触摸点在预览view中的y坐标
    /**
     * Subtracted from every raw touch y before that y is used for layoutParams.y; stays 0 if the
     * reflective lookup fails.
     */
    private int statusBarHeight = 0;

    public AliLivePusherCameraPreview(AliLivePusher aliLivePusher) {
        super();

        this.aliLivePusher = aliLivePusher;

        windowManager = (WindowManager) aliLivePusher.getContext().getSystemService(Context.WINDOW_SERVICE);

        xInScreen = 0.0f;
        yInScreen = 0.0f;

        layoutParams = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY is required from Android O (API 26) on; older releases use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE leaves key input with the windows behind, and NOT_TOUCH_MODAL passes
        // touches outside this window through to them.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // A 1x1 window lets the surface be created without a visible preview; surfaceChanged
        // ignores width 1, so the camera starts only after show() sets a real size.
        layoutParams.width = 1;
        layoutParams.height = 1;
        layoutParams.x = (int) xInScreen;
        layoutParams.y = (int) yInScreen;

        cameraView = new SurfaceView(aliLivePusher.getContext());
        cameraView.setVisibility(View.VISIBLE);
        cameraView.setKeepScreenOn(true);
        cameraView.setOnTouchListener(onTouchListener);
        cameraView.getHolder().addCallback(cameraViewCallback);

        statusBarHeight = getStatusBarHeight(cameraView);

        // The window is added at once, so the surface callbacks registered above follow from this
        // call.
        windowManager.addView(cameraView, layoutParams);
    }

    private SurfaceHolder.Callback cameraViewCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.e("CameraPreviewManage", "surfaceCreated");
            cameraViewCreateIs = true;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.e("CameraPreviewManage", "surfaceChanged");
            // Filters out the 1x1 placeholder size set by the constructor and by hide(); for
            // example, show(0, 0, 720, 1280) produces width 720 and starts the camera, provided
            // livePusher is non-null.
            if (width > 1) {
                if (aliLivePusher.livePusher != null) {
                    aliLivePusher.livePusher.startCamera(cameraView);
                }
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.e("CameraPreviewManage", "surfaceDestroyed");
            cameraViewCreateIs = false;
        }
    };

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    xInView = event.getX();
                    yInView = event.getY();
                    xInScreen = event.getRawX();
                    // The raw screen y, shifted by the status bar height so it can be compared
                    // with layoutParams.y.
                    yInScreen = event.getRawY() - statusBarHeight;
                    break;
                case MotionEvent.ACTION_MOVE:
                    xInScreen = event.getRawX();
                    yInScreen = event.getRawY() - statusBarHeight;
                    movePosition();
                    break;
                default:
                    break;
            }
            // Consumes every event so that the MOVE events following a DOWN keep arriving here.
            return true;
        }
    };

    /**
     * 设置相机预览的位置及大小
     *
     * @param x      界面上的x坐标
     * @param y      界面上的y坐标
     * @param width  预览界面的宽
     * @param height 预览界面的高
     */
    public void show(float x, float y, int width, int height) {
        layoutParams.width = width;
        layoutParams.height = height;
        // The float coordinates are truncated toward zero, so 10.7 becomes 10.
        layoutParams.x = (int) (x);
        layoutParams.y = (int) (y);
        windowManager.updateViewLayout(cameraView, layoutParams);
    }

    /**
     * 隐藏预览view
     */
    public void hide() {
        // The window stays attached and only shrinks back to 1x1 at the origin, and surfaceChanged
        // does not restart the camera at that width.
        layoutParams.width = 1;
        layoutParams.height = 1;
        layoutParams.x = 0;
        layoutParams.y = 0;
        windowManager.updateViewLayout(cameraView, layoutParams);
    }

    private void movePosition() {
        // Example: a touch down at view point (20, 30), then moved to screen point (300, 500),
        // puts the window origin at (280, 470).
        layoutParams.x = (int) (xInScreen - xInView);
        layoutParams.y = (int) (yInScreen - yInView);
        windowManager.updateViewLayout(cameraView, layoutParams);
    }

    /**
     * 用于获取状态栏的高度。
     *
     * @return 返回状态栏高度的像素值。
     */
    private int getStatusBarHeight(View view) {
        try {
            // Reads the status_bar_height dimension id from the internal R$dimen class by
            // reflection; any exception falls through to return 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resourceId = (Integer) field.get(o);
            return view.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public SurfaceView getCameraView() {
        // Null before the surface is created and after it is destroyed.
        if (!cameraViewCreateIs) {
            return null;
        } else {
            return cameraView;
        }
    }

    /**
     * Removes the preview window and the surface callback, then drops references. show(), hide()
     * and touch handling must not run after it.
     */
    public void release() {
        windowManager.removeView(cameraView);
        cameraView.getHolder().removeCallback(cameraViewCallback);
        windowManager = null;
        layoutParams = null;
        cameraView = null;
        onTouchListener = null;
        cameraViewCallback = null;
    }
}
