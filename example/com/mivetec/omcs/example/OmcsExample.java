/*
 * Runs the SDK end to end in one test. It sets up the camera on the manager singleton, logs on as
 * alice, starts a CameraConnector request for bob's camera and closes the manager. Results are
 * only printed and nothing is asserted, so every step runs whatever the earlier ones returned.
 */
package com.mivetec.omcs.example;

import android.content.Context;
import android.view.SurfaceView;

import com.mivetec.omcs.ConnectResult;
import com.mivetec.omcs.ConnectorDisconnectedType;
import com.mivetec.omcs.ICamOpenOverCallback;
import com.mivetec.omcs.IConnectorEventListener;
import com.mivetec.omcs.IMultimediaManager;
import com.mivetec.omcs.MultimediaManagerFactory;
import com.mivetec.omcs.communicate.common.LogonResponse;
import com.mivetec.omcs.core.CameraConnector;
import com.mivetec.omcs.core.OMCSSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK as an app uses it, with Robolectric as the Android host: preview the camera, log on to
 * the media server (the stand-in in stubs/server, at -Domcs.port, 9900 by default), ask to watch
 * another user's camera, and close.
 */
@RunWith(RobolectricTestRunner.class)
public class OmcsExample {
    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        IMultimediaManager manager = MultimediaManagerFactory.GetSingleton();

        // The callback only prints; nothing here waits for it before previewing starts.
        manager.setCameraOpenCallBack(new ICamOpenOverCallback() {
            public void cameraHasOpened() { System.out.println("camera opened"); }
            public void cameraOpenFailed(Exception ex) { System.out.println("camera failed: " + ex); }
        });
        manager.openCamera();
        manager.startCameraPreview(new SurfaceView(app).getHolder());
        System.out.println("previewing at " + manager.getCameraVideoSize());

        // Integer.getInteger reads the omcs.port system property, so -Domcs.port=9901 gives 9901,
        // and an unset or non-numeric value gives 9900.
        int port = Integer.getInteger("omcs.port", 9900);
        LogonResponse logon = manager.initialize("server", "127.0.0.1", "alice", port, app);
        // The logon result is printed but not checked, so the connect step runs even after a
        // failed logon.
        System.out.println("logon: " + logon.getLogonResult() + " (" + logon.getFailureCause() + ")");

        CameraConnector connector = new CameraConnector();
        connector.setOtherVideoPlayerSurfaceView(new OMCSSurfaceView(app));
        connector.setConnectorEventListener(new IConnectorEventListener() {
            public void connectEnded(ConnectResult result) { System.out.println("connect to bob's camera: " + result); }
            // Disconnect notices are ignored here.
            public void disconnected(ConnectorDisconnectedType type) { }
        });
        connector.beginConnect("bob");

        // close runs as soon as beginConnect returns, with no wait for connectEnded.
        manager.close();
        System.out.println("closed");
    }
}
