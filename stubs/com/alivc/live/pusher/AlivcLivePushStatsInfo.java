/*
 * Part of the live-push engine stand-in (camera, encoder and RTMP client are not rebuilt): see
 * AlivcLivePusher. One reading of the push, filled by AlivcLivePusher.getLivePushStatsInfo.
 */
package com.alivc.live.pusher;

import com.alibaba.fastjson.annotation.JSONField;

public class AlivcLivePushStatsInfo {
    /**
     * cpu and several other readings are never set by this stub's pusher and stay 0, unlike the
     * engine's measured values.
     */
    int cpu;
    int memory;
    int videoEncodingWidth;
    int videoEncodingHeight;
    long currentlyUploadedAudioFramePts;
    int audioEncodeBitrate;
    int audioEncodeFps;
    int audioFrameInEncodeBuffer;
    int videoEncodeBitrate;
    int videoEncodeFps;
    AlivcEncodeModeEnum videoEncodeMode;
    int videoEncodingGopSize;
    int videoUploadeFps;
    long videoDurationFromeCaptureToUpload;
    long audioDurationFromeCaptureToUpload;
    AlivcLivePushStats pushStats;

    @JSONField(name = "CPU")
    public int getCpu() {
        return cpu;
    }

    public int getMemory() {
        return memory;
    }

    public int getVideoEncodingWidth() {
        return videoEncodingWidth;
    }

    public int getVideoEncodingHeight() {
        return videoEncodingHeight;
    }

    public long getCurrentlyUploadedAudioFramePts() {
        return currentlyUploadedAudioFramePts;
    }

    public int getAudioEncodeBitrate() {
        return audioEncodeBitrate;
    }

    public int getAudioEncodeFps() {
        return audioEncodeFps;
    }

    public int getAudioFrameInEncodeBuffer() {
        return audioFrameInEncodeBuffer;
    }

    public int getVideoEncodeBitrate() {
        return videoEncodeBitrate;
    }

    public int getVideoEncodeFps() {
        return videoEncodeFps;
    }

    public AlivcEncodeModeEnum getVideoEncodeMode() {
        return videoEncodeMode;
    }

    public int getVideoEncodingGopSize() {
        return videoEncodingGopSize;
    }

    public int getVideoUploadeFps() {
        return videoUploadeFps;
    }

    public long getVideoDurationFromeCaptureToUpload() {
        return videoDurationFromeCaptureToUpload;
    }

    public long getAudioDurationFromeCaptureToUpload() {
        return audioDurationFromeCaptureToUpload;
    }

    public AlivcLivePushStats getPushStats() {
        return pushStats;
    }
}
