/*
 * Provides static geometry helpers for whiteboard shapes on Android's canvas grid, where y grows
 * downward, so North lowers y. The helpers cover compass steps and directions, distances, a
 * triangle test, corner normalisation into rectangles and squares, bounds of a point set, and
 * scaling of points, sizes and rectangles. Every method is stateless. CreateSquare builds its
 * result through CreateRectangle, and MultipleRectangle through MultipleSize and MultiplePoint.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Size;

import java.util.List;

class GeometryUtils {

    /**
     * Returns a new point one unit away in the given direction. Any other value, such as NotSet,
     * returns the same instance, so a caller that changes the result also changes its input.
     */
    public static Point GetAdjacentPoint(Point current, CompassDirection direction)
    {
        switch (direction)
        {
            case North:
                return new Point(current.x, current.y - 1);

               case South:
                return new Point(current.x, current.y + 1);

               case East:
                return new Point(current.x+1, current.y);

               case West:
                return new Point(current.x-1, current.y);

               case NorthEast:
                return new Point(current.x + 1, current.y - 1);

               case NorthWest:
                return new Point(current.x - 1, current.y - 1);

               case SouthEast:
                return new Point(current.x + 1, current.y + 1);

               case SouthWest:
                return new Point(current.x - 1, current.y + 1);

               default:
                return current;
        }
    }


    /**
     * Skips the square root, which is enough for comparing distances; (0,0) to (3,4) gives 25. The
     * int products overflow once a delta passes about 46340 in magnitude.
     */
    public static int GetDistanceSquare(Point pt1, Point pt2)
    {
        int deltX = pt1.x - pt2.x;
        int deltY = pt1.y - pt2.y;

       return deltX * deltX + deltY * deltY;
    }

    /**
     * Diagonals are tested first and need both deltas to pass tolerance; a cardinal direction
     * needs the other delta strictly under tolerance. With tolerance 5, (10,-10) gives NorthEast
     * and (10,-3) gives East, while (10,5) gives NotSet because 5 is neither above nor below 5.
     */
    public static CompassDirection GetDirectionBetween(Point origin, Point dest, int tolerance)
    {
        int deltX = dest.x - origin.x;
        int deltY = dest.y - origin.y;

        if (deltX > tolerance && deltY < -tolerance)
        {
            return CompassDirection.NorthEast;
        }
        if (deltX > tolerance && deltY > tolerance)
        {
            return CompassDirection.SouthEast;
        }
        if (deltX < -tolerance && deltY < -tolerance)
        {
            return CompassDirection.NorthWest;
        }
        if (deltX < -tolerance && deltY > tolerance)
        {
            return CompassDirection.SouthWest;
        }

        if (Math.abs(deltX) < tolerance && deltY < -tolerance)
        {
            return CompassDirection.North;
        }
        if (Math.abs(deltX) < tolerance && deltY > tolerance)
        {
            return CompassDirection.South;
        }
        if (deltX > tolerance && Math.abs(deltY) < tolerance)
        {
            return CompassDirection.East;
        }
        if (deltX < -tolerance && Math.abs(deltY) < tolerance)
        {
            return CompassDirection.West;
        }
        else
        {
            return CompassDirection.NotSet;
        }
    }

    public static final float EPSILON = 1e-5f;


    /**
     * The bounds may come in either order and the range is inclusive: target 3 with bounds 5 and 1
     * is inside, and a target equal to either bound is inside.
     */
    public static boolean IsInRegion(float target, float bound1, float bound2)
    {
        if ((target > bound1) && (target > bound2)){
            return false;
        }

        if ((target < bound1) && (target < bound2)) {
                return false;
        }

        return true;
    }

    /**
     * The list must hold at least three points and only the first three are used. Coincident
     * points are rejected, then any side that is no shorter than the sum of the other two, so
     * (0,0),(2,0),(4,0) with sides 2, 4 and 2 is not a triangle.
     */
    public static boolean IsTriangle(List<Point> ptList)
    {
    	float length_01,length_02,length_12;
    	boolean result0,result1,result2;

        Point pt0 = ptList.get(0);
        Point pt1 = ptList.get(1);
        Point pt2 = ptList.get(2);

        if(pt0.equals(pt1) || pt0.equals(pt2) || pt1.equals(pt2))
        {
        	return false;
        }

        length_01 = (float) Math.sqrt((pt0.x - pt1.x) * (pt0.x - pt1.x)+(pt0.y - pt1.y) * (pt0.y - pt1.y));
        length_02 = (float) Math.sqrt((pt0.x - pt2.x) * (pt0.x - pt2.x)+(pt0.y - pt2.y) * (pt0.y - pt2.y));
        length_12 = (float) Math.sqrt((pt2.x - pt1.x) * (pt2.x - pt1.x)+(pt2.y - pt1.y) * (pt2.y - pt1.y));

        result0 = length_01 + length_02 <= length_12;
        result1 = length_01 + length_12 <= length_02;
        result2 = length_02 + length_12 <= length_01;
        if (result0 || result1 || result2) {
               return false;
        } else {
        	return true;
        }
    }

    public static float ComputeLineLength(Point pt1, Point pt2)
    {
        return (float)Math.sqrt((pt2.x - pt1.x) * (pt2.x - pt1.x) + (pt2.y - pt1.y) * (pt2.y - pt1.y));
    }


    /**
     * Orders the two corners so that left <= right and top <= bottom; (10,2) and (4,8) give
     * Rect(4,2,10,8).
     */
    public static Rect CreateRectangle(Point pt1, Point pt2)
    {
        int minX =pt1.x;
        int maxX=pt1.x;

        if (pt2.x < minX) {
            minX = pt2.x;
        } else {
            maxX = pt2.x;
        }

        int minY =pt1.y;
        int maxY=pt1.y;

        if (pt2.y < minY) {
            minY = pt2.y;
        } else {
            maxY = pt2.y;
        }

        Point pt3 = new Point(minX, minY);

        Rect rect=new Rect(minX, minY, maxX, maxY);

        return rect;
    }

    /**
     * The side is the shorter of the drag width and height, laid off from fixedPt toward pt2. For
     * fixed (10,10) and pt2 (4,18), the sizes are 6 and 8, so len is 6 and the far corner is
     * (4,16), giving Rect(4,10,10,16).
     */
    public static Rect CreateSquare(Point fixedPt, Point pt2) {

        int minX = fixedPt.x;
        int maxX = fixedPt.x;

        if (pt2.x < minX) {
            minX = pt2.x;
        } else {
            maxX = pt2.x;
        }

        int minY = fixedPt.y;
        int maxY = fixedPt.y;

        if (pt2.y < minY) {
            minY = pt2.y;
        } else {
            maxY = pt2.y;
        }

        int width = maxX - minX;
        int height = maxY - minY;

        int len = width > height ? height : width;

        int xCoef = pt2.x > fixedPt.x ? 1 : -1;
        int yCoef = pt2.y > fixedPt.y ? 1 : -1;

        return GeometryUtils.CreateRectangle(fixedPt, new Point(fixedPt.x + xCoef * len, fixedPt.y + yCoef * len));
    }

    /**
     * The array must be non-empty, because the extremes are seeded from the first point.
     */
    public static Rect ComputeBounds(Point[] points){
    	int minX =points[0].x;
        int minY =points[0].y;
        int maxX=points[0].x;
        int maxY=points[0].y;

        for(Point pt:points){
        	if(pt.x<minX){
        		minX=pt.x;
        	}

        	if(pt.x>maxX){
        		maxX=pt.x;
        	}

        	if(pt.y<minY){
        		minY=pt.y;
        	}

        	if(pt.y>maxY){
        		maxY=pt.y;
        	}
        }



        return new Rect(minX,minY,maxX,maxY);
    }

    /**
     * The int cast truncates toward zero, so (5,-5) times 0.5 gives (2,-2).
     */
    public static Point MultiplePoint(Point origin, float coef){
    	return new Point((int)(origin.x*coef),(int)(origin.y*coef));
    }

    public static Size MultipleSize(Size origin, float coef){
    	return new Size((int)(origin.getWidth()*coef),(int)(origin.getHeight()*coef));
    }

    /**
     * The top-left corner and the size are scaled separately, so the right edge is the scaled left
     * plus the scaled width. For left 3, right 6 and coef 0.5, that gives 1 + 1 = 2 rather than 6
     * * 0.5 = 3.
     */
    public static Rect MultipleRectangle(Rect origin, float coef){
    	Size location=new Size(origin.right-origin.left,origin.bottom-origin.top);
    	Size size=MultipleSize(location,coef);
    	Point point = MultiplePoint(new Point(origin.left, origin.top), coef);
    	return new Rect(point.x,point.y,point.x+size.getWidth(),point.y+size.getHeight());
    }
}
