/*
 * Lists arrow styles for a line's ends, each tied to an integer code 0 to 2 that getLineArrowStyle
 * maps back by a linear search over the values.
 */
package com.mivetec.omcs.whiteboard;

/// <summary>
/// 线条两端箭头样式
/// </summary>
enum LineArrowStyle {
    /// <summary>
    /// 两端都不带箭头
    /// </summary>
    None(0),
    /// <summary>
    /// 单向箭头
    /// </summary>
    Direction(1),
    /// <summary>
    /// 两端都带箭头
    /// </summary>
    Bidirection(2);

    private int type;

    LineArrowStyle(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public static LineArrowStyle getLineArrowStyle(int code) {
        for (LineArrowStyle type : values()) {
            if (type.getType() == code) {
                return type;
            }
        }

        // Codes other than 0, 1 or 2 give null rather than a default style.
        return null;
    }
}
