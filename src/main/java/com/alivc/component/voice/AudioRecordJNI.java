/*
 * Bridges a WebRtcAudioRecord capture object to native code through a native pointer. The
 * constructor builds the recorder with a listener and registers an error callback. The listener
 * forwards recorded-byte counts and the direct buffer address to native methods. The error
 * callback forwards device errors with a code and message. init, start, pause, resume and stop
 * delegate to the recorder, and all of them return false once destroy has cleared the reference.
 */
package com.alivc.component.voice;

import com.alivc.live.pusher.LogUtil;

import java.nio.ByteBuffer;

public class AudioRecordJNI {
    private final String TAG = "AudioRecordJNI";

    private WebRtcAudioRecord mAudioRecord = null;

    /**
     * Checking mAudioRecord means recorder callbacks that arrive after destroy are dropped instead
     * of being passed to the native side.
     */
    private WebRtcAudioRecord.AudioRecordListener mAudioRecordListener = new WebRtcAudioRecord.AudioRecordListener() {
        @Override
        public void DataIsRecorded(int bytes, long mixTimeStamp) {
            if (mAudioRecord != null) {
                nativeDataIsRecorded(bytes, mixTimeStamp);
            }
        }

        @Override
        public void CacheDirectBufferAddress(ByteBuffer byteBuffer, long nativePtr) {
            if (mAudioRecord != null) {
                nativeCacheDirectBufferAddress(byteBuffer, nativePtr);
            }
        }
    };

    /**
     * Errors without a code are sent as -1; start errors send the ordinal of the enum, so the
     * native side depends on the declaration order of AudioRecordStartErrorCode.
     */
    private WebRtcAudioRecord.WebRtcAudioRecordErrorCallback mAudioRecordErrorCallback = new WebRtcAudioRecord.WebRtcAudioRecordErrorCallback() {
        @Override
        public void onWebRtcAudioRecordError(String error) {
            nativeNotifyAudioDeviceError(TAG, -1, error);
        }

        @Override
        public void onWebRtcAudioRecordInitError(String error) {
            nativeNotifyAudioDeviceError(TAG, -1, error);
        }

        @Override
        public void onWebRtcAudioRecordStartError(WebRtcAudioRecord.AudioRecordStartErrorCode errorCode, String error) {
            nativeNotifyAudioDeviceError(TAG, errorCode.ordinal(), error);
        }
    };

    public AudioRecordJNI(long nativePtr) {
        LogUtil.d(TAG, "ME ME ME, AudioRecordJNI construct " + nativePtr);
        if (mAudioRecord == null) {
            mAudioRecord = new WebRtcAudioRecord(mAudioRecordListener, nativePtr);
            // The error callback is installed through a static method on WebRtcAudioRecord, not on
            // the instance just created.
            WebRtcAudioRecord.setErrorCallback(mAudioRecordErrorCallback);
        }
    }

    private native void nativeDataIsRecorded(int bytes, long mixElapsedTimeMs);

    private native void nativeCacheDirectBufferAddress(ByteBuffer byteBuffer,
                                                       long nativePtr);

    private native void nativeNotifyAudioDeviceError(String page, int errorCode, String errorInfo);

    /**
     * Only drops the reference and does not call stopRecording; afterwards every control method
     * returns false and listener data is ignored.
     */
    public void destroy() {
        LogUtil.d(TAG, "destroy");
        mAudioRecord = null;
    }

    /**
     * Built-in echo cancellation is always turned off, and ns only switches built-in noise
     * suppression; format is logged but never passed to initRecording.
     */
    public boolean init(int sampleRate, int channel, int format, boolean ns) {
        LogUtil.d(TAG, "init : sampleRate " + sampleRate + ", channel " + channel + ", native format " + format);
        if (mAudioRecord != null) {
            mAudioRecord.enableBuiltInAEC(false);
            mAudioRecord.enableBuiltInNS(ns);
            return mAudioRecord.initRecording(sampleRate, channel);
        }

        return false;
    }

    public boolean start() {
        LogUtil.d(TAG, "start");
        if (mAudioRecord != null) {
            return mAudioRecord.startRecording();
        }

        return false;
    }

    /**
     * Same call as stop, and resume is the same call as start.
     */
    public boolean pause() {
        LogUtil.d(TAG, "pause");
        if (mAudioRecord != null) {
            return mAudioRecord.stopRecording();
        }

        return false;
    }

    public boolean resume() {
        LogUtil.d(TAG, "resume");
        if (mAudioRecord != null) {
            return mAudioRecord.startRecording();
        }

        return false;
    }

    public boolean stop() {
        LogUtil.d(TAG, "stop");
        if (mAudioRecord != null) {
            return mAudioRecord.stopRecording();
        }

        return false;
    }

    /**
     * Goes through a static method, so it still takes effect after destroy.
     */
    public void setMute(boolean mute) {
        LogUtil.d(TAG, "setMute, mute=" + mute);
        WebRtcAudioRecord.setMicrophoneMute(mute);
    }
}
