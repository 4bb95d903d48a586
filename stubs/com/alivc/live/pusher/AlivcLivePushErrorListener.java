/*
 * Part of the live-push engine stand-in (camera, encoder and RTMP client are not rebuilt): see
 * AlivcLivePusher.
 */
package com.alivc.live.pusher;

public interface AlivcLivePushErrorListener {
    void onSystemError(AlivcLivePusher pusher, AlivcLivePushError error);

    void onSDKError(AlivcLivePusher pusher, AlivcLivePushError error);
}
