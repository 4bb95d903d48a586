/*
 * Tests the pusher's screen mode: asking for screen-capture consent, how each answer is reported,
 * and the floating camera preview drawn over other apps. Consent is answered through
 * onActivityResult with the request code Robolectric recorded. The floating preview is found among
 * the views held by the shadow window manager. Its surface callbacks are driven by hand to
 * simulate creation and resizing, and a drag is replayed as touch events to check that the window
 * follows it.
 */
package com.valtator.uniplugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenModeTest {
    @Test
    public void consentGrantedRefusedOrWithNoActivityToAsk() {
        PageHost page = new PageHost("mode", "screen", "debug", true);
        // screenStart asks for consent with startActivityForResult. The recorded request is
        // answered here first with a refusal, reported as code -3.
        page.component.screenStart();
        ShadowActivity.IntentForResult asked = shadowOf(page.activity).getNextStartedActivityForResult();
        page.component.onActivityResult(asked.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(-3, page.last("pushInfo").get("code"));

        // Granted consent is reported as code 1 and lets startPush proceed.
        page.component.onActivityResult(asked.requestCode, Activity.RESULT_OK, new Intent());
        assertEquals(1, page.last("pushInfo").get("code"));
        page.component.startPush("rtmp://localhost/live/screen");
        assertEquals("onPushStarted", page.last("pushInfo").get("type"));
        page.component.screenStop();

        // Once Robolectric checks that started activities resolve, the consent request has nowhere
        // to go; this is reported as code -2.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        page.component.screenStart();
        assertEquals(-2, page.last("pushInfo").get("code"));
    }

    @Test
    public void floatingPreviewNeedsOverlayPermissionStartsTheCameraWhenSizedFollowsADragAndGoesAtTeardown() {
        PageHost page = new PageHost("mode", "screen", "debug", true);
        page.component.screenStart();
        page.component.onActivityResult(shadowOf(page.activity).getNextStartedActivityForResult().requestCode,
                Activity.RESULT_OK, new Intent());
        JSONObject place = JSONObject.parseObject("{\"x\":20,\"y\":40,\"width\":240,\"height\":320}");

        // Without overlay permission the call is refused, and the overlay settings page for this
        // package is started in a new task.
        page.component.screenStartCamera(place);
        assertTrue(((String) page.last("debug").get("msg")).contains("没有悬浮窗权限"));
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:com.ralrelia.qinggepai", settings.getDataString());
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ShadowSettings.setCanDrawOverlays(true);
        // The floating SurfaceView is already in the window manager before the second
        // screenStartCamera. A created 1x1 surface is then reported to it.
        SurfaceView preview = floatingPreview(page);
        surface(preview, true, 1, 1);
        // With permission granted, the window takes its place from the JSON: x 20 and height 320.
        page.component.screenStartCamera(place);
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) preview.getLayoutParams();
        assertEquals(20, window.x);
        assertEquals(320, window.height);
        // While the surface is only 1x1, the mix is reported as code 0. Once it reports 240x320,
        // an out-of-range width is refused by message and a valid mix gives code 1.
        page.component.screenStartCameraMix(0.7f, 0.1f, 0.25f, 0.3f);
        assertEquals(0, page.last("debug").get("code"));
        surface(preview, false, 240, 320);
        page.component.screenStartCameraMix(0.7f, 0.1f, 1.5f, 0.3f);
        assertEquals("screenStartCameraMix,设置失败，w取值范围：0.0至1.0", page.last("debug").get("msg"));
        page.component.screenStartCameraMix(0.7f, 0.1f, 0.25f, 0.3f);
        assertEquals(1, page.last("debug").get("code"));

        int statusBarId = preview.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBar = preview.getResources().getDimensionPixelSize(statusBarId);
        long now = SystemClock.uptimeMillis();
        // Down at local (30, 30) and raw (50, 40+bar+30); move to raw (150, 40+bar+180). The
        // expected window x is 150-30 = 120 and y is 40+bar+180-bar-30 = 190. The touched point
        // stays under the finger, with the status bar taken out of y.
        touch(preview, now, MotionEvent.ACTION_DOWN, 30, 30, 50, 40 + statusBar + 30);
        touch(preview, now, MotionEvent.ACTION_MOVE, 130, 180, 150, 40 + statusBar + 180);
        assertEquals(120, window.x);
        assertEquals(190, window.y);
        // Teardown must remove the floating view from the window manager and unregister its
        // surface callbacks.
        page.component.onActivityDestroy();
        WindowManager windowManager = (WindowManager) page.activity.getSystemService(Activity.WINDOW_SERVICE);
        assertFalse(((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews().contains(preview));
        assertTrue(shadowOf(preview).getFakeSurfaceHolder().getCallbacks().isEmpty());
    }

    private static SurfaceView floatingPreview(PageHost page) {
        WindowManager windowManager = (WindowManager) page.activity.getSystemService(Activity.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews()) {
            if (view instanceof SurfaceView) return (SurfaceView) view;
        }
        throw new AssertionError("no floating preview");
    }

    private static void surface(SurfaceView view, boolean created, int width, int height) {
        // Calls each registered callback: surfaceCreated only when created is true, then
        // surfaceChanged with the given size.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            if (created) callback.surfaceCreated(view.getHolder());
            callback.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, width, height);
        }
    }

    private static void touch(View view, long downTime, int action, float x, float y, float rawX, float rawY) {
        // The raw point goes into obtain and the view-local point into setLocation. A drag's
        // events share one downTime.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, rawX, rawY, 0);
        event.setLocation(x, y);
        view.dispatchTouchEvent(event);
    }
}
