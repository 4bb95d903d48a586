/*
 * Part of the live-push engine stand-in (camera, encoder and RTMP client are not rebuilt): see
 * AlivcLivePusher. Each resolution carries its portrait encoding size.
 */
package com.alivc.live.pusher;

public enum AlivcResolutionEnum {
    RESOLUTION_360P(368, 640),
    RESOLUTION_480P(480, 848),
    RESOLUTION_540P(544, 960),
    RESOLUTION_720P(720, 1280),
    RESOLUTION_1080P(1088, 1920);

    private final int width;
    private final int height;

    AlivcResolutionEnum(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
