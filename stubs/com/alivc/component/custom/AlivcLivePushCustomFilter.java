/*
 * Part of the live-push engine stand-in (camera, encoder and RTMP client are not rebuilt): the
 * filter hook; the texture it returns is the frame the engine goes on with.
 */
package com.alivc.component.custom;

public interface AlivcLivePushCustomFilter {
    void customFilterCreate();

    int customFilterProcess(int inputTexture, int textureWidth, int textureHeight, long extra);

    void customFilterDestroy();
}
