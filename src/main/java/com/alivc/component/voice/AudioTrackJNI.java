/*
 * Bridges a WebRtcAudioTrack playout object to native code through a native pointer. The listener
 * hands playout data requests and the direct buffer address to native methods, and device errors
 * are forwarded as they are for recording. The class also tracks whether playout is initialised
 * and remembers the last sample rate and channel count. Because pause and stop clear that flag, a
 * later start or resume re-runs initPlayout with the remembered values before startPlayout.
 */
package com.alivc.component.voice;

import com.alivc.live.pusher.LogUtil;

import java.nio.ByteBuffer;

public class AudioTrackJNI {
    private final String TAG = "AudioTrackJNI";

    private WebRtcAudioTrack mAudioTrack = null;

    /**
     * Passed to initPlayout on every init, including the re-inits done by start and resume.
     */
    private final double kBufferSizeFactor = 1.0;
    /**
     * Set by any init call that reaches the track, even one where initPlayout returns false, and
     * cleared by pause and stop.
     */
    private boolean mInited = false;

    /**
     * Both values stay 0 until the first init, so calling start before init attempts init(0, 0).
     */
    private int lastSampleRate = 0;

    private int lastChannel = 0;

    /**
     * Requests for playout data are forwarded only while mAudioTrack is set, so nothing reaches
     * native code after destroy.
     */
    private WebRtcAudioTrack.AudioTrackListener mAudioTrackListener =
            new WebRtcAudioTrack.AudioTrackListener() {

                @Override
                public void GetPlayoutData(int byteSize, long elapsedTimeMs) {
                    if (mAudioTrack != null) {
                        nativeGetPlayoutData(byteSize, elapsedTimeMs);
                    }
                }

                @Override
                public void CacheDirectBufferAddress(ByteBuffer byteBuffer, long nativePtr) {
                    if (mAudioTrack != null) {
                        nativeCacheDirectBufferAddress(byteBuffer, nativePtr);
                    }
                }

            };

    /**
     * Codeless errors send -1; start errors send the ordinal of AudioTrackStartErrorCode.
     */
    private WebRtcAudioTrack.ErrorCallback mAudioTrackErrorCallback =
            new WebRtcAudioTrack.ErrorCallback() {
                @Override
                public void onWebRtcAudioTrackError(String error) {
                    nativeNotifyAudioDeviceError(TAG, -1, error);
                }

                @Override
                public void onWebRtcAudioTrackInitError(String error) {
                    nativeNotifyAudioDeviceError(TAG, -1, error);
                }

                @Override
                public void onWebRtcAudioTrackStartError(
                        WebRtcAudioTrack.AudioTrackStartErrorCode errorCode, String error) {
                    nativeNotifyAudioDeviceError(TAG, errorCode.ordinal(), error);
                }
            };

    public AudioTrackJNI(long nativePtr) {
        LogUtil.d(TAG, "ME ME ME, AudioTrackJNI construct " + nativePtr);
        if (mAudioTrack == null) {
            mAudioTrack = new WebRtcAudioTrack(mAudioTrackListener, nativePtr);
            WebRtcAudioTrack.setErrorCallback(mAudioTrackErrorCallback);
        }
    }


    private native void nativeGetPlayoutData(int byteSize, long elapsedTimeMs);

    private native void nativeCacheDirectBufferAddress(ByteBuffer byteBuffer, long nativePtr);

    private native void nativeNotifyAudioDeviceError(String page, int errorCode, String errorInfo);

    /**
     * Clears the reference without calling stopPlayout; later calls return false.
     */
    public void destroy() {
        LogUtil.d(TAG, "destroy");
        mAudioTrack = null;
    }

    /**
     * A second init while already initialised returns false without touching the track. Because
     * mInited is set whatever initPlayout returns, a later start skips re-init and calls
     * startPlayout directly.
     */
    public boolean init(int sampleRate, int channel) {
        LogUtil.d(TAG, "init : sampleRate " + sampleRate + ", channel " + channel);
        if (mInited) {
            return false;
        }

        if (mAudioTrack != null) {
            boolean init = mAudioTrack.initPlayout(sampleRate, channel, kBufferSizeFactor);
            lastSampleRate = sampleRate;
            lastChannel = channel;
            mInited = true;
            return init;
        }

        return false;
    }

    public boolean start() {
        LogUtil.d(TAG, "start");
        if (mAudioTrack != null) {
            // For example, after init(48000, 2), start and pause, mInited is false. Resume then
            // calls init(48000, 2) again and only calls startPlayout if that returns true.
            if (!mInited && !init(lastSampleRate, lastChannel)) {
                return false;
            }
            return mAudioTrack.startPlayout();
        }

        return false;
    }

    public boolean pause() {
        LogUtil.d(TAG, "pause");
        if (mAudioTrack != null) {
            boolean ret = mAudioTrack.stopPlayout();// just stop, but don't destroy audio track
            // Clearing the flag makes the next start or resume re-run initPlayout.
            mInited = false;
            return ret;
        }

        return false;
    }

    public boolean resume() {
        LogUtil.d(TAG, "resume");
        if (mAudioTrack != null) {
            if (!mInited && !init(lastSampleRate, lastChannel)) {
                return false;
            }
            return mAudioTrack.startPlayout();
        }

        return false;
    }

    public boolean stop() {
        LogUtil.d(TAG, "stop");
        if (mAudioTrack != null) {
            boolean ret = mAudioTrack.stopPlayout();
            // Behaves the same as pause, so playout can be restarted with the remembered
            // parameters.
            mInited = false;
            return ret;
        }

        return false;
    }
}
