/*
 * Integer codes that CameraConnector.onBroadcastNotify compares with the notify type of owner
 * broadcasts.
 */
package com.mivetec.omcs.core;

class NotifyCodes {
    public static int NOTIFY_NONE = 0; // 无
    public static int OWNER_OUTPUT = 1;// 主持人输出
    public static int VIDEO_SIZE = 2;// 主持人视频尺寸
}
