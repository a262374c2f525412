/* Stand-in for the maker's SWT diagram library (com.calveria.swt): the line drawn while a connection is dragged from
 * sourcePoint to the mouse. */
package com.calveria.swt.diagrams.displayable;

import org.eclipse.swt.graphics.Color;

import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.GC;

public class FeedbackLine implements Displayable {
	public float[] sourcePoint = new float[2], targetPoint = new float[2];
	public Color color;
	public int[] lineDash;

	/** Follows the mouse: step 1 shows the line, 0 moves its end, -1 removes it. */
	public void manageMoveOfTargetPoint(float[] point, int step, EditingContext context) {
		context.invalidate(this);
		Geometry.copyPoints(point, targetPoint);
		if (step == -1) {
			context.getFeedbackObjects().remove(this);
		} else if (!context.getFeedbackObjects().contains(this)) {
			context.getFeedbackObjects().add(this);
		}
		context.invalidate(this);
	}

	public void display(GC gc, DisplayingContext context) {
		float[] line = { sourcePoint[0], sourcePoint[1], targetPoint[0], targetPoint[1] };
		Transformation.transform(context.getTransformationMatrix(), line);
		gc.setForeground(color != null ? color : context.getResources().drawColor);
		gc.setLineDash(lineDash);
		gc.drawLine(Math.round(line[0]), Math.round(line[1]), Math.round(line[2]), Math.round(line[3]));
		gc.setLineDash(null);
	}

	public void getBounds(float[] r, DisplayingContext context) {
		Geometry.computeBoundingRectangle(new float[] { sourcePoint[0], sourcePoint[1], targetPoint[0], targetPoint[1] }, r);
		Geometry.expandRectangle(r, 2, 2);
	}
}
