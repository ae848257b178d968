/*
 * Feeds externally supplied NV21 frames into the camera preview pipeline as though the camera had
 * captured them, at the given size and data type.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.ICameraVideoInjector;
import com.mivetec.omcs.VideoDataType;

class CameraVideoInjector extends CameraPreviewHandler implements ICameraVideoInjector {
    public CameraVideoInjector(int width, int height, VideoDataType videoDataType) {
        super(width, height, true, videoDataType);
    }

    @Override
    public void injectCameraVideoData(byte[] nv21, boolean swapRB) {
        super.onImageCaptured(nv21);
    }
}
