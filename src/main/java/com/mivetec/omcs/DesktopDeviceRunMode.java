/*
 * Chooses whether the desktop device runs only when needed or all the time; value() gives the
 * numeric code, 0 or 1.
 */
package com.mivetec.omcs;

public enum DesktopDeviceRunMode {

    //当需要的时候
    RunWhenNeed(0),
    //始终运行
    RunAlways(1);

    private int code = 0;

    private DesktopDeviceRunMode(int code) {
        this.code = code;
    }

    public int value() {
        return code;
    }
}
