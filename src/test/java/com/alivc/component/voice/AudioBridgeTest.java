/*
 * Drives the audio bridge on Robolectric's AudioRecord and AudioTrack, with shadows standing in
 * for the native side. The tests check buffer sizes, the flow of data and the error reports seen
 * from that side, across pause, resume and restart.
 */
package com.alivc.component.voice;

import android.media.AudioFormat;

import com.alivc.live.pusher.ShadowAudioRecordJNI;
import com.alivc.live.pusher.ShadowAudioTrackJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;
import java.util.function.LongSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The audio bridge on Robolectric's AudioRecord and AudioTrack, as the push engine drives it. */
@RunWith(RobolectricTestRunner.class)
public class AudioBridgeTest {
    @Test
    public void recordingReachesTheNativeSideAndRecordsAgainAfterPause() throws Exception {
        AudioRecordJNI record = new AudioRecordJNI(7);
        ShadowAudioRecordJNI nativeSide = Shadow.extract(record);
        assertTrue(record.init(48000, 1, AudioFormat.ENCODING_PCM_16BIT, true));
        // 10 ms at 48 kHz mono 16-bit is 480 frames × 2 bytes = 960.
        assertEquals(960, nativeSide.getBuffer().capacity());
        assertTrue(record.start());
        // Polls until at least one recorded buffer has reached the native side.
        awaitGrowth(nativeSide::getRecordedBytes, 0);

        assertTrue(record.pause());
        long paused = nativeSide.getRecordedBytes();
        // A 50 ms wait would cover several 10 ms buffers, so an unchanged count shows delivery
        // really stopped while paused.
        Thread.sleep(50);
        assertEquals(paused, nativeSide.getRecordedBytes());
        assertTrue(record.resume());
        awaitGrowth(nativeSide::getRecordedBytes, paused);
        assertTrue(record.stop());
    }

    @Test
    public void anInitTheDeviceRefusesReachesTheEngine() {
        AudioRecordJNI record = new AudioRecordJNI(8);
        ShadowAudioRecordJNI nativeSide = Shadow.extract(record);
        // A sample rate of 0 makes the minimum-size query fail, so init fails. The failure must
        // show up in the native side's error list, and start must then fail too.
        assertFalse(record.init(0, 1, AudioFormat.ENCODING_PCM_16BIT, false));
        assertTrue(nativeSide.getDeviceErrors().toString(),
                nativeSide.getDeviceErrors().get(0).startsWith("-1:AudioRecord.getMinBufferSize failed"));
        assertFalse(record.start());
    }

    @Test
    public void playoutInitialisesAgainWithTheLastParametersAfterStopOrPause() throws Exception {
        AudioTrackJNI track = new AudioTrackJNI(9);
        ShadowAudioTrackJNI nativeSide = Shadow.extract(track);
        assertTrue(track.init(44100, 2));
        // A second init on an already initialised track is refused.
        assertFalse(track.init(44100, 2));
        ByteBuffer first = nativeSide.getBuffer();
        // 10 ms at 44.1 kHz stereo 16-bit is 441 frames × 4 bytes = 1764.
        assertEquals(1764, first.capacity());
        assertTrue(track.start());
        awaitGrowth(nativeSide::getPlayedBytes, 0);
        assertTrue(track.stop());

        // Starting after stop must work with no new init, rebuilding from the last parameters. It
        // allocates a new buffer of the same size, which the next two assertions check.
        assertTrue(track.start());
        ByteBuffer second = nativeSide.getBuffer();
        assertNotSame(first, second);
        assertEquals(1764, second.capacity());
        assertTrue(track.pause());
        long paused = nativeSide.getPlayedBytes();
        assertTrue(track.resume());
        // Resume after pause also re-initialises, so the native side receives yet another buffer.
        assertNotSame(second, nativeSide.getBuffer());
        awaitGrowth(nativeSide::getPlayedBytes, paused);
        assertTrue(track.stop());
    }

    /**
     * Polls every 5 ms for up to 10 s until the counter exceeds the given value, then fails.
     */
    private static void awaitGrowth(LongSupplier counter, long from) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (counter.getAsLong() <= from) {
            if (System.nanoTime() > end) fail("nothing more reached the native side");
            Thread.sleep(5);
        }
    }
}
