/*
 * Part of the live-push engine stand-in (camera, encoder and RTMP client are not rebuilt): the
 * detect hook that the engine runs on each frame before the filter hook.
 */
package com.alivc.component.custom;

public interface AlivcLivePushCustomDetect {
    void customDetectCreate();

    long customDetectProcess(long inputTextureId, int textureWidth, int textureHeight, int format, int rotation, long extra);

    void customDetectDestroy();
}
