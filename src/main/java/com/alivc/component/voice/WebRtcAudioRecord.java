/*
 * A bridge between the device microphone and a native consumer, identified by an opaque pointer.
 * initRecording sizes and allocates the shared buffer and hands its address to the listener, then
 * builds the AudioRecord and applies the echo and noise effect flags. startRecording starts the
 * device and spawns a reader thread, which fills the buffer repeatedly and signals the listener
 * after each fill. stopRecording only clears the thread's flag and joins it; the thread itself
 * stops the device. Mute state and the error callback are static, so they are shared by every
 * instance.
 */
package com.alivc.component.voice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.os.SystemClock;

import com.alivc.live.pusher.LogUtil;

import java.nio.ByteBuffer;

/**
 * Microphone capture for the native side: records 16-bit PCM in 10 ms buffers into one direct
 * buffer whose address the native side caches, and tells it after each buffer.
 */
public class WebRtcAudioRecord {
    private static final String TAG = "WebRtcAudioRecord";
    private static final int BITS_PER_SAMPLE = 16;
    /**
     * 100 buffers a second makes each buffer 10 ms of audio.
     */
    private static final int BUFFERS_PER_SECOND = 100;
    /**
     * The device buffer is at least twice the platform minimum, to absorb scheduling delays.
     */
    private static final int BUFFER_SIZE_FACTOR = 2;

    /**
     * Volatile because the reader thread reads it while callers on other threads set it.
     */
    private static volatile boolean microphoneMute = false;
    private static WebRtcAudioRecordErrorCallback errorCallback = null;

    private final AudioRecordListener listener;
    /**
     * Passed back unchanged with the buffer so the native side can tell which of its objects the
     * buffer belongs to.
     */
    private final long nativePtr;
    private boolean builtInAEC = false;
    private boolean builtInNS = false;
    private ByteBuffer byteBuffer;
    /**
     * An all-zero array the size of the buffer, copied in to produce silence while muted.
     */
    private byte[] emptyBytes;
    private AudioRecord audioRecord = null;
    private AudioRecordThread audioThread = null;

    public enum AudioRecordStartErrorCode {
        AUDIO_RECORD_START_EXCEPTION,
        AUDIO_RECORD_START_STATE_MISMATCH,
    }

    public interface AudioRecordListener {
        void DataIsRecorded(int bytes, long timestamp);

        void CacheDirectBufferAddress(ByteBuffer byteBuffer, long nativePtr);
    }

    public interface WebRtcAudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);

        void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioRecordError(String errorMessage);
    }

    public static void setErrorCallback(WebRtcAudioRecordErrorCallback callback) {
        errorCallback = callback;
    }

    /** While muted, each recorded buffer is replaced by silence. */
    public static void setMicrophoneMute(boolean mute) {
        microphoneMute = mute;
    }

    public WebRtcAudioRecord(AudioRecordListener listener, long nativePtr) {
        this.listener = listener;
        this.nativePtr = nativePtr;
    }

    /** Takes effect at the next initRecording, where the device has the effect. */
    public void enableBuiltInAEC(boolean enable) {
        builtInAEC = enable;
    }

    public void enableBuiltInNS(boolean enable) {
        builtInNS = enable;
    }

    public boolean initRecording(int sampleRate, int channels) {
        LogUtil.d(TAG, "initRecording(sampleRate=" + sampleRate + ", channels=" + channels + ")");
        // 48000 Hz mono gives 2 bytes × 480 frames = 960 bytes, and 44100 Hz stereo gives 4 × 441
        // = 1764. The integer division drops fractions: 11025 Hz yields 110 frames, not 110.25.
        int bytesPerFrame = channels * (BITS_PER_SAMPLE / 8);
        byteBuffer = ByteBuffer.allocateDirect(bytesPerFrame * (sampleRate / BUFFERS_PER_SECOND));
        emptyBytes = new byte[byteBuffer.capacity()];
        // A new buffer is allocated on every init, so its address is passed on again each time,
        // and before the device is created, even if that creation later fails.
        listener.CacheDirectBufferAddress(byteBuffer, nativePtr);

        // Any channel count other than 1 is treated as stereo.
        int channelConfig = channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        if (minBufferSize == AudioRecord.ERROR || minBufferSize == AudioRecord.ERROR_BAD_VALUE) {
            reportInitError("AudioRecord.getMinBufferSize failed: " + minBufferSize);
            return false;
        }
        // With a minimum of 3840 bytes and a 960-byte buffer, the device gets max(7680, 960) =
        // 7680 bytes.
        int bufferSize = Math.max(BUFFER_SIZE_FACTOR * minBufferSize, byteBuffer.capacity());
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRate,
                    channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (IllegalArgumentException e) {
            reportInitError("AudioRecord ctor error: " + e.getMessage());
            return false;
        }
        // On failure the record is released and nulled, so a later startRecording reports a state
        // mismatch instead of using it.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            audioRecord = null;
            reportInitError("Failed to create a new AudioRecord instance");
            return false;
        }
        int session = audioRecord.getAudioSessionId();
        // The effects are bound to this record's session, so their flags must be set before init
        // to apply.
        if (AcousticEchoCanceler.isAvailable()) {
            AcousticEchoCanceler.create(session).setEnabled(builtInAEC);
        }
        if (NoiseSuppressor.isAvailable()) {
            NoiseSuppressor.create(session).setEnabled(builtInNS);
        }
        return true;
    }

    public boolean startRecording() {
        LogUtil.d(TAG, "startRecording");
        if (audioRecord == null) {
            reportStartError(AudioRecordStartErrorCode.AUDIO_RECORD_START_STATE_MISMATCH,
                    "startRecording called before initRecording");
            return false;
        }
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            reportStartError(AudioRecordStartErrorCode.AUDIO_RECORD_START_EXCEPTION,
                    "AudioRecord.startRecording failed: " + e.getMessage());
            return false;
        }
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            reportStartError(AudioRecordStartErrorCode.AUDIO_RECORD_START_STATE_MISMATCH,
                    "AudioRecord.startRecording failed - incorrect state: " + audioRecord.getRecordingState());
            return false;
        }
        // A fresh thread is created per start, because a Thread can be started only once.
        audioThread = new AudioRecordThread();
        audioThread.start();
        return true;
    }

    /** Stops the thread and the recording; the AudioRecord stays, so startRecording starts again. */
    public boolean stopRecording() {
        LogUtil.d(TAG, "stopRecording");
        // Returns false when nothing is running, including when stop is called twice.
        if (audioThread == null) {
            return false;
        }
        audioThread.stopThread();
        try {
            // Waits at most 2 s; the reference is dropped afterwards whether or not the thread has
            // ended.
            audioThread.join(2000);
        } catch (InterruptedException e) {
            // Restores the interrupt flag the caught exception cleared.
            Thread.currentThread().interrupt();
        }
        audioThread = null;
        return true;
    }

    private void reportInitError(String errorMessage) {
        LogUtil.d(TAG, "Init recording error: " + errorMessage);
        if (errorCallback != null) {
            errorCallback.onWebRtcAudioRecordInitError(errorMessage);
        }
    }

    private void reportStartError(AudioRecordStartErrorCode errorCode, String errorMessage) {
        LogUtil.d(TAG, "Start recording error: " + errorCode + ". " + errorMessage);
        if (errorCallback != null) {
            errorCallback.onWebRtcAudioRecordStartError(errorCode, errorMessage);
        }
    }

    private void reportError(String errorMessage) {
        LogUtil.d(TAG, "Run-time recording error: " + errorMessage);
        if (errorCallback != null) {
            errorCallback.onWebRtcAudioRecordError(errorMessage);
        }
    }

    /** Reads 10 ms at a time into the cached buffer and hands each buffer on. */
    private class AudioRecordThread extends Thread {
        /**
         * Volatile so the flag set by stopThread on another thread is seen by the loop.
         */
        private volatile boolean keepAlive = true;

        AudioRecordThread() {
            super("AudioRecordJavaThread");
        }

        @Override
        public void run() {
            while (keepAlive) {
                int bytesRead = audioRecord.read(byteBuffer, byteBuffer.capacity());
                // Only full 10 ms buffers go to the native side; a short read is dropped and the
                // loop reads again.
                if (bytesRead == byteBuffer.capacity()) {
                    if (microphoneMute) {
                        // clear resets the position to 0 so the zeros overwrite the whole buffer
                        // the read just filled.
                        byteBuffer.clear();
                        byteBuffer.put(emptyBytes);
                    }
                    // Checked again so a buffer finished after a stop request is not delivered.
                    if (keepAlive) {
                        listener.DataIsRecorded(bytesRead, SystemClock.elapsedRealtime());
                    }
                } else if (bytesRead == AudioRecord.ERROR_INVALID_OPERATION) {
                    keepAlive = false;
                    reportError("AudioRecord.read failed: " + bytesRead);
                }
            }
            try {
                // Runs on this thread after the loop ends, whether it ended by stopRecording or by
                // a read error.
                audioRecord.stop();
            } catch (IllegalStateException e) {
                reportError("AudioRecord.stop failed: " + e.getMessage());
            }
        }

        void stopThread() {
            keepAlive = false;
        }
    }
}
