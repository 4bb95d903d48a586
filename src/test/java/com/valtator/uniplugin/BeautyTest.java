/*
 * Checks that beauty commands issued from the test thread do not reach the engine at once but at
 * the next processed frame, which a snapshot forces. Reflection reaches the component's private
 * beauty manager and its engine, so parameter index 3 can be read directly.
 */
package com.valtator.uniplugin;

import com.taobao.android.libqueen.QueenEngine;
import com.valtator.uniplugin.aliqueen.QueenBeauty;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BeautyTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void commandsOffTheFrameThreadReachTheEngineAtTheNextFrameWhichTheLicenceStops() throws Exception {
        PageHost page = new PageHost("debug", true);
        page.component.startPreview();
        QueenBeauty beauty = field(page.component, "beautyManager");
        QueenEngine engine = field(beauty, "mMediaChainEngine");

        page.component.queenSetBeautyEnable(true);
        page.component.queenEnableBeautyType("kSkinBuffing", true);
        page.component.queenSetBeautyParam("kBPSkinWhitening", 1.4f);
        // Nothing has reached the engine yet, so index 3 still reads 0.
        assertEquals(0f, engine.getBeautyParam(3), 0f);

        page.component.snapshot(1, 0, 80, folder.getRoot().getPath());
        page.awaitCount("snapshot", 1);
        // After one frame, the whitening value of 1.4 is applied as 1. That frame's processing is
        // reported as code -100, with -9 in the message.
        assertEquals(1f, engine.getBeautyParam(3), 0f);
        Map<String, Object> refusal = page.last("debug");
        assertEquals(-100, refusal.get("code"));
        assertEquals("queenBeaty, license校验失败.(-9)", refusal.get("msg"));

        // The input texture id, 42, is expected back unchanged.
        assertEquals(42, beauty.onTextureInput(42, 720, 1280));
        page.component.queenEnableBeautyType("kNoSuchType", true);
        assertEquals("queenEnableBeautyType 参数enumName的取值不存在", page.last("debug").get("msg"));
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
