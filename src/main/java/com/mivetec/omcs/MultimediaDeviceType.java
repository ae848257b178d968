/*
 * Kinds of device that can be connected to, each with a numeric code used to convert between the
 * enum and a number.
 */
package com.mivetec.omcs;

public enum MultimediaDeviceType {
    // 摄像头设备
    Camera(0),
    // 麦克
    Microphone(1),
    // 桌面
    Desktop(2),
    //白板
    WhiteBoard(3),

    ;

    private int code;

    private MultimediaDeviceType(int code) {
        this.code = code;
    }


    public int value() {
        return this.code;
    }

    /**
     * Linear scan over values(): 2 gives Desktop, while an unknown code such as 7 gives null, so
     * callers must check the result.
     */
    public static MultimediaDeviceType getActionTypeByCode(int code) {
        for (MultimediaDeviceType type : MultimediaDeviceType.values()) {
            if (type.value() == code)
                return type;
        }
        return null;
    }
}
