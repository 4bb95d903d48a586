/*
 * Part of the live-push engine stand-in (camera, encoder and RTMP client are not rebuilt): see
 * AlivcLivePusher.
 */
package com.alivc.live.pusher;

public enum AlivcAudioChannelEnum {
    AUDIO_CHANNEL_ONE(1),
    AUDIO_CHANNEL_TWO(2);

    private final int channelCount;

    AlivcAudioChannelEnum(int channelCount) {
        this.channelCount = channelCount;
    }

    public int getChannelCount() {
        return channelCount;
    }
}
