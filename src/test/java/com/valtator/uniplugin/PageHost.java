/*
 * Stands in for the uni-app host of one page, so tests can build an AliLivePusher and read what it
 * fires. The constructor registers a back and a front camera with Robolectric, starts an Activity,
 * turns the name/value attrs into the component's attribute map, creates the view and idles the
 * main looper. Every global event name and its detail map are appended together under the names
 * lock. last, types, count and awaitCount then search those parallel lists by the
 * haiAliLivePusher_ prefix plus a channel.
 */
package com.valtator.uniplugin;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The uni-app host's part for one page: an Activity, a phone's two cameras, recorded events. */
class PageHost {
    final Activity activity;
    final List<String> names = new ArrayList<>();
    final List<Map<String, Object>> details = new ArrayList<>();
    final AliLivePusher component;

    PageHost(Object... attrs) {
        // Ids 0 and 1 are registered before the component exists, so a back and a front camera are
        // there to open and switch between.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> attrMap = new HashMap<>();
        // attrs alternate name, then value. An odd count throws ArrayIndexOutOfBoundsException,
        // and a non-String name throws ClassCastException.
        for (int i = 0; i < attrs.length; i += 2) attrMap.put((String) attrs[i], attrs[i + 1]);
        UniSDKInstance instance = new UniSDKInstance(activity) {
            @Override
            @SuppressWarnings("unchecked")
            public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
                // Events can be fired from other threads, so both lists are appended under one
                // lock to stay index-aligned.
                synchronized (names) {
                    names.add(eventName);
                    details.add((Map<String, Object>) params.get("detail"));
                }
            }
        };
        component = new AliLivePusher(instance, new AbsVContainer(), new AbsComponentData(attrMap));
        component.createView();
        // Running the main looper's queued work lets anything posted during view creation fire
        // before the constructor returns.
        idle();
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The msg of the last event on a channel ("debug", "pushInfo", ...). */
    Map<String, Object> last(String channel) {
        synchronized (names) {
            for (int i = names.size() - 1; i >= 0; i--) {
                if (names.get(i).equals("haiAliLivePusher_" + channel)) return details.get(i);
            }
        }
        // fail throws, so the return null after it is never reached.
        fail("no " + channel + " event in " + names);
        return null;
    }

    /** The types of the events on a channel, in order. */
    List<Object> types(String channel) {
        List<Object> types = new ArrayList<>();
        synchronized (names) {
            for (int i = 0; i < names.size(); i++) {
                if (names.get(i).equals("haiAliLivePusher_" + channel)) types.add(details.get(i).get("type"));
            }
        }
        return types;
    }

    int count(String channel) {
        return types(channel).size();
    }

    /**
     * Polls every 20 ms for up to 20 seconds, for events that arrive from other threads.
     */
    void awaitCount(String channel, int count) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (count(channel) < count) {
            if (System.nanoTime() > end) fail("waited for " + count + " " + channel + " events: " + names);
            Thread.sleep(20);
        }
    }

    /** A JS callback that keeps what it is invoked with. */
    static class Callback implements UniJSCallback {
        final List<Map<String, Object>> results = new ArrayList<>();
        /**
         * Set by invokeAndKeepAlive and never cleared.
         */
        boolean keptAlive;

        @Override
        @SuppressWarnings("unchecked")
        public void invoke(Object data) {
            results.add((Map<String, Object>) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            keptAlive = true;
            invoke(data);
        }

        Map<String, Object> last() {
            // Throws if the callback has not been invoked yet.
            return results.get(results.size() - 1);
        }
    }
}
