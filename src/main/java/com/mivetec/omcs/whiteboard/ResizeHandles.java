/*
 * Computes the eight grab squares around a rectangle and the rectangle that results from dragging
 * one of them. The constructor fixes the boundary and places handles at the corners and at the
 * edge midpoints. GetRectangleResized takes a handle kind and the drag point and returns a new
 * Rect; the stored boundary is never changed. In square mode, edge drags keep the width equal to
 * the height.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Size;

class ResizeHandles {
    private boolean square = false;
    private Rect boundary;

    public Rect topLeftHandle;
    public Rect topRightHandle;
    public Rect bottomLeftHandle;
    public Rect bottomRightHandle;

    public Rect leftMidHandle;
    public Rect rightMidHandle;
    public Rect topMidHandle;
    public Rect bottomMidHandle;

    public ResizeHandles(Rect rect, boolean square) throws Exception {
        this.square = square;
        this.boundary = rect;

        // Square mode needs an exact square, so that the resize maths can keep both sides equal.
        if (this.square && this.boundary.width() != this.boundary.height())
            throw new Exception("Target rectangle is not a square!");

        this.topLeftHandle = HotPointHelper.CreateHotPoint(new Point(this.boundary.left, this.boundary.top));
        this.bottomLeftHandle = HotPointHelper.CreateHotPoint(new Point(this.boundary.left, this.boundary.bottom));
        this.topRightHandle = HotPointHelper.CreateHotPoint(new Point(this.boundary.right, this.boundary.top));
        this.bottomRightHandle = HotPointHelper.CreateHotPoint(new Point(this.boundary.right, this.boundary.bottom));

        // Midpoints use integer halves: a boundary of (0,0,100,60) puts the top handle at (50,0),
        // which gives Rect(47,-3,53,3).
        this.topMidHandle = HotPointHelper.CreateHotPoint(new Point(boundary.left + boundary.width() / 2, boundary.top));
        this.bottomMidHandle = HotPointHelper.CreateHotPoint(new Point(boundary.left + boundary.width() / 2, boundary.bottom));
        this.leftMidHandle = HotPointHelper.CreateHotPoint(new Point(boundary.left, boundary.top + boundary.height() / 2));
        this.rightMidHandle = HotPointHelper.CreateHotPoint(new Point(boundary.right, boundary.top + boundary.height() / 2));
    }

    public Rect GetRectangleResized(RectHotPointPosition hpType, Point endPt) {
        // For a corner handle the opposite corner stays fixed, and the new shape spans from that
        // corner to endPt.
        if (hpType == RectHotPointPosition.LeftTop) {
            if (this.square)
                return GeometryUtils.CreateSquare(new Point(boundary.right, boundary.bottom), endPt);
            else
                return GeometryUtils.CreateRectangle(endPt, new Point(boundary.right, boundary.bottom));
        } else if (hpType == RectHotPointPosition.RightTop) {
            if (this.square)
                return GeometryUtils.CreateSquare(new Point(boundary.left, boundary.bottom), endPt);
            else
                return GeometryUtils.CreateRectangle(endPt, new Point(boundary.left, boundary.bottom));
        } else if (hpType == RectHotPointPosition.LeftBot) {
            if (this.square)
                return GeometryUtils.CreateSquare(new Point(boundary.right, boundary.top), endPt);
            else
                return GeometryUtils.CreateRectangle(endPt, new Point(boundary.right, boundary.top));
        } else if (hpType == RectHotPointPosition.RightBot) {
            if (this.square)
                return GeometryUtils.CreateSquare(new Point(boundary.left, boundary.top), endPt);
            else
                return GeometryUtils.CreateRectangle(endPt, new Point(boundary.left, boundary.top));
        } else if (hpType == RectHotPointPosition.TopMid) {
            // Dragging the top edge of square (0,0,60,60) to y=20 gives delt 20, origin (10,20)
            // and side 40, so the square shrinks around its old centre x of 30. Dragging below the
            // bottom instead flips the square under the old bottom edge, with a side of endPt.y
            // minus bottom.
            if (this.square) {
                //高度变化
                if (endPt.y > boundary.bottom) {
                    int edgeLen = endPt.y - boundary.bottom;
                    return WhiteboardUtils.createRect(new Point(boundary.left + boundary.width() / 2 - edgeLen / 2, boundary.bottom), new Size(edgeLen, edgeLen));
                } else {
                    int delt = endPt.y - boundary.top;
                    return WhiteboardUtils.createRect(new Point(boundary.left + delt / 2, endPt.y), new Size(boundary.bottom - endPt.y, boundary.bottom - endPt.y));
                }
            } else {
                // Non-square: the width is kept and only the height follows endPt. With boundary
                // (0,0,100,60), y=20 gives origin (0,20) and size 100x40, while y=80 gives origin
                // (0,60) and size 100x20.
                if (endPt.y > boundary.bottom) {
                    return WhiteboardUtils.createRect(new Point(boundary.left, boundary.bottom), new Size(boundary.width(), endPt.y - boundary.bottom));
                } else {
                    return WhiteboardUtils.createRect(new Point(boundary.left, endPt.y), new Size(boundary.width(), boundary.bottom - endPt.y));
                }
            }
        } else if (hpType == RectHotPointPosition.BotMid) {
            if (this.square) {
                //高度变化
                if (endPt.y <= boundary.top) {
                    int edgeLen = boundary.top - endPt.y;
                    return WhiteboardUtils.createRect(new Point(boundary.left + boundary.width() / 2 - edgeLen / 2, endPt.y), new Size(edgeLen, edgeLen));
                } else {
                    // Dragging the bottom of square (0,0,60,60) to y=80 gives delt 20, origin
                    // (-10,0) and side 80, which keeps the centre x at 30. With an odd delt,
                    // integer division loses a pixel.
                    int delt = endPt.y - boundary.bottom;
                    return WhiteboardUtils.createRect(new Point(boundary.left - delt / 2, boundary.top), new Size(endPt.y - boundary.top, endPt.y - boundary.top));
                }
            } else {
                if (endPt.y > boundary.top) {
                    return WhiteboardUtils.createRect(new Point(boundary.left, boundary.top), new Size(boundary.width(), endPt.y - boundary.top));
                } else {
                    return WhiteboardUtils.createRect(new Point(boundary.left, endPt.y), new Size(boundary.width(), boundary.top - endPt.y));
                }
            }
        } else if (hpType == RectHotPointPosition.LeftMid) {
            if (this.square) {
                // Dragging the left edge of square (0,0,60,60) to x=20 gives origin (20,10) and
                // side 40, centred at y 30. Past the right edge the square flips and starts at the
                // old right edge.
                if (endPt.x < boundary.right) {
                    int delt = endPt.x - boundary.left;
                    return WhiteboardUtils.createRect(new Point(endPt.x, boundary.top + delt / 2), new Size(boundary.right - endPt.x, boundary.right - endPt.x));
                } else {
                    int edgeLen = endPt.x - boundary.right;
                    return WhiteboardUtils.createRect(new Point(boundary.right, boundary.top + boundary.height() / 2 - edgeLen / 2), new Size(edgeLen, edgeLen));
                }
            } else {
                if (endPt.x < boundary.right) {
                    return WhiteboardUtils.createRect(new Point(endPt.x, boundary.top), new Size(boundary.right - endPt.x, boundary.height()));
                } else {
                    return WhiteboardUtils.createRect(new Point(boundary.right, boundary.top), new Size(endPt.x - boundary.right, boundary.height()));
                }
            }
        } else if (hpType == RectHotPointPosition.RightMid) {
            if (this.square) {
                // Dragging the right edge of square (0,0,60,60) to x=80 gives delt 20, origin
                // (0,-10) and side 80. Left of the old left edge, the square starts at endPt.x and
                // ends at the old left edge.
                if (endPt.x < boundary.left) {
                    int edgeLen = boundary.left - endPt.x;
                    return WhiteboardUtils.createRect(new Point(endPt.x, boundary.top + boundary.height() / 2 - edgeLen / 2), new Size(edgeLen, edgeLen));
                } else {
                    int delt = endPt.x - boundary.right;
                    return WhiteboardUtils.createRect(new Point(boundary.left, boundary.top - delt / 2), new Size(endPt.x - boundary.left, endPt.x - boundary.left));
                }
            } else {
                // Non-square horizontal drags keep the height and flip in the same way as the
                // vertical ones.
                if (endPt.x < boundary.left) {
                    return WhiteboardUtils.createRect(new Point(endPt.x, boundary.top), new Size(boundary.left - endPt.x, boundary.height()));
                } else {
                    return WhiteboardUtils.createRect(new Point(boundary.left, boundary.top), new Size(endPt.x - boundary.left, boundary.height()));
                }
            }
        } else {
            // Any other handle kind, null included, yields an empty Rect.
            return new Rect();
        }
    }
}
