/*
 * Receives each encoded desktop frame together with a flag that marks key frames.
 */
package com.mivetec.omcs.core;

/**
 * 桌面帧编码后会回调此接口，传出编码后的帧数据。
 */
public interface IDesktopCallback {
    public void OnDesktopFrame(byte[] h264Frame,boolean isIFrame);
}
