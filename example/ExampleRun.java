/*
 * Runs the nested Host test under JUnit from a plain main, so the Robolectric environment exists,
 * and exits with 0 on success or 1 on failure. Host registers two fake cameras, builds and resumes
 * an activity, and wraps it in a UniSDKInstance that counts snapshot events. It then creates the
 * component and dispatches each script line either to a reflective JS call or to a simulated
 * system action. After each step it drains the main looper and echoes newly logged JNI lines. The
 * steps share the snapshot semaphore, the surface-created flag and the log cursor.
 */
import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.valtator.uniplugin.AliLivePusher;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the uni-app host for one page with an AliLivePusher on it, under Robolectric: creates the
 * component from the attrs given as system properties (mode, debug, permissionAuto) and runs a
 * calls file, one JS call a line ("name [json args]"). Lines starting with "!" stand for what the
 * system or the person does: "!consent granted|refused", "!overlay granted", "!surface W H",
 * "!drag X Y DX DY" (grab the floating preview at X,Y and move the finger by DX,DY), "!destroy".
 */
public class ExampleRun {
    public static void main(String[] args) {
        // Request.method picks only Host.run, and the class's RobolectricTestRunner annotation
        // still applies, so Android classes work inside it.
        Result result = new JUnitCore().run(Request.method(Host.class, "run"));
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        /**
         * Starts with no permits; each global event whose name ends in "_snapshot" adds one, and a
         * "snapshot N" line waits for N of them.
         */
        private final Semaphore snapshots = new Semaphore(0);
        private ActivityController<Activity> page;
        private AliLivePusher component;
        /**
         * Set by the first "!surface" action, so later ones send only surfaceChanged, as a real
         * resize would, and not a second surfaceCreated.
         */
        private boolean surfaceCreated;
        /**
         * Index of the first ShadowLog entry not yet inspected, so each log entry is considered
         * exactly once across all idle calls.
         */
        private int logsShown;

        @Test
        public void run() throws Exception {
            // Registered before the activity and component exist, so any camera lookup during
            // createView already sees a back camera (id 0, 90°) and a front one (id 1, 270°).
            addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
            addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
            // setup takes the activity through create, start and resume.
            page = Robolectric.buildActivity(Activity.class).setup();
            UniSDKInstance instance = new UniSDKInstance(page.get()) {
                @Override
                public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
                    super.fireGlobalEventCallback(eventName, params);
                    // Counts after the normal dispatch, so the snapshot wait ends only once the
                    // event has gone through the instance.
                    if (eventName.endsWith("_snapshot")) snapshots.release();
                }
            };
            Map<String, Object> attrs = new HashMap<>();
            // Only properties actually set are copied; an unset one is left out of attrs rather
            // than stored as null.
            for (String name : new String[]{"mode", "debug", "permissionAuto"}) {
                if (System.getProperty(name) != null) attrs.put(name, System.getProperty(name));
            }
            System.out.println("> create AliLivePusher " + JSON.toJSONString(attrs));
            component = new AliLivePusher(instance, new AbsVContainer(), new AbsComponentData(attrs));
            component.createView();
            // Lets anything createView posted to the main thread run before the first scripted
            // line.
            idle();
            for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
                line = line.trim();
                // Blank lines and "#" comments are neither echoed nor executed.
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                // "!drag 10 20 30 40" becomes ["drag", "10", "20", "30", "40"].
                if (line.startsWith("!")) act(line.substring(1).split("\\s+"));
                else call(line);
                // Draining after every line means work posted by one line, and its logs, show
                // before the next line runs.
                idle();
            }
        }

        private static void addCamera(int id, int facing, int orientation) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = orientation;
            ShadowCamera.addCameraInfo(id, info);
        }

        /** Runs what the page's main thread has queued, then shows what the audio bridge logged. */
        private void idle() {
            // Runs the tasks queued on the paused main looper that are due now; delayed ones stay
            // queued.
            shadowOf(Looper.getMainLooper()).idle();
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            for (; logsShown < logs.size(); logsShown++) {
                ShadowLog.LogItem item = logs.get(logsShown);
                // Only tags ending in "JNI" are printed; other entries are skipped but still
                // advance the cursor.
                if (item.tag.endsWith("JNI")) System.out.println("(" + item.tag + ": " + item.msg + ")");
            }
        }

        /**
         * "snapshot [3]" gives name "snapshot" and args [3], and "stop" with no space gives an
         * empty array. Arguments are matched by parameter position, so a callback parameter
         * consumes a slot. If the callback is parameter 0, the JSON value for parameter 1 must be
         * args[1], which needs a placeholder at args[0]. A parameter with no matching argument
         * stays null, which reflection rejects for a primitive type.
         */
        private void call(String line) throws Exception {
            int space = line.indexOf(' ');
            String name = space < 0 ? line : line.substring(0, space);
            JSONArray args = space < 0 ? new JSONArray() : JSON.parseArray(line.substring(space + 1));
            Method method = find(name);
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                if (types[i] == UniJSCallback.class) values[i] = printingCallback(name);
                else if (i < args.size()) values[i] = args.getObject(i, types[i]);
            }
            method.invoke(component, values);
            // The first argument doubles as the number of snapshot events to wait for.
            if (name.equals("snapshot") && args.getInteger(0) != null) {
                int count = args.getInteger(0);
                // The N permits are taken all at once or not at all; after 20 s the script only
                // notes the shortfall and goes on, without failing.
                if (!snapshots.tryAcquire(count, 20, TimeUnit.SECONDS)) {
                    System.out.println("(not every snapshot arrived)");
                }
            }
        }

        /**
         * Searches the public methods, inherited ones included, for either a UniJSMethod with this
         * Java name or a UniComponentProp with this prop name. The first match in getMethods order
         * wins, and that order is not defined.
         */
        private static Method find(String name) {
            for (Method method : AliLivePusher.class.getMethods()) {
                UniComponentProp prop = method.getAnnotation(UniComponentProp.class);
                if ((method.isAnnotationPresent(UniJSMethod.class) && method.getName().equals(name))
                        || (prop != null && prop.name().equals(name))) {
                    return method;
                }
            }
            throw new IllegalArgumentException("no JS method or prop named " + name);
        }

        /**
         * Every result is printed with the method name; keep-alive results go through the same
         * printing path.
         */
        private static UniJSCallback printingCallback(String name) {
            return new UniJSCallback() {
                @Override
                public void invoke(Object data) {
                    System.out.println("callback " + name + " " + JSON.toJSONString(data));
                }

                @Override
                public void invokeAndKeepAlive(Object data) {
                    invoke(data);
                }
            };
        }

        private void act(String[] words) {
            switch (words[0]) {
                case "consent": {
                    // A preceding call must have started an activity for result; its request code
                    // is handed back so the component can match the answer. A refusal sends null
                    // data.
                    ShadowActivity.IntentForResult asked = shadowOf(page.get()).getNextStartedActivityForResult();
                    boolean granted = words[1].equals("granted");
                    component.onActivityResult(asked.requestCode,
                            granted ? Activity.RESULT_OK : Activity.RESULT_CANCELED, granted ? new Intent() : null);
                    break;
                }
                case "overlay":
                    // Only flips the settings shadow; the component learns of it only when it next
                    // checks.
                    ShadowSettings.setCanDrawOverlays(true);
                    System.out.println("(the system settings now let the app draw over other apps)");
                    break;
                case "surface": {
                    SurfaceView preview = floatingPreview();
                    SurfaceHolder holder = preview.getHolder();
                    // These are the callbacks the component added to the preview's holder; the
                    // holder passed to them is the view's real one.
                    Set<SurfaceHolder.Callback> callbacks = shadowOf(preview).getFakeSurfaceHolder().getCallbacks();
                    for (SurfaceHolder.Callback callback : callbacks) {
                        if (!surfaceCreated) callback.surfaceCreated(holder);
                        callback.surfaceChanged(holder, PixelFormat.RGBA_8888,
                                Integer.parseInt(words[1]), Integer.parseInt(words[2]));
                    }
                    surfaceCreated = true;
                    break;
                }
                case "drag":
                    drag(Integer.parseInt(words[1]), Integer.parseInt(words[2]),
                            Integer.parseInt(words[3]), Integer.parseInt(words[4]));
                    break;
                case "destroy":
                    // The component is told before the activity goes through pause, stop and
                    // destroy.
                    component.onActivityDestroy();
                    page.pause().stop().destroy();
                    break;
                default:
                    throw new IllegalArgumentException("unknown action " + words[0]);
            }
        }

        /**
         * The first SurfaceView added through the window manager is taken as the floating preview.
         */
        private SurfaceView floatingPreview() {
            WindowManager windowManager = (WindowManager) page.get().getSystemService(Activity.WINDOW_SERVICE);
            List<View> views = ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews();
            for (View view : views) {
                if (view instanceof SurfaceView) return (SurfaceView) view;
            }
            throw new IllegalStateException("no floating preview window");
        }

        /** The finger grabs the preview at (x, y) in the view and travels (dx, dy) on the screen. */
        private void drag(int x, int y, int dx, int dy) {
            SurfaceView preview = floatingPreview();
            WindowManager.LayoutParams window = (WindowManager.LayoutParams) preview.getLayoutParams();
            // With no status_bar_height resource the id is 0 and the offset is treated as 0.
            int statusBarId = preview.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBar = statusBarId == 0 ? 0 : preview.getResources().getDimensionPixelSize(statusBarId);
            // Raw coordinates are screen positions: with window x=100, y=200, a status bar of 24
            // and a grab at (10, 20), raw is (110, 244).
            float rawX = window.x + x;
            float rawY = window.y + statusBar + y;
            long now = SystemClock.uptimeMillis();
            // All three events share one downTime, so they form a single gesture; the move jumps
            // straight to the end point and the finger lifts there.
            touch(preview, now, MotionEvent.ACTION_DOWN, x, y, rawX, rawY);
            touch(preview, now, MotionEvent.ACTION_MOVE, x + dx, y + dy, rawX + dx, rawY + dy);
            touch(preview, now, MotionEvent.ACTION_UP, x + dx, y + dy, rawX + dx, rawY + dy);
            // Prints the layout params object fetched before the gesture, which shows in-place
            // changes the component made to it.
            System.out.println("(floating preview now at x=" + window.x + ", y=" + window.y
                    + ", " + window.width + "x" + window.height + ")");
        }

        private static void touch(View view, long downTime, int action, float x, float y, float rawX, float rawY) {
            // Built with raw coordinates first, then setLocation moves the view-relative ones, so
            // getRawX/Y report the screen position and getX/Y the local one.
            MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, rawX, rawY, 0);
            event.setLocation(x, y);
            view.dispatchTouchEvent(event);
            // Events come from a pool and go back to it after dispatch.
            event.recycle();
        }
    }
}
