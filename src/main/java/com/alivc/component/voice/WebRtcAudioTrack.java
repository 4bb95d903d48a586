/*
 * A bridge that feeds audio from a native producer, identified by an opaque pointer, to the
 * speaker. initPlayout releases any earlier track, allocates the shared buffer, hands its address
 * to the listener and builds a streaming AudioTrack on the voice-call stream. startPlayout starts
 * the track and spawns a writer thread; that thread asks the listener to fill the buffer, writes
 * it to the track, and repeats. A failed start releases the track, so initPlayout must run again
 * before the next start. The error callback is static and shared by every instance.
 */
package com.alivc.component.voice;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;

import com.alivc.live.pusher.LogUtil;

import java.nio.ByteBuffer;

/**
 * Playout for the native side: asks it for 10 ms of 16-bit PCM at a time in one direct buffer
 * whose address it caches, and writes each buffer to an AudioTrack.
 */
public class WebRtcAudioTrack {
    private static final String TAG = "WebRtcAudioTrack";
    private static final int BITS_PER_SAMPLE = 16;
    private static final int BUFFERS_PER_SECOND = 100;

    private static ErrorCallback errorCallback = null;

    private final AudioTrackListener listener;
    private final long nativePtr;
    private ByteBuffer byteBuffer;
    private AudioTrack audioTrack = null;
    private AudioTrackThread audioThread = null;

    public enum AudioTrackStartErrorCode {
        AUDIO_TRACK_START_EXCEPTION,
        AUDIO_TRACK_START_STATE_MISMATCH,
    }

    public interface AudioTrackListener {
        void GetPlayoutData(int byteSize, long elapsedMs);

        void CacheDirectBufferAddress(ByteBuffer byteBuffer, long nativePtr);
    }

    public interface ErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);

        void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioTrackError(String errorMessage);
    }

    public static void setErrorCallback(ErrorCallback callback) {
        errorCallback = callback;
    }

    public WebRtcAudioTrack(AudioTrackListener listener, long nativePtr) {
        this.listener = listener;
        this.nativePtr = nativePtr;
    }

    /** A later call replaces the earlier track. */
    public boolean initPlayout(int sampleRate, int channels, double bufferSizeFactor) {
        LogUtil.d(TAG, "initPlayout(sampleRate=" + sampleRate + ", channels=" + channels
                + ", bufferSizeFactor=" + bufferSizeFactor + ")");
        releaseAudioTrack();
        int bytesPerFrame = channels * (BITS_PER_SAMPLE / 8);
        // Same 10 ms sizing as recording: 44100 Hz stereo gives 4 × 441 = 1764 bytes.
        byteBuffer = ByteBuffer.allocateDirect(bytesPerFrame * (sampleRate / BUFFERS_PER_SECOND));
        listener.CacheDirectBufferAddress(byteBuffer, nativePtr);

        int channelConfig = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        if (minBufferSize == AudioTrack.ERROR || minBufferSize == AudioTrack.ERROR_BAD_VALUE) {
            reportInitError("AudioTrack.getMinBufferSize failed: " + minBufferSize);
            return false;
        }
        // With a minimum of 3528 bytes, a 1764-byte buffer and a factor of 1.5, max(3528, 1764) ×
        // 1.5 = 5292. The cast truncates any fraction.
        int bufferSize = (int) (Math.max(minBufferSize, byteBuffer.capacity()) * bufferSizeFactor);
        try {
            // MODE_STREAM means data is pushed continually by write rather than loaded once.
            audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        } catch (IllegalArgumentException e) {
            reportInitError(e.getMessage());
            return false;
        }
        if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            reportInitError("Initialization of audio track failed.");
            releaseAudioTrack();
            return false;
        }
        return true;
    }

    public boolean startPlayout() {
        LogUtil.d(TAG, "startPlayout");
        if (audioTrack == null) {
            reportStartError(AudioTrackStartErrorCode.AUDIO_TRACK_START_STATE_MISMATCH,
                    "startPlayout called before initPlayout");
            return false;
        }
        try {
            audioTrack.play();
        } catch (IllegalStateException e) {
            reportStartError(AudioTrackStartErrorCode.AUDIO_TRACK_START_EXCEPTION,
                    "AudioTrack.play failed: " + e.getMessage());
            // The track is released here, so a retry without initPlayout fails with a state
            // mismatch.
            releaseAudioTrack();
            return false;
        }
        if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            reportStartError(AudioTrackStartErrorCode.AUDIO_TRACK_START_STATE_MISMATCH,
                    "AudioTrack.play failed - incorrect state: " + audioTrack.getPlayState());
            releaseAudioTrack();
            return false;
        }
        // A new thread each start, since a Thread can be started only once.
        audioThread = new AudioTrackThread();
        audioThread.start();
        return true;
    }

    public boolean stopPlayout() {
        LogUtil.d(TAG, "stopPlayout");
        if (audioThread == null) {
            return false;
        }
        audioThread.stopThread();
        try {
            audioThread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioThread = null;
        return true;
    }

    private void releaseAudioTrack() {
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }

    private void reportInitError(String errorMessage) {
        LogUtil.d(TAG, "Init playout error: " + errorMessage);
        if (errorCallback != null) {
            errorCallback.onWebRtcAudioTrackInitError(errorMessage);
        }
    }

    private void reportStartError(AudioTrackStartErrorCode errorCode, String errorMessage) {
        LogUtil.d(TAG, "Start playout error: " + errorCode + ". " + errorMessage);
        if (errorCallback != null) {
            errorCallback.onWebRtcAudioTrackStartError(errorCode, errorMessage);
        }
    }

    private void reportError(String errorMessage) {
        LogUtil.d(TAG, "Run-time playback error: " + errorMessage);
        if (errorCallback != null) {
            errorCallback.onWebRtcAudioTrackError(errorMessage);
        }
    }

    /** Asks the native side for 10 ms at a time and writes it to the track. */
    private class AudioTrackThread extends Thread {
        private volatile boolean keepAlive = true;

        AudioTrackThread() {
            super("AudioTrackJavaThread");
        }

        @Override
        public void run() {
            // The elapsed time passed to the listener is counted from this thread's start, not
            // from the track's.
            long start = SystemClock.elapsedRealtime();
            // The size is fixed for the thread's lifetime; a later initPlayout does not change it
            // for a running thread.
            int sizeInBytes = byteBuffer.capacity();
            while (keepAlive) {
                listener.GetPlayoutData(sizeInBytes, SystemClock.elapsedRealtime() - start);
                // write consumes from the buffer's position, so the position is reset before each
                // write and again after it.
                byteBuffer.rewind();
                int bytesWritten = audioTrack.write(byteBuffer, sizeInBytes, AudioTrack.WRITE_BLOCKING);
                // A short write is reported but playback goes on; only a negative result, which is
                // an error code, ends the loop.
                if (bytesWritten != sizeInBytes) {
                    reportError("AudioTrack.write failed: " + bytesWritten);
                    if (bytesWritten < 0) {
                        keepAlive = false;
                    }
                }
                byteBuffer.rewind();
            }
            try {
                audioTrack.stop();
            } catch (IllegalStateException e) {
                reportError("AudioTrack.stop failed: " + e.getMessage());
            }
            // Discards whatever is still queued in the track after it stops.
            audioTrack.flush();
        }

        void stopThread() {
            keepAlive = false;
        }
    }
}
