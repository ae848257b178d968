/*
 * Control commands sent to a device owner, each carrying a fixed integer code from 0 to 6 that
 * value() returns in place of the ordinal.
 */
package com.mivetec.omcs.core;

enum ControlCommandType
{
    VideoSizeQuery (0), //: 查询摄像头采集支持的分辨率。
    ChangeOwnerCameraVideoSize (1), //: 修改摄像头采集视频流的分辨率。
    ChangeOwnerOutput (2),   //: 修改屏幕图像要采集的屏幕序号。
    ChangeOwnerAutoAdjustCameraEncodeQuality(3),    //是否自动调整摄像头的编码质量。
    ChangeOwnerCameraEncodeQuality(4),  //: 修改摄像头采集的视频流的编码质量。
    WindowSizeChanged(5),   //当窗口大小发生变化时
    RequestIFrame(6); //请求关键帧

    private int commandCode;

    private ControlCommandType(int commandCode)
    {
        this.commandCode = commandCode;
    }

    public int value()
    {
        return this.commandCode;
    }
}
