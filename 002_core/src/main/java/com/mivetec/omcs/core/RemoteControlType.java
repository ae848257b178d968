package com.mivetec.omcs.core;

/**
 * 控制类型
 */
enum RemoteControlType {
    DesktopQuery(0),
    KeyboardCommand(1),
    MouseCommand(2),
    MouseMove(3),
    MouseWheel(4),
    KeyboardCommand2020(5),
    MouseDoubleClick(6);
    /**
     * value() returns the explicit code, 0 to 6 here. A new constant needs its own unused number.
     */
    private RemoteControlType(int type)
    {
        this.type=type;
    }
    private int type;
    public int value()
    {
        return this.type;
    }
}
