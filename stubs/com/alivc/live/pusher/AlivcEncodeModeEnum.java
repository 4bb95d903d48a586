/*
 * Part of the live-push engine stand-in (camera, encoder and RTMP client are not rebuilt): see
 * AlivcLivePusher.
 */
package com.alivc.live.pusher;

public enum AlivcEncodeModeEnum {
    Encode_MODE_HARD, Encode_MODE_SOFT
}
