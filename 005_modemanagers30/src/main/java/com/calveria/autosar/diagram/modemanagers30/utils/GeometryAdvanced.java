package com.calveria.autosar.diagram.modemanagers30.utils;

import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.graphics.GC;

import org.eclipse.swt.graphics.Point;

public class GeometryAdvanced extends Geometry {

   /*
    * Rotate a point by 90 degrees around a center point
    */
   public static float[] rotate90(float[] center,
                                 float[] point, boolean clockwise) {

      float[] rotPoint = new float[2];

      if (clockwise) {
         rotPoint[0] = center[0] - (point[1] - center[1]); // new x
         rotPoint[1] = center[1] + (point[0] - center[0]); // new y
      } else {
         rotPoint[0] = center[0] + (point[1] - center[1]); // new x
         rotPoint[1] = center[1] - (point[0] - center[0]); // new y
      }

      return rotPoint;
   }
   
   /*
    * Returns a point with the coordinates of one of the corners of a rectangle
    */
   public static float[] getCorner(float[] rectangle, int direction) {
      
      if (direction == 5) {
         return new float[] { rectangle[0], rectangle[1] }; // NW
      }
      if (direction == 7) {
         return new float[] { rectangle[2], rectangle[1] }; // NE
      }
      if (direction == 1) {
         return new float[] { rectangle[2], rectangle[3] }; // SE
      }
      if (direction == 3) {
         return new float[] { rectangle[0], rectangle[3] }; // SW
      }
      
      return null;
   }
   
   /* 
    *  Returns the corner of the rectangle closest to the given point
    *  (on ties: NW, then NE, then SW, then SE).
    */
   public static float[] getClosestCorner(float[] rectangle,
                                          float[] point) {
      
      float[] cornerNW = getCorner(rectangle, 5);
      float dNW = distanceSquared(point, cornerNW);
      float[] cornerNE = getCorner(rectangle, 7);
      float dNE = distanceSquared(point, cornerNE);
      float[] cornerSW = getCorner(rectangle, 3);
      float dSW = distanceSquared(point, cornerSW);
      float[] cornerSE = getCorner(rectangle, 1);
      float dSE = distanceSquared(point, cornerSE);
      if (dNW <= dNE && dNW <= dSW && dNW <= dSE) {
         return cornerNW;
      } else if (dNE <= dNW && dNE <= dSW && dNE <= dSE) {
         return cornerNE;
      } else if (dSW <= dNW && dSW <= dNE && dSW <= dSE) {
         return cornerSW;
      } else {
         return cornerSE;
      }
   }
   
   /* ------------------------------------------------------------------------------------------ */

   @SuppressWarnings({ "restriction" })

   /*
    * Fills in the bounding rectangle of the text label, aligned on the given point.
    */
   public static void getTextAlignedRectangle(GC gc, String string,
                                              float x, float y,
                                              int alignment,
                                              float[] resultRect) {
      
      Point extent = gc.textExtent(string);
      if (alignment == 5) {
         resultRect[0] = Math.round(x);
         resultRect[1] = Math.round(y);
      } else {
         float px = getRectanglePointX(0f, 0f, extent.x, extent.y, alignment);
         float py = getRectanglePointY(0f, 0f, extent.x, extent.y, alignment);
         resultRect[0] = Math.round(x - px);
         resultRect[1] = Math.round(y - py);
      }
      resultRect[2] = resultRect[0] + extent.x;
      resultRect[3] = resultRect[1] + extent.y;
   }
}
