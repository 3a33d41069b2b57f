/*
 * Timeout check that getTextureView posts: if the surface still isn't ready and no preview runs,
 * it sets cameraStartPending so a later open is dropped, and reports onPreviewError.
 */
package com.belberen.yogachallengeapp.utils;

class CameraDelayedStart implements Runnable {

    CameraController controller;

    public CameraDelayedStart() {
    }

    @Override
    public void run() {
        if (controller.creatingTexture && !controller.previewing) {
            controller.cameraStartPending = true;
            if (controller.listener != null)
                controller.listener.onPreviewError();
        }
    }
}
