/*
 * Part of the live-push engine stand-in (camera, encoder and RTMP client are not rebuilt): see
 * AlivcLivePusher.
 */
package com.alivc.live.pusher;

public enum AlivcQualityModeEnum {
    QM_UNKNOWN, QM_RESOLUTION_FIRST, QM_FLUENCY_FIRST
}
