package com.mivetec.omcs.whiteboard;

/**
 * Declaration order fixes each ordinal(), so reordering changes those values.
 */
enum ShapeType {
    None, // 无形状
    Operation, // 操作类型
    Line, // 直线
    DirectionLine, // 带方向的直线
    BidirectionLine, // 带双向的直线
    Rectangle, // 矩形
    Ellipse, // 椭圆形
    Triangle, // 三角形
    Elbow, // 弯头
    Text, // 文本
    Picture, // 图片
    Curve, //曲线
    Square //正方形
}
