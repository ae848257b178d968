/*
 * Lists the eight compass directions in clockwise order from North and maps each direction to the
 * one opposite it.
 */
package com.mivetec.omcs.whiteboard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 罗盘方向帮助类
 */
class CompassDirectionUtils {
    /**
     * The order is clockwise from North, and GetAllCompassDirections hands this same list instance
     * to every caller.
     */
    private static List<CompassDirection> compassDirections = new ArrayList<CompassDirection>(Arrays.asList(
            CompassDirection.North, CompassDirection.NorthEast, CompassDirection.East, CompassDirection.SouthEast,
            CompassDirection.South, CompassDirection.SouthWest, CompassDirection.West, CompassDirection.NorthWest));

    /// <summary>
    /// 获取所有罗盘方向
    /// </summary>
    public static List<CompassDirection> GetAllCompassDirections() {
        return compassDirections;
    }

    /// <summary>
    /// 获取一个罗盘方向的反方向
    /// </summary>
    /// <param name="compassDirection">罗盘方向</param>
    /// <returns>反方向</returns>
    public static CompassDirection GetAntiCompassDirections(CompassDirection compassDirection) {
        // NotSet maps to itself. Any value not matched below, null included, falls through to the
        // final NotSet, because each test is a plain reference comparison.
        if (compassDirection == CompassDirection.NotSet)
            return CompassDirection.NotSet;
        // The pairs are symmetric, so applying the mapping twice gives back the input; for example
        // NorthEast becomes SouthWest, and SouthWest becomes NorthEast.
        if (compassDirection == CompassDirection.North)
            return CompassDirection.South;
        if (compassDirection == CompassDirection.South)
            return CompassDirection.North;
        if (compassDirection == CompassDirection.East)
            return CompassDirection.West;
        if (compassDirection == CompassDirection.West)
            return CompassDirection.East;
        if (compassDirection == CompassDirection.NorthEast)
            return CompassDirection.SouthWest;
        if (compassDirection == CompassDirection.NorthWest)
            return CompassDirection.SouthEast;
        if (compassDirection == CompassDirection.SouthWest)
            return CompassDirection.NorthEast;
        if (compassDirection == CompassDirection.SouthEast)
            return CompassDirection.NorthWest;

        return CompassDirection.NotSet;

    }
}
