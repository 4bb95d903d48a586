/*
 * Robolectric tests that each build a fresh QueenEngine in setUp, with stats off, and check its
 * textures, input sizing, parameters, materials, algorithm callbacks and asset utilities. No
 * engine or folder is shared between tests. Results are checked only against expected sizes,
 * return codes and bytes.
 */
package com.taobao.android.libqueen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;

import com.taobao.android.libqueen.algorithm.FaceDetectData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import queen.standin.ShadowTexture2D;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QueenEngineTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private QueenEngine engine;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        QueenConfig config = new QueenConfig();
        config.enableStats = false;
        engine = new QueenEngine(context, config);
        // After construction, the config's cachePath is expected to equal the application
        // context's cache directory.
        assertEquals(context.getCacheDir().getPath(), config.cachePath);
    }

    @Test
    public void releaseFreesTexturesAndLaterCallsThrow() {
        Texture2D texture = engine.createTexture2D();
        assertTrue(texture.init(false));
        // After release, a texture made through the engine must be invalid and a setter must throw
        // IllegalStateException. The second release at the end must return without throwing.
        engine.release();
        assertFalse(texture.isValid());
        assertThrows(IllegalStateException.class, () -> engine.setBeautyParam(1, 0.5f));
        engine.release();
    }

    @Test
    public void outTextureNeedsAnInputSwapsItsSizeWhenFlippedAndRenderRecordsTheGlThread() {
        // With no input texture set, there is nothing to size an output from, so the call is
        // expected to return null.
        assertNull(engine.autoGenOutTexture());
        engine.setInputTexture(5, 720, 1280, false);
        // The input is 720 wide by 1280 high. With the flip argument true the output is expected
        // to be 1280x720; with false it stays 720x1280.
        Point flipped = engine.autoGenOutTexture(true).getSize();
        assertEquals(new Point(1280, 720), flipped);
        assertEquals(new Point(720, 1280), engine.autoGenOutTexture(false).getSize());
        // Rendering with an all-zero matrix is expected to return -9. The call still records the
        // calling thread as the GL thread.
        assertEquals(-9, engine.renderTexture(new float[16]));
        assertEquals(Thread.currentThread().getId(), engine.getGlThreadId());
    }

    @Test
    public void inputBitmapSetsTheInputOnceAndLaterOnlyUpdatesIt() {
        // The first bitmap, 4x2, sets the input. The second, 8x8, only updates it, so the output
        // texture keeps the 4x2 size.
        engine.setInputBitMap(Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888));
        engine.setInputBitMap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertEquals(new Point(4, 2), engine.autoGenOutTexture().getSize());
    }

    @Test
    public void settingsAreReadBack() {
        engine.setBeautyParam(3, 0.7f);
        assertEquals(0.7f, engine.getBeautyParam(3), 0f);
        // Materials act as a set keyed by path: adding a path already present returns false, and
        // so does removing one that is absent.
        assertTrue(engine.addMaterial("/sticker"));
        assertFalse(engine.addMaterial("/sticker"));
        assertTrue(engine.removeMaterial("/sticker"));
        assertFalse(engine.removeMaterial("/sticker"));
    }

    @Test
    public void textureSavesAPngOfItsSize() throws Exception {
        // A throwaway texture is initialised from a bitmap first. The assertion below expects the
        // next texture's handle, not this one's, to be bound on unit 0.
        new Texture2D(engine.getEngineHandler()).initWithBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        Texture2D texture = new Texture2D(engine.getEngineHandler());
        assertTrue(texture.initWithSize(6, 4, false));
        assertEquals(texture.getHandle(), ShadowTexture2D.boundOnUnit(0));
        // The out subdirectory does not exist yet, so saveToFile is expected to create it for the
        // write to succeed.
        File png = new File(folder.getRoot(), "out/tex.png");
        assertTrue(texture.saveToFile(png.getPath(), Bitmap.CompressFormat.PNG, 100));
        Bitmap read = BitmapFactory.decodeFile(png.getPath());
        assertEquals(6, read.getWidth());
        assertEquals(4, read.getHeight());
    }

    @Test
    public void algorithmListenerHearsEachRunUntilUnregistered() {
        List<Object> results = new ArrayList<>();
        // The algorithm is bound to the engine's handler. The listener records every result and
        // always returns 0, because ArrayList.add returns true.
        Algorithm algorithm = new Algorithm(engine.getEngineHandler(), "faceDetect", 1);
        algorithm.registerAlgCallBack((index, result) -> results.add(result) ? 0 : 1);
        Bitmap frame = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // One run on a blank 2x2 frame is expected to give one callback, whose face-detect result
        // reports zero faces.
        engine.updateInputDataAndRunAlg(frame);
        assertEquals(1, results.size());
        assertEquals(0, ((FaceDetectData) results.get(0)).getFaceNum());
        // After unregistering, a second run must add no result. An Algorithm built on handle 0
        // throws IllegalStateException when unregistering.
        algorithm.unRegisterAlgCallBack();
        engine.updateInputDataAndRunAlg(frame);
        assertEquals(1, results.size());
        assertThrows(IllegalStateException.class, () -> new Algorithm(0, "faceDetect", 1).unRegisterAlgCallBack());
    }

    @Test
    public void utilCopiesNestedAssetsAndReadsRgbaWithOpaqueAlpha() throws Exception {
        File out = new File(folder.getRoot(), "models");
        // The copy is expected to recurse, so both the nested face/landmark.bin and the top-level
        // info.txt land under out.
        QueenUtil.copyFilesFromAssets(context, "models", out.getPath());
        assertEquals("face model\n", new String(Files.readAllBytes(new File(out, "face/landmark.bin").toPath())));
        assertTrue(new File(out, "info.txt").isFile());

        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.rgb(10, 20, 30));
        bitmap.setPixel(1, 0, Color.rgb(200, 100, 50));
        // Pixels come back as R, G, B, A bytes in row order, with alpha 255 for opaque colours.
        // Values above 127, such as 200, need a byte cast to be written here.
        assertArrayEquals(new byte[]{10, 20, 30, (byte) 255, (byte) 200, 100, 50, (byte) 255},
                QueenUtil.rgbaValuesFromBitmap(bitmap));
    }
}
