/*
 * Robolectric tests of the AliLivePusher component. Each test drives the component through a fresh
 * PageHost and reads back the events it fires on its channels. Attributes passed to PageHost set
 * the mode, debug reporting and the automatic permission request. Tests then call component
 * methods in lifecycle order (preview, push, pause, resume, stop, teardown) and check the event
 * types, debug codes and messages, files and callback results of each step. Calls made before
 * init, with bad arguments or in a state that does not allow them are expected to be answered with
 * a debug report or callback message rather than an exception.
 */
package com.valtator.uniplugin;

import com.alibaba.fastjson.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AliLivePusherTest {
    /**
     * The tests check only reported events and never read a stream from this address.
     */
    private static final String URL = "rtmp://localhost/live/test";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void attrsGivenAsBooleansOrStringsSetModeDebugAndPermissionRequest() {
        // Attributes are name/value pairs, and each value may be a Boolean or the string true or
        // false. With debug off and permissionAuto off, nothing is fired at all, not even by test.
        PageHost quiet = new PageHost("mode", "screen", "debug", false, "permissionAuto", "false");
        quiet.component.test(null, null);
        assertTrue(quiet.names.isEmpty());

        // With permissionAuto on, creating the view fires an onRequestPermission pushInfo event
        // whose permission list includes CAMERA.
        PageHost loud = new PageHost("mode", "screen", "debug", "true", "permissionAuto", true);
        Map<String, Object> request = loud.last("pushInfo");
        assertEquals("onRequestPermission", request.get("type"));
        assertTrue(((List<?>) request.get("permissionList")).contains("android.permission.CAMERA"));
        // In screen mode, startPreview is refused with a debug message.
        loud.component.startPreview();
        assertEquals("startPreview, 当前模式，此方法不可调用", loud.last("debug").get("msg"));

        // Debug can be switched on after creation with a string; after that, test reports code 1.
        quiet.component.setDebug("true");
        quiet.component.test(null, null);
        assertEquals(1, quiet.last("debug").get("code"));
    }

    @Test
    public void cameraPushLifecycleReportsEachChangeAndTeardownEndsTheEngine() throws Exception {
        // Counted before the pusher starts, so the final wait can tell when the frame threads this
        // test added have ended.
        long engineThreads = engineThreads();
        PageHost page = new PageHost("debug", true);
        JSONObject options = new JSONObject();
        options.put("resolution", "RESOLUTION_720P");
        // An unknown fps does not fail the whole config: the debug report's okConfig lists only
        // the accepted keys.
        options.put("fps", "NO_SUCH_FPS");
        page.component.config(options);
        Map<?, ?> okConfig = (Map<?, ?>) page.last("debug").get("okConfig");
        assertEquals("RESOLUTION_720P", okConfig.get("resolution"));
        assertFalse(okConfig.containsKey("fps"));

        page.component.startPreview();
        page.component.startPush(URL);
        page.component.pausePush();
        page.component.resumePush();
        page.component.stopPush();
        // The first entry comes from view creation, since no permissionAuto attribute was given
        // here. Event names are compared exactly as the component spells them.
        assertEquals(Arrays.asList("onRequestPermission", "onPreviewStarted", "onFirstFramePreviewed",
                "onPushStarted", "onPushPauesed", "onPushResumed", "onPushStoped"), page.types("pushInfo"));
        assertEquals("stopPush,已执行。", page.last("debug").get("msg"));

        page.component.onActivityDestroy();
        // Teardown adds onPreviewStoped as the eighth pushInfo event, at index 7.
        assertEquals("onPreviewStoped", page.types("pushInfo").get(7));
        // Polls every 20 ms for up to 1000 rounds, about 20 seconds, until no more frame threads
        // run than before the test.
        for (int wait = 0; engineThreads() > engineThreads; wait++) {
            assertTrue("the engine's frame thread still runs", wait < 1000);
            Thread.sleep(20);
        }
    }

    /** The live-push engine's frame threads that are running. */
    private static long engineThreads() {
        // Matches threads by the exact name the engine gives its frame threads.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().equals("AlivcLivePusher-frame")).count();
    }

    @Test
    public void callsBeforeInitEmptyUrlAndBadStateAreReported() {
        PageHost page = new PageHost("debug", true, "permissionAuto", false);
        // startPush before any preview is reported as uninitialised.
        page.component.startPush(URL);
        assertEquals("请先初始化", page.last("debug").get("msg"));

        page.component.startPreview();
        // An empty URL is refused with a message.
        page.component.startPush("");
        assertEquals("startPush, 参数pushUrl不能为空。", page.last("debug").get("msg"));

        // After stopPreview, startPush fails. The failure is reported as code 0, with its text
        // after a fixed prefix.
        page.component.stopPreview();
        page.component.startPush(URL);
        Map<String, Object> report = page.last("debug");
        assertEquals(0, report.get("code"));
        assertTrue((String) report.get("msg"), ((String) report.get("msg")).startsWith("startPush, 异常,"));

        // A second stopPreview, with no preview running, is reported as code 0.
        page.component.stopPreview();
        assertEquals(0, page.last("debug").get("code"));
    }

    @Test
    public void snapshotWritesOneJpegAndOneEventPerFrame() throws Exception {
        PageHost page = new PageHost();
        page.component.startPreview();
        File dir = folder.newFolder("shots");
        // Snapshots finish asynchronously, so the test waits for three snapshot events before
        // listing the folder. The last event's imgPath must name a file that was written.
        page.component.snapshot(3, 0, 90, dir.getPath());
        page.awaitCount("snapshot", 3);
        File[] files = dir.listFiles();
        assertEquals(3, files.length);
        for (File file : files) {
            assertTrue(file.getName().endsWith(".jpeg"));
            assertTrue(file.length() > 0);
        }
        assertTrue(new File((String) page.last("snapshot").get("imgPath")).isFile());
    }

    @Test
    public void backgroundMusicEventsFollowTheEngine() throws Exception {
        PageHost page = new PageHost();
        page.component.startPreview();
        File music = folder.newFile("bgm.mp3");
        // An empty file stands in for the music. Only the order of the pushBGM events is checked.
        page.component.startBGM(music.getPath());
        page.component.pauseBGM();
        page.component.resumeBGM();
        page.component.stopBGM();
        assertEquals(Arrays.asList("onStarted", "onPaused", "onResumed", "onStoped"), page.types("pushBGM"));
    }

    @Test
    public void statsInfoComesWithRenamedFieldsAndKeepsTheCallback() {
        PageHost page = new PageHost();
        page.component.startPreview();
        page.component.startPush(URL);
        // Stats are returned through invokeAndKeepAlive, which this Callback records in keptAlive.
        PageHost.Callback callback = new PageHost.Callback();
        page.component.getLivePushStatsInfo(callback);
        assertTrue(callback.keptAlive);
        JSONObject info = (JSONObject) callback.last().get("livePushStatsInfo");
        // Fields are renamed on the way out: each new name must be present and each old name
        // absent.
        for (String renamed : new String[]{"CPUHold", "memoryHold", "videoWidth", "videoHeight", "videoEncodedFps", "videoGop"}) {
            assertTrue(renamed, info.containsKey(renamed));
        }
        for (String old : new String[]{"CPU", "cpu", "memory", "videoEncodingWidth", "videoEncodeFps", "videoEncodingGopSize"}) {
            assertFalse(old, info.containsKey(old));
        }
        // With no resolution or fps configured in this test, the expected values are a width of
        // 544 and 20 encoded fps.
        assertEquals(544, info.get("videoWidth"));
        assertEquals(20, info.get("videoEncodedFps"));
        page.component.stopPush();
    }

    @Test
    public void filterSuccessStopPreviewFailureAndAddonsBeforeInitReportTheRightCode() throws Exception {
        PageHost page = new PageHost("debug", true);
        // A filter set from a file path is reported as code 1, even before preview.
        page.component.queenSetFilter(folder.newFile("lut.png").getPath());
        assertEquals(1, page.last("debug").get("code"));

        page.component.startPreview();
        page.component.startPush(URL);
        // stopPreview during an active push is reported as code 0.
        page.component.stopPreview();
        assertEquals(0, page.last("debug").get("code"));
        page.component.stopPush();

        PageHost fresh = new PageHost();
        PageHost.Callback callback = new PageHost.Callback();
        // On a page whose pusher never started, the add call answers through the callback with
        // code 0 and the uninitialised message.
        fresh.component.addDynamicsAddons(folder.getRoot().getPath(), 0.1f, 0.1f, 0.5f, 0.5f, callback);
        assertEquals(0, callback.last().get("code"));
        assertEquals("请先初始化", callback.last().get("msg"));
    }

    @Test
    public void encodingAndAudioSettingsReachThePusher() {
        PageHost page = new PageHost("debug", true);
        page.component.startPreview();
        page.component.startPush(URL);
        // The change to 720P during the push must show in the stats as videoWidth 720.
        page.component.changeResolution("RESOLUTION_720P");
        // An unknown quality name is refused by message; the settings that follow are still
        // applied.
        page.component.setQualityMode("QM_NOPE");
        assertEquals("setQualityMode, enumName 取值不存在", page.last("debug").get("msg"));
        page.component.setTargetVideoBitrate(2000);
        PageHost.Callback stats = new PageHost.Callback();
        page.component.getLivePushStatsInfo(stats);
        JSONObject info = (JSONObject) stats.last().get("livePushStatsInfo");
        assertEquals(720, info.get("videoWidth"));
        assertEquals(2000, info.get("videoEncodedBitrate"));

        // A null mute flag is refused. A negative capture volume is reported as set to 0.
        page.component.setMute(null);
        assertEquals("setMute 参数setIs不能为空", page.last("debug").get("msg"));
        page.component.setCaptureVolume(-5);
        assertEquals("setCaptureVolume,已成功设置：0", page.last("debug").get("msg"));
        page.component.stopPush();
    }

    @Test
    public void cameraControlsFollowTheCameraAndQueriesAnswerByCallback() {
        PageHost page = new PageHost("debug", true);
        PageHost.Callback status = new PageHost.Callback();
        // Before preview, the status query answers through the callback with the uninitialised
        // message.
        page.component.getCurrentLiveStatus(status);
        assertEquals("请先初始化", status.last().get("msg"));

        page.component.startPreview();
        page.component.getCurrentLiveStatus(status);
        assertEquals("PREVIEWED", status.last().get("currentLiveStatus"));
        PageHost.Callback flash = new PageHost.Callback();
        // The first camera reports no flash support, and setFlash there is reported as code 0.
        // After switchCamera the same call is reported as code 1.
        page.component.getIsCameraSupportFlashs(flash);
        assertEquals(false, flash.last().get("supportIs"));
        page.component.setFlash(true);
        assertEquals(0, page.last("debug").get("code"));
        page.component.switchCamera();
        page.component.setFlash(true);
        assertEquals(1, page.last("debug").get("code"));

        PageHost.Callback maxZoom = new PageHost.Callback();
        page.component.getMaxZoom(maxZoom);
        // Asking for one step past the reported maximum zoom is reported as code 0.
        page.component.setZoom((Integer) maxZoom.last().get("maxZoom") + 1);
        assertEquals(0, page.last("debug").get("code"));
        // An exposure of 2.9 is read back as the integer 2.
        page.component.setExposure(2.9f);
        PageHost.Callback exposure = new PageHost.Callback();
        page.component.getCurrentExposure(exposure);
        assertEquals(2, exposure.last().get("currentExposure"));
    }

    @Test
    public void dynamicEffectsGetIdsAndAnUnknownIdIsRefused() {
        PageHost page = new PageHost("debug", true);
        page.component.startPreview();
        String dir = folder.getRoot().getPath();
        PageHost.Callback callback = new PageHost.Callback();
        // Ids count up from 1 for each effect added, so the second add answers with id 2.
        page.component.addDynamicsAddons(dir, 0.1f, 0.1f, 0.5f, 0.5f, callback);
        page.component.addDynamicsAddons(dir, 0.1f, 0.1f, 0.5f, 0.5f, callback);
        assertEquals(2, callback.last().get("id"));
        // A width of 1.5 is outside 0.0 to 1.0, so the add is refused by message.
        page.component.addDynamicsAddons(dir, 0.1f, 0.1f, 1.5f, 0.5f, callback);
        assertEquals("w取值范围：0.0至1.0", callback.last().get("msg"));
        // Removing id 1 is reported as code 1 the first time and code 0 the second time.
        page.component.removeDynamicsAddons(1);
        assertEquals(1, page.last("debug").get("code"));
        page.component.removeDynamicsAddons(1);
        assertEquals(0, page.last("debug").get("code"));
    }
}
