/*
 * Part of the live-push engine stand-in: the engine's native audio side behind AudioTrackJNI, as a
 * Robolectric shadow. It keeps the buffer it is handed and fills it with silence when asked for
 * playout data; a device error reaches the owning pusher's error listener.
 */
package com.alivc.live.pusher;

import com.alivc.component.voice.AudioTrackJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

@Implements(AudioTrackJNI.class)
public class ShadowAudioTrackJNI {
    @RealObject
    private AudioTrackJNI realObject;
    private volatile ByteBuffer buffer;
    private final AtomicLong playedBytes = new AtomicLong();

    @Implementation
    protected void nativeGetPlayoutData(int byteSize, long elapsedTimeMs) {
        ByteBuffer target = buffer;
        for (int i = 0; i < byteSize; i++) {
            target.put(i, (byte) 0);
        }
        playedBytes.addAndGet(byteSize);
    }

    @Implementation
    protected void nativeCacheDirectBufferAddress(ByteBuffer byteBuffer, long nativePtr) {
        buffer = byteBuffer;
    }

    @Implementation
    protected void nativeNotifyAudioDeviceError(String page, int errorCode, String errorInfo) {
        AlivcLivePusher.notifyAudioDeviceError(realObject, errorCode, errorInfo);
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public long getPlayedBytes() {
        return playedBytes.get();
    }
}
