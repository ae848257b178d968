/*
 * Receives camera video bytes from a capturer; the flag tells whether the buffer holds a full
 * frame.
 */
package com.mivetec.omcs;

public interface ICameraVideoInjector {

    void injectCameraVideoData(byte[] videoData, boolean isFullFrameData);

}
