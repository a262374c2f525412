/*
 * Shows an SWT window with a cubic Bezier curve between fixed end points, which the user can
 * reshape by dragging the curve itself. A mouse-down uses detectBezier to find the curve parameter
 * near the pointer and records the pointer and both control points. Later drag events call move,
 * which turns the pointer offset into control-point offsets and redraws. A double-click restores
 * the starting control points. All listeners share the instance fields, so a successful click must
 * come before move has anything to work from.
 */
package com.calveria.autosar.diagram.modemanagers30.bezier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class BezierTest {

	public static void main(String[] args) {
		new BezierTest().open();
	}

	public static double PC_MAX = 0.9;
	public static int Variation_MAX = 100;
	Display display;
	Shell shell;
	GC gc;
	int clickx = -1, clicky = -1;
	int clickx1, clicky1, clickx2, clicky2;
	double lastdx1 = 0.0, lastdx2 = 0.0;
	double lastdy1 = 0.0, lastdy2 = 0.0;
	double tt;

	int X0;
	int Y0;
	int X1;
	int Y1;
	int X2;
	int Y2;
	int X3;
	int Y3;

	/**
	 * Control points start at the x midpoint, level with each end point: X1 = X2 = (100 + 400) / 2
	 * = 250, Y1 = 100, Y2 = 150.
	 */
	void init() {
		X0 = 100;
		Y0 = 100;
		X3 = 400;
		Y3 = 150;
		X1 = (X0 + X3) / 2;
		Y1 = Y0;
		X2 = X1;
		Y2 = Y3;
	}

	void open() {
		init();
		display = new Display();
		shell = new Shell(display);
		gc = new GC(shell);
		shell.addListener(SWT.Paint, new Listener() {

			@Override
			public void handleEvent(Event event) {
				draw(gc);
			}
		});
		shell.addListener(SWT.MouseDown, new Listener() {

			@Override
			public void handleEvent(Event event) {
				int x = event.x;
				int y = event.y;
				click(x, y);
			}
		});
		shell.addListener(SWT.MouseMove, new Listener() {

			@Override
			public void handleEvent(Event event) {
				int x = event.x;
				int y = event.y;
				// clickx stays -1 until a click lands on the curve, so a drag that never touched
				// the curve does nothing.
				if (event.stateMask > 0 && clickx > 0) {
					move(x, y);
				}
			}
		});
		shell.addListener(SWT.MouseDoubleClick, new Listener() {

			@Override
			public void handleEvent(Event event) {
				init();
				draw(gc);
			}
		});

		shell.setSize(500, 500);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}

	void draw(GC gc, float[] polyline) {
		X0 = (int) polyline[0];
	}

	void draw(GC gc) {
		// Fills the area with the background colour to clear the previous curve; 10000 covers the
		// 500 by 500 shell.
		gc.fillRectangle(0, 0, 10000, 10000);
		drawBezier(gc, X0, Y0, X1, Y1, X2, Y2, X3, Y3);
		gc.drawRectangle(X1, Y1, 2, 2);
		gc.drawRectangle(X2, Y2, 2, 2);
	}

	void click(int x, int y) {
		// With k = 0.02 a click counts if it is within a Manhattan distance of 10 of a sampled
		// curve point.
		double t0 = detectBezier(0.02, x, y, X0, Y0, X1, Y1, X2, Y2, X3, Y3);
		tt = t0;
		// A result of 0 or -1 keeps the old snapshot, but tt is still updated.
		if (t0 > 0) {
			clickx = x;
			clicky = y;
			clickx1 = X1;
			clickx2 = X2;
			clicky1 = Y1;
			clicky2 = Y2;
		}
	}

	void move(int x, int y) {
		// Near either end c1 or c2 tends to zero, and dividing by it would make the offsets blow
		// up.
		if (tt <= 0.02 || 1.0 - tt <= 0.02)
			return;
		// These are the Bernstein weights of P1 and P2 at tt; at tt = 0.5 both are 0.375, so a
		// curve shift dx needs dx / 0.375 of control movement.
		double c1 = 3 * (1 - tt) * (1 - tt) * tt;
		double c2 = 3 * (1 - tt) * tt * tt;
		double dx = x - clickx;
		double dy = y - clicky;
		int minx1 = X0 - Variation_MAX, maxx2 = X3 + Variation_MAX;
		int miny1 = Y0 - Variation_MAX, maxy2 = Y3 + Variation_MAX;
		double pcx, dx1, dx2;
		// pcx splits the shift between the control points by pointer position, capped at PC_MAX;
		// with X0 = 100, X3 = 400 and x = 160, pcx = 240 / 300 = 0.8 goes to P1 and 0.2 to P2.
		if (Math.abs(x - X0) < Math.abs(X3 - x)) {
			pcx = Math.abs(X3 - x) / (double) Math.abs(X3 - X0);
			pcx = Math.min(pcx, PC_MAX);
			dx1 = dx / c1 * pcx;
			// If P1 would pass Variation_MAX beyond X0, the last accepted offset is reused.
			if (clickx1 + dx1 < minx1)
				dx1 = lastdx1;
			else
				lastdx1 = dx1;
			dx2 = dx / c2 * (1.0 - pcx);
		} else {
			pcx = Math.abs(x - X0) / (double) Math.abs(X3 - X0);
			pcx = Math.min(pcx, PC_MAX);
			dx2 = dx / c2 * pcx;
			if (clickx2 + dx2 > maxx2)
				dx2 = lastdx2;
			else
				lastdx2 = dx2;
			dx1 = dx / c1 * (1.0 - pcx);
		}
		double pcy, dy1, dy2;
		if (Math.abs(y - Y0) < Math.abs(Y3 - y)) {
			pcy = Math.abs(Y3 - Math.max(y, Y0)) / (double) Math.abs(Y3 - Y0);
			pcy = Math.min(pcy, PC_MAX);
			dy1 = dy / c1 * pcy;
			if (clicky1 + dy1 < miny1)
				dy1 = lastdy1;
			else
				lastdy1 = dy1;
			dy2 = dy / c2 * (1.0 - pcy);
		} else {
			pcy = Math.abs(Math.min(y, Y3) - Y0) / (double) Math.abs(Y3 - Y0);
			pcy = Math.min(pcy, PC_MAX);
			dy2 = dy / c2 * pcy;
			if (clicky2 + dy2 > maxy2)
				dy2 = lastdy2;
			else
				lastdy2 = dy2;
			dy1 = dy / c1 * (1.0 - pcy);
		}

		// Offsets apply to the press-time snapshot, so each drag event starts from the press and
		// does not build on the last event.
		int x1 = clickx1 + (int) dx1;
		int x2 = clickx2 + (int) dx2;
		int y1 = clicky1 + (int) dy1;
		int y2 = clicky2 + (int) dy2;
		System.out.printf("t=%f pcx=%f pcy=%f dx1=%f dx2=%f x1=%d x2=%d dy1=%f dy2=%f y1=%d y2=%d\n", tt, pcx, pcy,
				dx1, dx2, x1, x2, dy1, dy2, y1, y2);

		X1 = x1;
		X2 = x2;
		Y1 = y1;
		Y2 = y2;

		draw(gc);
	}

	/** 以点p0为起点、p3为终点、p1和p2为控制点画贝塞尔曲线 */
	public void drawBezier(GC gc, float[] polyline) {
		drawBezier(gc, (int) polyline[0], (int) polyline[1], (int) polyline[2], (int) polyline[3], (int) polyline[4],
				(int) polyline[5], (int) polyline[6], (int) polyline[7]);
	}

	/** 以点(p0x, p0y)为起点、p3为终点、p1和p2为控制点画贝塞尔曲线 */
	private void drawBezier(GC gc, int p0x, int p0y, int p1x, int p1y, int p2x, int p2y, int p3x, int p3y) {
		double k = 0.02;

		double x1 = p0x, y1 = p0y;
		// Joins successive samples with straight lines, 50 steps of 0.02; the bound 1.0 + k keeps
		// rounding in the summed steps from dropping the sample near t = 1.
		for (double t = k; t <= 1.0 + k; t += k) {
			double x2 = p0x * Math.pow((1 - t), 3) + 3 * p1x * t * Math.pow((1 - t), 2)
					+ 3 * p2x * (1 - t) * Math.pow(t, 2) + p3x * Math.pow(t, 3);
			double y2 = p0y * Math.pow((1 - t), 3) + 3 * p1y * t * Math.pow((1 - t), 2)
					+ 3 * p2y * (1 - t) * Math.pow(t, 2) + p3y * Math.pow(t, 3);
			gc.drawLine((int) x1, (int) y1, (int) x2, (int) y2);
			x1 = x2;
			y1 = y2;
		}
	}

	/** 若点(x, y)靠近贝塞尔曲线则返回0至1之间的值t表示该点在曲线上的位置t，否则返回-1 */
	double detectBezier(double k, int x, int y, int p0x, int p0y, int p1x, int p1y, int p2x, int p2y, int p3x, int p3y) {

		double x1 = p0x, y1 = p0y;
		// Each pass tests the point sampled one step earlier, starting at P0, so the returned t is
		// one step ahead of the matching point.
		for (double t = 0; t <= 1.0; t += k) {
			double d = Math.abs(x - x1) + Math.abs(y - y1);
			if (d <= 500.0 * k) {
				System.out.printf("%f %d %d %d %d\n", d, x, y, (int) x1, (int) y1);
				return t;
			}
			double x2 = p0x * Math.pow((1 - t), 3) + 3 * p1x * t * Math.pow((1 - t), 2)
					+ 3 * p2x * (1 - t) * Math.pow(t, 2) + p3x * Math.pow(t, 3);
			double y2 = p0y * Math.pow((1 - t), 3) + 3 * p1y * t * Math.pow((1 - t), 2)
					+ 3 * p2y * (1 - t) * Math.pow(t, 2) + p3y * Math.pow(t, 3);
			x1 = x2;
			y1 = y2;
		}

		return -1;
	}

}
