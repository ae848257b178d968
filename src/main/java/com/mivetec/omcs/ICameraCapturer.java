package com.mivetec.omcs;

import android.util.Size;

/**
 * 自定义视频获取器接口
 */
public interface ICameraCapturer {
    /**
     * 启动
     */
    void start(ICameraVideoInjector injector);

    /**
     * 获取视频数据格式
     */
    VideoDataType getVideoDataType();

    /**
     * 获取视频尺寸
     */
    Size getVideoSize();

    /**
     * 停止
     */
    void stop();
}
