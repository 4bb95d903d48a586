/*
 * Part of the live-push engine stand-in (camera, encoder and RTMP client are not rebuilt): see
 * AlivcLivePusher.
 */
package com.alivc.live.pusher;

public enum AlivcPreviewDisplayMode {
    ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FIT, ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FILL, ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FILL_BLACK, ALIVC_LIVE_PUSHER_PREVIEW_SCALE_FILL
}
