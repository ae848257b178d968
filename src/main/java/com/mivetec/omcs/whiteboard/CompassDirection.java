package com.mivetec.omcs.whiteboard;

/**
 * 罗盘方向
 */
enum CompassDirection {
    /// <summary>
    /// 未设置方向
    /// </summary>
    NotSet,
    /// <summary>
    /// 北方
    /// </summary>
    North,
    /// <summary>
    /// 东北方
    /// </summary>
    NorthEast,
    /// <summary>
    /// 东方
    /// </summary>
    East,
    /// <summary>
    /// 东南方
    /// </summary>
    SouthEast,
    /// <summary>
    /// 南方
    /// </summary>
    South,
    /// <summary>
    /// 西南方
    /// </summary>
    SouthWest,
    /// <summary>
    /// 西方
    /// </summary>
    West,
    /// <summary>
    /// 西北方
    /// </summary>
    NorthWest
}
