package com.mivetec.omcs;

import android.util.Size;

/**
 * 主控端要实现这个接口
 */
public interface ICameraConnectorCallback {

    /**
     * 被控端摄像头输出状态发生变化时触发
     * @param started 是否已开始输出
     */
     void OnOwnerOutputChanged(boolean started);

    /**
     * 被控端摄像头视频尺寸发生变化时触发
     * @param videoSize 视频尺寸
     */
     void OnOwnerCameraVideoSizeChanged(Size videoSize);
}
