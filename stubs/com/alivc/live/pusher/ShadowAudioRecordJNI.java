/*
 * Part of the live-push engine stand-in: the engine's native audio side behind AudioRecordJNI, as
 * a Robolectric shadow. It keeps the buffer it is handed and counts what is recorded into it; a
 * device error reaches the owning pusher's error listener.
 */
package com.alivc.live.pusher;

import com.alivc.component.voice.AudioRecordJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

@Implements(AudioRecordJNI.class)
public class ShadowAudioRecordJNI {
    @RealObject
    private AudioRecordJNI realObject;
    private volatile ByteBuffer buffer;
    private final AtomicLong recordedBytes = new AtomicLong();

    @Implementation
    protected void nativeDataIsRecorded(int bytes, long mixElapsedTimeMs) {
        recordedBytes.addAndGet(bytes);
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

    public long getRecordedBytes() {
        return recordedBytes.get();
    }
}
