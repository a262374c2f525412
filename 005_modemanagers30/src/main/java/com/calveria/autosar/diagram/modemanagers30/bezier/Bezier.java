/*
 * Draws a cubic Bézier curve in an SWT shell that the user can bend by dragging a point on it, and
 * supplies static helpers that compute the four points of a curve joining two rectangles. open()
 * wires the paint, mouse-down, mouse-move and double-click listeners. A click runs detectBezier to
 * find the curve parameter near the cursor, initClick stores it with the click position and the
 * control points at that moment, and move turns later cursor offsets into new positions for the
 * two inner control points through moveFromT. Points are evaluated in Bernstein form and drawn as
 * PRECISION-spaced segments. drawBezierSaveCurve caches those segments in savedCurvePolyline until
 * hasChanged is set again by move or initBezierPoints.
 */
package com.calveria.autosar.diagram.modemanagers30.bezier;

import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.graphics.GC;
import com.calveria.swt.graphics.SWTGC;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class Bezier {
	// Bezier variables
	public static double PRECISION = 0.01;
	/**
	 * Computed once when the class loads, so it is 100 with the default PRECISION and does not
	 * follow later changes to PRECISION.
	 */
	public static int NUM_POINTS = (int)(1 / PRECISION);
	/**
	 * detectBezier compares this against a squared distance, so a click must land within about 3.2
	 * pixels of the curve, not 10.
	 */
	public static int MAX_DISTANCE_DETECTION = 10;
	/**
	 * Caps the share of a drag handed to the favoured control point, so the other one always gets
	 * at least a tenth.
	 */
	public static double PC_MAX = 0.9;
	/**
	 * Pixels that P1 may move left or up of the start point, and P2 right or down of the end
	 * point, before their offsets freeze.
	 */
	public static int Variation_MAX = 100;
	/**
	 * Stays -1 until a click hits the curve; the mouse-move listener needs clickx > 0 before it
	 * calls move.
	 */
	int clickx = -1;
	int clicky = -1;
	/**
	 * Control points as they were at the hit; move adds its offsets to these rather than to the
	 * current points, so each offset is measured from the start of the drag.
	 */
	int clickx1;
	int clicky1;
	int clickx2;
	int clicky2;
	/**
	 * Last offsets that passed the range check, reused when a new offset would push a control
	 * point past its limit.
	 */
	double lastdx1 = 0;
	double lastdx2 = 0;
	double lastdy1 = 0;
	double lastdy2 = 0;
	/**
	 * Curve parameter of the last click, or -1 when it missed the curve.
	 */
	double tt;
	int X0, Y0, X1, Y1, X2, Y2, X3, Y3;
	/**
	 * Holds x,y pairs of the sampled curve, starting with the start point.
	 */
	private int[] savedCurvePolyline = new int[2 * NUM_POINTS + 2];
	/**
	 * Starts true so the first call to drawBezierSaveCurve samples the curve instead of replaying
	 * an empty cache.
	 */
	boolean hasChanged = true;

    public static void main( String[] args ) {
        new Bezier().open();
    }

    Display display;
    Shell shell;
    GC gc;

    /* S T A R T --- INITIALISATION --- S T A R T */
   void init(){
	    // Point de départ
        X0 = 100;
        Y0 = 100;
        // Point d'arrivée
        X3 = 400;
        Y3 = 400;
        // Points de contrôle
        X1 = (X0+X3)/2;
        Y1 = Y0;
        Y2 = Y3;
        X2 = X1;
   				}/* E N D --- INITIALISATION --- E N D */

   /* S T A R T --- OPEN --- S T A R T */
    void open() {
        // Points are set before any listener can fire, so the first paint has a curve to draw.
        init();

        display = new Display();

        shell = new Shell( display );
        
        // One drawing context is shared by all listeners.
        gc = new SWTGC(shell);
        
        /* S T A R T --- PAINT CONTROL --- S T A R T */
        shell.addListener( SWT.Paint, new org.eclipse.swt.widgets.Listener() {
        	public void handleEvent( Event event ) {
                draw(gc);
            }/* E N D --- PAINT CONTROL --- E N D */
        });

        // MOUSE DOWN
        shell.addListener( SWT.MouseDown, new Listener() {
            public void handleEvent( Event event ) {
            	int x = event.x;
            	int y = event.y;
            	click(x,y);
            }
        }
        );

        //MOUSE MOVE
        shell.addListener( SWT.MouseMove, new Listener() {
            public void handleEvent( Event event ) {
            	int x = event.x;
            	int y = event.y;
            	// stateMask is non-zero only while a button or modifier is held. A miss after an
            	// earlier hit leaves clickx set, but move then returns at once because tt is -1.
            	if (event.stateMask > 0 && clickx > 0)
            		move(x,y);
            	// Redraws on every mouse move, even without a drag.
            	draw(gc);
            }
        }
        );

        // MOUSE DOUBLE CLICK
        shell.addListener( SWT.MouseDoubleClick, new Listener() {
            public void handleEvent( Event event ) {
                // reset!
                init();
                draw(gc);
            }
        }
        );

        shell.setSize( 500, 500 );
        shell.open();

        while ( !shell.isDisposed() ) {
            if ( !display.readAndDispatch() ) display.sleep();
        }
        display.dispose();
    }/* E N D --- OPEN --- E N D */

/* S T A R T --- DRAWING PART --- S T A R T */
/**
 *
 * Points de contrôle (2 fixes, 2 re-positionnables à la souris)
 */

   void draw(GC gc) {
       // Clears the client area before redrawing by filling a rectangle far larger than the 500 by
       // 500 shell.
       gc.fillRectangle(0,0,10000,10000);
        drawBezier(gc, X0, Y0, X1, Y1, X2, Y2, X3, Y3);
	    // contrôles
	    gc.drawRectangle(X1,Y1,2,2);
        gc.drawRectangle(X2,Y2,2,2);
   }

   /* E N D --- DRAWING PART --- E N D  */

   /* S T A R T --- MOVING PART - CLICK --- S T A R T */
   
   void click(int x, int y){
       double t0 = detectBezier(x,y,X0, Y0, X1, Y1, X2, Y2, X3, Y3);
        System.out.printf("click - t0 = " + t0);
       initClick(x, y, t0);
   }
   
   public void initClick(float x, float y, double t0){
       tt = t0;
       // Only a hit replaces the stored click state.
       if (tt >=0){
           clickx = (int)x;
           clicky = (int)y;
           clickx1 = X1;
           clickx2 = X2;
           clicky1 = Y1;
           clicky2 = Y2;
       }
   }

   public void move(int x, int y) {

       // The weights c1 and c2 go to zero at the ends of the curve and are divisors below, so
       // drags started within PRECISION of either end are ignored.
       if (tt <= PRECISION || 1-tt <= PRECISION)return;
       
       // Bernstein weights of P1 and P2 at tt: moving P1 by d1 and P2 by d2 moves the curve point
       // at tt by c1*d1 + c2*d2. At tt = 0.5 both are 3 * 0.25 * 0.5 = 0.375.
       double c1 = 3 * (1 - tt) * (1 - tt) * tt;
       double c2 = 3 * (1 - tt) * tt * tt;

       double dx = x - clickx;
       double dy = y - clicky;

       double[] p1p2Variations = moveFromT(c1, c2, dx, dy);
       double dx1 = p1p2Variations[0];
       double dy1 = p1p2Variations[1];
       double dx2 = p1p2Variations[2];
       double dy2 = p1p2Variations[3];


       // The int cast truncates toward zero.
       int x1 = clickx1 + (int) dx1;
       int y1 = clicky1 + (int) dy1;
       int x2 = clickx2 + (int) dx2;
       int y2 = clicky2 + (int) dy2;

       X1 = x1;
       X2 = x2;
       Y1 = y1;
       Y2 = y2;

       // Forces drawBezierSaveCurve to sample the curve again.
       hasChanged = true;

   }


   /**
    * Splits the cursor offset between P1 and P2 by where the cursor lies between the start and end
    * coordinates instead of by tt. With X0 = 100, X3 = 400 and x = 300, the cursor is nearer X3,
    * pcx = |400 - 100| / 300 = 1, capped to 0.9, so dx1 = dx / c1 * 0.9 and dx2 = dx / c2 * 0.1.
    */
   private double[] moveFromRelativeXY(int x, int y, double c1, double c2, double dx, double dy) {
       int minx1 = X0 - Variation_MAX;
       int maxx2 = X3 + Variation_MAX;
       int miny1 = Y0 - Variation_MAX;
       int maxy2 = Y3 + Variation_MAX;

       double dx1;
       double dx2;
       double dy1;
       double dy2;
       /* X  */
       if (Math.abs(x - X0) > Math.abs(X3 - x)) {
           double pcx = Math.abs(X3 - Math.min(x, X0)) / (double) Math.abs(X3 - X0);
           pcx = Math.min(pcx, PC_MAX);
           dx1 = (dx / c1) * pcx;
           if (clickx1 + dx1 < minx1)
               dx1 = lastdx1;
           else
               lastdx1 = dx1;
           dx2 = (dx / c2) * (1 - pcx);
       } else {
           double pcx = Math.abs(Math.min(x, X3) - X0) / (double) Math.abs(X3 - X0);
           pcx = Math.min(pcx, PC_MAX);
           dx2 = (dx / c2) * pcx;
           if (clickx2 + dx2 > maxx2)
               dx2 = lastdx2;
           else
               lastdx2 = dx2;
           dx1 = (dx / c1) * (1 - pcx);
       }

       /* Y */
       if (Math.abs(y - Y0) < Math.abs(Y3 - y)) {
           double pcy = Math.abs(Y3 - Math.max(y, Y0)) / (double) Math.abs(Y3 - Y0);
           pcy = Math.min(pcy, PC_MAX);
           dy1 = (dy / c1) * pcy;
           if (clicky1 + dy1 < miny1)
               dy1 = lastdy1;
           else
               lastdy1 = dy1;
           dy2 = (dy / c2) * (1 - pcy);
       } else {
           double pcy = Math.abs(Math.min(y, Y3) - Y0) / (double) Math.abs(Y3 - Y0);
           pcy = Math.min(pcy,PC_MAX);
           dy2 = (dy / c2) * pcy;
           if (clicky2 + dy2 > maxy2)
               dy2 = lastdy2;
           else
               lastdy2 = dy2;
           dy1 = (dy / c1) * (1 - pcy);
       }
       return new double[]{dx1, dy1, dx2, dy2};
   }


   /**
    * Splits the cursor offset so that the curve point at tt follows the cursor: below 0.3 only P1
    * moves, by dx / c1, above 0.7 only P2 moves, and in between the nearer control point gets
    * share 1 - tt or tt, capped at PC_MAX, and the other the rest. As c1*dx1 + c2*dx2 = pcx*dx +
    * (1 - pcx)*dx = dx, the point lands under the cursor. For tt = 0.4 and dx = 10: c1 = 0.432, c2
    * = 0.288, pcx = 0.6, dx1 = 6 / 0.432 ≈ 13.9, dx2 = 4 / 0.288 ≈ 13.9.
    */
   private double[] moveFromT(double c1, double c2, double dx, double dy) {
       int minx1 = X0 - Variation_MAX;
       int maxx2 = X3 + Variation_MAX;
       int miny1 = Y0 - Variation_MAX;
       int maxy2 = Y3 + Variation_MAX;

       double dx1 = 0;
       double dx2 = 0;
       double dy1 = 0;
       double dy2 = 0;

       /* X, Y  */
       if (tt < 0.3){
           dx1 = (dx / c1);
           dy1 = (dy / c1);
       }
       if (tt >= 0.3 && tt <= 0.7){

           //-- calculBezierPoints X
           if (tt < 0.5) {
               double pcx = 1 - tt;
               pcx = Math.min(pcx, PC_MAX);
               dx1 = (dx / c1) * pcx;
               // Only P1's lower bound and P2's upper bound are checked. When a frozen offset is
               // reused, the partner offset still uses the current dx, so the curve point no
               // longer tracks the cursor exactly.
               if (clickx1 + dx1 < minx1)
                   dx1 = lastdx1;
               else
                   lastdx1 = dx1;
               dx2 = (dx / c2) * (1 - pcx);
           } else {
               double pcx = tt;
               pcx = Math.min(pcx, PC_MAX);
               dx2 = (dx / c2) * pcx;
               if (clickx2 + dx2 > maxx2)
                   dx2 = lastdx2;
               else
                   lastdx2 = dx2;
               dx1 = (dx / c1) * (1 - pcx);
           }

           //-- calculBezierPoints Y
           if (tt < 0.5) {
               double pcy = 1 - tt;
               pcy = Math.min(pcy, PC_MAX);
               dy1 = (dy / c1) * pcy;
               if (clicky1 + dy1 < miny1)
                   dy1 = lastdy1;
               else
                   lastdy1 = dy1;
               dy2 = (dy / c2) * (1 - pcy);
           } else {
               double pcy = tt;
               pcy = Math.min(pcy,PC_MAX);
               dy2 = (dy / c2) * pcy;
               if (clicky2 + dy2 > maxy2)
                   dy2 = lastdy2;
               else
                   lastdy2 = dy2;
               dy1 = (dy / c1) * (1 - pcy);
           }
       }
       if (tt > 0.7){
           dx2 = (dx / c2);
           dy2 = (dy / c2);
       }
       return new double[]{dx1, dy1, dx2, dy2};
   }

   public float getX1(){
       return X1;
   }

    public float getY1(){
        return Y1;
    }

    public float getX2(){
        return X2;
    }

    public float getY2(){
        return Y2;
    }

   /**
    * Packs the points as P0, P1, P2, P3 in x, y pairs; initBezierPoints, getBezierPointAt,
    * detectBezier and both array-taking draw methods read this same layout.
    */
   public float[] getPolyline(){
      return new float[]{ X0, Y0, X1, Y1, X2, Y2, X3, Y3};
   }

   /**
    * Truncates each float to int and needs at least eight entries.
    */
   public void initBezierPoints(float[] bezierPoints){
       X0 = (int)bezierPoints[0];
       Y0 = (int)bezierPoints[1];
       X1 = (int)bezierPoints[2];
       Y1 = (int)bezierPoints[3];
       X2 = (int)bezierPoints[4];
       Y2 = (int)bezierPoints[5];
       X3 = (int)bezierPoints[6];
       Y3 = (int)bezierPoints[7];
       hasChanged = true;
   }
   public void drawBezierSaveCurve(GC gc, float[] bezierPoints){
       drawBezierSaveCurve(gc, (int)bezierPoints[0], (int)bezierPoints[1], (int)bezierPoints[2], (int)bezierPoints[3], (int)bezierPoints[4], (int)bezierPoints[5], (int)bezierPoints[6], (int)bezierPoints[7]);
   }
   /**
    * While hasChanged is false, the given points are ignored and the cached polyline is replayed,
    * so points changed without going through move or initBezierPoints still show the old curve.
    */
   private void drawBezierSaveCurve(GC gc,int p0x, int p0y, int p1x, int p1y, int p2x, int p2y, int p3x, int p3y) {
      if (hasChanged==false) {
          for (int i = 0; i<savedCurvePolyline.length-2; i+=2)
               gc.drawLine(savedCurvePolyline[i],savedCurvePolyline[i+1],savedCurvePolyline[i+2],savedCurvePolyline[i+3]);
              return;
      }
      double x1 = p0x;
      double y1 = p0y;
      int index = 0;
      savedCurvePolyline[index] = p0x;index++;
      savedCurvePolyline[index] = p0y;
      // The bound of 1 + PRECISION lets the accumulated t, which drifts slightly above exact
      // multiples of 0.01, still reach t = 1.
      for (double t = PRECISION; t <= 1 + PRECISION; t += PRECISION) {
       double x2 = p0x * Math.pow(1 - t, 3) + 3 * p1x * t * Math.pow(1 - t, 2) + 3 * p2x * (1 - t) * Math.pow(t, 2) + p3x * Math.pow(t, 3);
         index++;
       savedCurvePolyline[index] = (int)x2;
       double y2 = p0y * Math.pow(1 - t, 3) + 3 * p1y * t * Math.pow(1 - t, 2) + 3 * p2y * (1 - t) * Math.pow(t, 2) + p3y * Math.pow(t, 3);
         index++;
       savedCurvePolyline[index] = (int)y2;
       gc.drawLine((int)x1, (int)y1, (int)x2, (int)y2);
       x1 = x2;
       y1 = y2;
      }
      hasChanged = false;
   }

   public void drawBezier(GC gc, float[] bezierPoints) {
       drawBezier(gc, (int)bezierPoints[0],(int)bezierPoints[1],(int)bezierPoints[2],(int)bezierPoints[3],(int)bezierPoints[4],(int)bezierPoints[5],(int)bezierPoints[6],(int)bezierPoints[7]);
   }

    /**
     * With the initial points and t = 0.5 this yields (250, 250): x = 12.5 + 93.75 + 93.75 + 50.
     */
    public float[] getBezierPointAt(double t, float[] bezierPoints) {
        double x = bezierX(t, (int)bezierPoints[0], (int)bezierPoints[2], (int)bezierPoints[4], (int)bezierPoints[6]);
        double y = bezierY(t, (int)bezierPoints[1], (int)bezierPoints[3], (int)bezierPoints[5], (int)bezierPoints[7]);
        return new float[]{(float)x,(float)y};
    }

    private void drawBezier(GC gc, int p0x, int p0y, int p1x, int p1y, int p2x, int p2y, int p3x, int p3y) {
        double x1 = p0x;
        double y1 = p0y;
        for (double t = PRECISION; t <= 1 + PRECISION; t += PRECISION) {
            double x2 = bezierX(t, p0x, p1x, p2x, p3x);
            double y2 = bezierY(t, p0y, p1y, p2y, p3y);
            gc.drawLine((int) x1, (int) y1, (int) x2, (int) y2);
            x1 = x2;
            y1 = y2;
        }
    }

    private double bezierX(double t, int p0x, int p1x,  int p2x, int p3x){
        // Cubic Bernstein form: it gives p0x at t = 0 and p3x at t = 1.
        double result = p0x * Math.pow(1 - t, 3) + 3 * p1x * t * Math.pow(1 - t, 2) + 3 * p2x * (1 - t) * Math.pow(t, 2) + p3x * Math.pow(t, 3);
        return result;
    }

    private double bezierY(double t, int p0y, int p1y,  int p2y, int p3y){
        double result = p0y * Math.pow(1 - t, 3) + 3 * p1y * t * Math.pow(1 - t, 2) + 3 * p2y * (1 - t) * Math.pow(t, 2) + p3y * Math.pow(t, 3);
        return result;
    }


    public double detectBezier(float[] detectionPoint, float[] bezierPoints) {
        return detectBezier((int)detectionPoint[0],(int)detectionPoint[1],(int)bezierPoints[0],(int)bezierPoints[1],(int)bezierPoints[2],(int)bezierPoints[3],(int)bezierPoints[4],(int)bezierPoints[5],(int)bezierPoints[6],(int)bezierPoints[7]);
    }
   /**
    * Walks the same segments drawBezier draws and returns the t at the end of the first segment
    * within range, not of the nearest one. The result therefore lies in PRECISION steps from 0.01
    * upward.
    */
   private double detectBezier(int x, int y, int p0x, int p0y, int p1x, int p1y, int p2x, int p2y, int p3x, int p3y) {
      double x1 = p0x;
      double y1 = p0y;
      for (double t = PRECISION; t <= 1 + PRECISION; t += PRECISION) {
       double x2 = bezierX(t, p0x, p1x, p2x, p3x);
       double y2 = bezierY(t, p0y, p1y, p2y, p3y);

       float proj[] = Geometry.projectPointOnSegment(x, y, (float)x1, (float)y1, (float)x2, (float)y2);
       // Squared distance from the cursor to its projection on the segment returned by Geometry.
       double d = Math.pow((double) x - proj[0], 2) + Math.pow((double) y - proj[1], 2);
       if (d <= MAX_DISTANCE_DETECTION) return t;
       x1 = x2;
       y1 = y2;
      }
      // -1 means no segment was close enough; initClick treats any negative value as a miss.
      return -1;
   }

   /**
    * Compute a bezier between 2 rectangle.
    * Points:
    * start = on the border of rect1
    * control point1 = y1 = start.y, x1 = (start.x + end.x) / 2
    * control point2 = y2 = end.y, x2 = (start.x + end.x) / 2
    * end = on the border of rect2
    */
   public static float[] computePointsOfBezier(float[] rect1, float[] rect2) {
       // Index 0 of 1 makes getCoord return the middle of each facing side.
       return computePointsOfBezier(rect1, rect2, 0,1,0,1);
   }
   /**
    * Compute a bezier between 2 rectangle.
    * Points:
    * start = on the border of rect1, placed according to the source points
    * control point1 = y1 = start.y, x1 = (start.x + end.x) / 2
    * control point2 = y2 = end.y, x2 = (start.x + end.x) / 2
    * end = on the border of rect2, placed according to the target points
    */
   public static float[] computePointsOfBezier(float rect1[], float rect2[], int sourcePointIndex, int sourcePointsNumber, int targetPointIndex, int targetPointsNumber) {
       // Rectangles are read as left, top, right, bottom; ecart is the gap needed before two
       // rectangles count as side by side.
       float ecart = 0;
	   float x1_0 = rect1[0];
       float y1_0 = rect1[1];
       float x1_1 = rect1[2];
       float y1_1 = rect1[3];
       float x2_0 = rect2[0];
       float y2_0 = rect2[1];
       float x2_1 = rect2[2];
       float y2_1 = rect2[3];

	   float p0x;
	   float p0y;
	   float p1x;
	   float p1y;
       float p2x;
       float p2y;
       float p3x;
       float p3y;

	   //rect1 at left of rect2
	   if (x1_1 + ecart < x2_0) {
		   p0x = x1_1;
           p0y = getCoord(y1_0, y1_1, sourcePointIndex, sourcePointsNumber);
           p3x = x2_0;
           p3y = getCoord(y2_0, y2_1, targetPointIndex, targetPointsNumber);

           // Both control points share the midpoint x, giving horizontal end tangents. With
           // rect1's right edge at 100 and rect2's left edge at 300, p1x = p2x = 200.
           p1x = (p0x + p3x) / 2;
           p1y = p0y;
           p2x = p1x;
           p2y = p3y;
	   }
       //rect2 at left of rect1
       else if (x2_1 + ecart < x1_0) {
           p3x = x2_1;
           p3y = getCoord(y2_0, y2_1, targetPointIndex, targetPointsNumber);
           p0x = x1_0;
           p0y = getCoord(y1_0, y1_1, sourcePointIndex, sourcePointsNumber);

           p1x = (p0x + p3x)/2;
           p1y = p0y;
           p2x = p1x;
           p2y = p3y;
	   }
       //rect1 at up of rect2
       else if (y1_1 + ecart < y2_0) {
           p0x = getCoord(x1_0, x1_1, sourcePointIndex, sourcePointsNumber);
           p0y = y1_1;
           p3x = getCoord(x2_0, x2_1, targetPointIndex, targetPointsNumber);
           p3y = y2_0;

           p1x = p0x;
           p1y = (p0y + p3y)/2;
           p2x = p3x;
           p2y = p1y;
       }
       //rect2 at up of rect1
       else if (y2_1 + ecart < y1_0) {
           p3x = getCoord(x2_0, x2_1, targetPointIndex, targetPointsNumber);
           p3y = y2_1;
           p0x = getCoord(x1_0, x1_1, sourcePointIndex, sourcePointsNumber);
           p0y = y1_0;

           p1x = p0x;
           p1y = (p0y + p3y)/2;
           p2x = p3x;
           p2y = p1y;
	   }
       else {
           p0x = x1_1;
           p0y = (y1_0+y1_1)/2;
           p3x = x2_0;
           p3y = (y2_0+y2_1)/2;

           p1x = (p0x + p3x)/2;
           p1y = p0y;
           p2x = p1x;
           p2y = p3y;
       }
       return new float[]{p0x, p0y, p1x, p1y, p2x, p2y, p3x, p3y};
   }

   /**
    * Margin kept from each end of a side, and the largest spacing between neighbouring points.
    */
   private static float POINTS_DELTA = 10;
   /**
    * Spreads anchor points along a side from a to b. For a = 0, b = 100 and three points, delta =
    * (100 - 20) / 2 = 40, capped to 10, so the indices 0, 1 and 2 give 10, 20 and 30.
    */
   private static float getCoord(float a, float b, int pointIndex, int pointsNumber) {
       float middle = (a + b)/2;
       if (pointIndex == 0 && pointsNumber == 1) return middle;
       float delta = (b - a - 2* POINTS_DELTA)/(pointsNumber-1);
       delta = Math.min(delta, POINTS_DELTA);
       return a + delta + delta * pointIndex;
   }

    private static float P1P2_DEFAULT_DISTANCE = 50;
    /**
     * Places each control point one third of the source-target distance away from its anchor, in a
     * direction set by the position code from Geometry: 6 toward smaller y, 0 toward larger x, 2
     * toward larger y, 4 toward smaller x. Any other code leaves that control point at (0, 0).
     */
    public static float[] computePointsOfBezier(float rect1[], float sourcePoint[],
                                                float rect2[], float targetPoint[]) {
        float p1x = 0;
        float p1y = 0;

        float p2x = 0;
        float p2y = 0;

        int position1 = Geometry.positionOfPointRelativeToRectangle(sourcePoint, rect1);
        int position2 = Geometry.positionOfPointRelativeToRectangle(targetPoint, rect2);

        // A source at (0, 0) and a target at (300, 0) give a distance of 100.
        float distance = (float)Math.sqrt(Geometry.distanceSquared(sourcePoint, targetPoint))/3;

        if (position1 == 6) { p1x = sourcePoint[0]; p1y = sourcePoint[1] - distance;}
        if (position1 == 0) { p1x = sourcePoint[0] + distance; p1y = sourcePoint[1];}
        if (position1 == 2) { p1x = sourcePoint[0]; p1y = sourcePoint[1] + distance;}
        if (position1 == 4) { p1x = sourcePoint[0] - distance; p1y = sourcePoint[1];}

        if (position2 == 6) { p2x = targetPoint[0]; p2y = targetPoint[1] - distance;}
        if (position2 == 0) { p2x = targetPoint[0] + distance; p2y = targetPoint[1];}
        if (position2 == 2) { p2x = targetPoint[0]; p2y = targetPoint[1] + distance;}
        if (position2 == 4) { p2x = targetPoint[0] - distance; p2y = targetPoint[1];}

        return new float[]{sourcePoint[0], sourcePoint[1], p1x, p1y, p2x, p2y, targetPoint[0], targetPoint[1]};
    }

    /* E N D --- MOVING PART - MOVE --- E N D */


}
