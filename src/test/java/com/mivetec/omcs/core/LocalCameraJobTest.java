/*
 * Tests the local camera's lifecycle through the manager singleton on Robolectric's camera shadow:
 * open, preview on a surface, switch device, change size and rotation, and close. Camera 0 is
 * registered with the default CameraInfo, whose facing 0 is the back camera, and camera 1 as
 * front-facing. The open callback counts each successful open and fails the test on an error.
 */
package com.mivetec.omcs.core;

import static org.junit.Assert.*;

import android.hardware.Camera;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mivetec.omcs.ICamOpenOverCallback;
import com.mivetec.omcs.IMultimediaManager;
import com.mivetec.omcs.MultimediaDeviceType;
import com.mivetec.omcs.MultimediaManagerFactory;
import com.mivetec.omcs.RotateAngle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class LocalCameraJobTest {
    @Test
    public void openPreviewSwitchResizeRotateAndClose() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        IMultimediaManager manager = MultimediaManagerFactory.GetSingleton();
        int[] opened = new int[1];
        manager.setCameraOpenCallBack(new ICamOpenOverCallback() {
            public void cameraHasOpened() { opened[0]++; }
            public void cameraOpenFailed(Exception ex) { fail(ex.toString()); }
        });
        assertFalse(manager.deviceIsWorking(MultimediaDeviceType.Camera));

        // The callback is expected synchronously, so the count is 1 as soon as openCamera returns.
        manager.openCamera();
        assertEquals(1, opened[0]);
        assertTrue(manager.deviceIsWorking(MultimediaDeviceType.Camera));
        SurfaceHolder holder = new SurfaceView(RuntimeEnvironment.getApplication()).getHolder();
        manager.startCameraPreview(holder);
        Camera camera = manager.getCamera();
        ShadowCamera shadow = Shadows.shadowOf(camera);
        assertTrue(shadow.isPreviewing());
        assertSame(holder, shadow.getPreviewDisplay());
        // With no rotation set, preview runs at display orientation 90, and the preview width
        // matches getCameraVideoSize.
        assertEquals(90, shadow.getDisplayOrientation());
        Size size = manager.getCameraVideoSize();
        assertEquals(size.getWidth(), camera.getParameters().getPreviewSize().width);

        // Switching to device 0 reopens the camera, which counts as a second open.
        manager.switchCameraDeviceIndex(0);
        assertEquals(0, manager.getCameraDeviceIndex());
        assertEquals(2, opened[0]);

        manager.setCameraVideoSize(640, 480);
        assertEquals(new Size(640, 480), manager.getCameraVideoSize());
        // After R90 is set and preview restarted, the display orientation is 0 and the preview is
        // 640 wide.
        manager.setCameraRotateAngle(RotateAngle.R90);
        manager.startCameraPreview(holder);
        assertEquals(0, Shadows.shadowOf(manager.getCamera()).getDisplayOrientation());
        assertEquals(640, manager.getCamera().getParameters().getPreviewSize().width);
        // This camera object is kept so that its release can be checked after close.
        camera = manager.getCamera();

        manager.closeCamera();
        assertFalse(manager.deviceIsWorking(MultimediaDeviceType.Camera));
        assertTrue(Shadows.shadowOf(camera).isReleased());
        // The manager is a shared singleton, so the rotation and device index are set to R0 and 1
        // for later tests.
        manager.setCameraRotateAngle(RotateAngle.R0);
        manager.setCameraDeviceIndex(1);
    }
}
