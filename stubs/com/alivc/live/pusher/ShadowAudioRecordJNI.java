/*
 * Part of the live-push engine stand-in: the engine's native audio side behind AudioRecordJNI, as
 * a Robolectric shadow. It keeps the buffer it is handed and counts what is recorded into it; a
 * device error is kept and reaches the owning pusher's error listener.
 */
package com.alivc.live.pusher;

import com.alivc.component.voice.AudioRecordJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

@Implements(AudioRecordJNI.class)
public class ShadowAudioRecordJNI {
    @RealObject
    private AudioRecordJNI realObject;
    private volatile ByteBuffer buffer;
    private final AtomicLong recordedBytes = new AtomicLong();
    private final List<String> deviceErrors = new CopyOnWriteArrayList<>();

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
        deviceErrors.add(errorCode + ":" + errorInfo);
        AlivcLivePusher.notifyAudioDeviceError(realObject, errorCode, errorInfo);
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public long getRecordedBytes() {
        return recordedBytes.get();
    }

    public List<String> getDeviceErrors() {
        return deviceErrors;
    }
}
