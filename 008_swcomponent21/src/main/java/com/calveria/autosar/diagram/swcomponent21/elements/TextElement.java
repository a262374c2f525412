/*
 * Draws a text label, either at fixed points or attached to a master diagram element, and works
 * out where an attached label sits. For attached labels, getDirection picks a side from the
 * master's position in the constraint rectangle. The side values are 0 left, 2 above, 4 right and
 * 6 below, as getBoundRect lays them out in screen coordinates. getBoundRect turns that side into
 * a rectangle clamped into the constraint rectangle, and display, hit testing, bounds and
 * selection feedback all read it. Dragging the handle rewrites the width held in the master's
 * points, and preview mode overrides both the side and the constraint rectangle.
 */
package com.calveria.autosar.diagram.swcomponent21.elements;

import autosar21.swcomponent.internalbehavior.RunnableEntity;

import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.ABElementProperties;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.util.ABTextDrawingKit;
import com.calveria.autosar.diagram.emf.diagram.util.PropertiesDialog;
import com.calveria.autosar.diagram.swcomponent21.utils.ConfigSetting21;
import com.calveria.autosar.diagram.swcomponent21.utils.ContainerElement;
import com.calveria.autosar.diagram.swcomponent21.utils.TextFeedback;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.diagrams.displayable.SimpleHandle;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;

import java.util.List;

import org.artop.ecl.emf.explorer.BasicExplorerLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

public class TextElement extends ABElement<SElement> implements Element{

	/**
	 * Element whose points anchor and size this label; the static constructor leaves it null.
	 */
	private ABElement<SElement> master = null;
	private String text = "";
	private boolean visible = true;
	private ContainerElement containerElement = null;
	/**
	 * Gap between the master's anchor point and the label, applied on the side the label is
	 * placed.
	 */
	private float masterIconIndent = 0;
	/**
	 * Set only by the (text, points) constructor. Static labels ignore setPoints and are not
	 * hit-tested, bounded or given feedback; they draw at points.
	 */
	private boolean isStatic = false;
	private float []points = null;
	private boolean isPreviewing = false;
	private int directionInPreview;
	/**
	 * Text height measured in display; getBoundRect uses it as a lower limit on the label height.
	 */
	private int textH = 0;
	
	public int getDirectionInPreview() {
		return directionInPreview;
	}
	public void setDirectionInPreview(int directionInPreview) {
		this.directionInPreview = directionInPreview;
	}
	public boolean isPreviewing() {
		return isPreviewing;
	}
	public void setPreviewing(boolean isPreviewing) {
		this.isPreviewing = isPreviewing;
	}
	@Override
	public void setPoints(float[] points) {
		// Static labels keep the points given at construction.
		if(isStatic)
			return;
		this.points = points;
	}
	public TextElement(String text, float []points) {
		this.text = text;
		this.points = points;
		this.isStatic = true;
	}
	@Override
	public boolean isVisible() {
		// Visible only when the own flag, the master and the container are all visible; a null
		// master or container is skipped.
		boolean result = visible;
		if (null != master)
			result &= master.isVisible();
		if (null != containerElement)
			result &= containerElement.isVisible();
		return result;
	}
	@Override
	public void setVisible (boolean isVisible) {
		visible = isVisible;
	}
	public TextElement(ABElement<SElement> master, String text, ContainerElement constraintBoxElement, float masterIconIndent) {
		this.master = master;
		this.text = text;
		this.containerElement = constraintBoxElement;
		this.masterIconIndent = masterIconIndent;
	}
	
	@Override
	public List<Action> getActions(EditingContext context) {
		List<Action> actions = super.getActions(context);
		return actions;
	}
	
	@Override
	public Object getModel() {
		return "Text element";
	}
	
	public ABElement<SElement> getMaster(){
		return master;
	}

	/**
	 * Puts the handle on the edge that move resizes from: the left edge for direction 0, the right
	 * edge for 2, 4 and 6. Any other direction adds no handle but still adds the outline feedback.
	 */
	public void getSelectionFeedback(List<Displayable> result, EditingContext context) {
		if(isStatic)
			return;
		if (!isVisible())
			return;
		int dir = getDirection();
		float []boundRect = getBoundRect();
		switch(dir) {
		case 0:
			result.add(new SimpleHandle(this, 100, 4, boundRect[0], (boundRect[1] + boundRect[3])/2));
			break;
		case 2 :
			result.add(new SimpleHandle(this, 100, 0, boundRect[2], (boundRect[1] + boundRect[3])/2));
			break;
		case 4 :
			result.add(new SimpleHandle(this, 100, 0, boundRect[2], (boundRect[1] + boundRect[3])/2));
			break;
		case 6 :
			result.add(new SimpleHandle(this, 100, 0, boundRect[2], (boundRect[1] + boundRect[3])/2));
			break;
		default : break;
		}
		result.add(new TextFeedback(boundRect));
	}

	/**
	 * Calls getConstraintRectangle, which calls this method back only in preview mode, where this
	 * method returns before that call, so the two never loop.
	 */
	private int getDirection() {
		if(isPreviewing)
			return directionInPreview;
		if(isStatic)
			return 4;
		boolean isInside = true;
		float []constraintRectangle = getConstraintRectangle();
		// A master coordinate lying exactly on a constraint edge lets Geometry choose the side.
		// Otherwise the label faces the farther vertical edge: with constraint x from 0 to 300 and
		// master x 100, 100 < 200 gives 4, the right side.
		if(master.getPoints()[0] == constraintRectangle[0] || 
				master.getPoints()[0] == constraintRectangle[2] ||
				master.getPoints()[1] == constraintRectangle[1] ||
				master.getPoints()[1] == constraintRectangle[3])
			isInside = false;
		if(isInside) {
			if(Math.abs(master.getPoints()[0] - constraintRectangle[0]) < 
					Math.abs(master.getPoints()[0] - constraintRectangle[2]))
				return 4;
			else
				return 0;
		}
		else
			return Geometry.positionOfPointRelativeToRectangle(master.getPoints(), constraintRectangle);
	}
	protected float [] getBoundRect(){
		if(isStatic)
			return points;
		int direction = getDirection();
		float []constraintRectangle = getConstraintRectangle();
		// Height is the master's points[3], or 16 when the master has no model, raised to the
		// measured text height.
		float minHeight = (master.getModel() != null) ? master.getPoints()[3] : 16.0F;
		if(minHeight < textH)
			minHeight = textH;
		// The master's points[2] serves as the label width; move writes the same slot.
		float width = master.getPoints()[2];		
		
		float []bound = new float[4];
		// Example for direction 4: master at (100, 50), width 60, indent 8, height 16 gives [108,
		// 42, 168, 58].
		switch(direction) {
		case 0:
			bound[0] = master.getPoints()[0] - width - masterIconIndent;
			bound[2] = bound[0] + width;
			bound[1] = master.getPoints()[1] - minHeight/2;
			bound[3] = master.getPoints()[1] + minHeight/2;
			break;
		case 2 :
			bound[0] = master.getPoints()[0];
			bound[1] = master.getPoints()[1] - minHeight - masterIconIndent;
			bound[2] = bound[0] + width;
			bound[3] = bound[1] + minHeight;
			break;
		case 4 :
			bound[0] = master.getPoints()[0] + masterIconIndent;
			bound[1] = master.getPoints()[1] - minHeight/2;
			bound[2] = bound[0] + width;
			bound[3] = master.getPoints()[1] + minHeight/2;
			break;
		case 6 :
			bound[0] = master.getPoints()[0];
			bound[1] = master.getPoints()[1] + masterIconIndent;
			bound[2] = bound[0] + width;
			bound[3] = bound[1] + minHeight;
			break;
		default : break;
		}
		//keep the bound inside the constraint rectangle
		if(bound[1] < constraintRectangle[1]) {
			float delta = constraintRectangle[1] - bound[1];
			bound[1] += delta;
			bound[3] += delta;
		}
		if(bound[3] > constraintRectangle[3]) {
			float delta = bound[3] - constraintRectangle[3];
			bound[1] -= delta;
			bound[3] -= delta;
		}
		// A negative width would leave the edges reversed, so they are swapped before the
		// horizontal clamping.
		if(bound[0] > bound[2]) {
			float tmp = bound[0];
			bound[0] = bound[2];
			bound[2] = tmp;
		}
		// The left edge is pinned to the constraint's left edge, and the width is kept unless it
		// would pass the right edge. The indent is then taken off the side facing the master.
		if(bound[0] < constraintRectangle[0]) {
			float delta = bound[2] - bound[0];
			bound[0] = constraintRectangle[0];
			if(constraintRectangle[0] + delta < constraintRectangle[2])
				bound[2] = constraintRectangle[0] + delta;
			else
				bound[2] = constraintRectangle[2];
			if(direction == 0)
				bound[2] -= masterIconIndent;
			else if(direction == 4)
				bound[0] += masterIconIndent;
		}
		// Right overflow is cut, not shifted: in the example above, with constraint right edge
		// 150, 168 becomes 146 and the label narrows.
		if(bound[2] > constraintRectangle[2])
			bound[2] = constraintRectangle[2] - 4;
		return bound;
	}
	
	public float[] getConstraintRectangle() {
		if(isStatic)
			return null;
		if(isPreviewing) {
			// Works on a copy so the shared PropertiesDialog.areaForPreview array stays unchanged;
			// the side facing the master is then cut at the master's x.
			float []areaForPreview = new float[PropertiesDialog.areaForPreview.length];
			Geometry.copyPoints(PropertiesDialog.areaForPreview, areaForPreview);
			if(getDirection() == 4)
				areaForPreview[0] = master.getPoints()[0];
			else if(getDirection() == 0)
				areaForPreview[2] = master.getPoints()[0];
			return areaForPreview;
		}
		return containerElement.getRectangle();
	}
	
	public boolean hitTesting(float[] detectionPoint,
			float[] detectionRectangle, EditingContext context) {
		if(!isVisible() || isStatic)
			return false;
		if(detectionPoint != null){
			return Geometry.rectangleContainsPoint(getBoundRect(), detectionPoint);
		}
		else {
			return Geometry.rectangleIntersectsRectangle(getBoundRect(), detectionRectangle);
		}
	}

	public void move(Handle handle, float[] newPoint, int step,
			EditingContext context) {
		if(isStatic)
			return;
		if (null != handle){
			// Snaps the handle point to the grid before it is used as the new edge.
			context.applyGrid(newPoint);
			// Invalidated both before and after the width change, so the old and the new bounds
			// are both passed.
			context.invalidate(this);

			int oldDirection = getDirection();
			float []points = master.getPoints();
			float []constraintRectangle = getConstraintRectangle();
			// Width runs from the master's x to the handle, mirrored for direction 0. It is
			// clamped to at least 10 and at most the constraint width minus 17: a 200-wide
			// constraint caps it at 183.
			float width_max = (constraintRectangle[2] - constraintRectangle[0]) - 12;
			//resize the text width from the handle position
			if(oldDirection == 0)
				points[2] = points[0] - newPoint[0];
			else 	
				points[2] = newPoint[0] - points[0];
			//clamp the width to the constraint rectangle
			if(points[2] < 10)
				points[2] = 10;
			if(points[2] > width_max - 5)
				points[2] = width_max - 5;	
			// The master is reported as touched because its points array now carries the new
			// width.
			context.getTouchedElements().add(master);
			context.invalidate(this);
		}
	}

	public boolean toolTipRequest(float[] point, EditingContext context) {
		return false;
	}

	public void display(GC gc, DisplayingContext context, ABElementProperties textProperties) {
		//Draw text
		if(isVisible() && !isStatic) {
			String textToDisplay = getText();
			if(textToDisplay != null) {
				gc.setFont(context.getResources().getFont(textProperties.getFontData()));
				// Stores the measured height before getBoundRect, so this same paint already uses
				// it.
				this.textH = gc.textExtent(textToDisplay).y;
				int direction = getDirection();
				float []boundRect = getBoundRect();
				float x = boundRect[0];
				// For direction 0 the text is anchored at the right edge, next to the master.
				if(direction == 0)
					x = boundRect[2];
				float y = (boundRect[1] + boundRect[3])/2;
				int textDirection = direction;
				// Labels above or below the master are drawn with the right-side alignment.
				if(direction == 2 || direction == 6)
					textDirection = 4;
				String []texts = new String[1];
				texts[0] = textToDisplay;
				ABTextDrawingKit.drawText(gc, texts, Math.round(x), Math.round(y), 
						new Rectangle((int)boundRect[0], (int)boundRect[1], (int)(boundRect[2] - boundRect[0]), (int)(boundRect[3] - boundRect[1])), 
							context.getResources(), textProperties, 
							textDirection, -1, true);
			}
		}
		if(isStatic) {
			// Font and colours are saved and put back so the static text's settings do not affect
			// later drawing on this GC.
			Font oldfont = gc.getFont();
			Color oldForeground = gc.getForeground();
			Color oldBackground = gc.getBackground();
					
			gc.setForeground(context.getResources().getSystemColor(2));
			gc.setBackground(context.getResources().getSystemColor(1));
			gc.setFont(context.getResources().getFont(ConfigSetting21.STATIC_TEXT_FONT));
			// getDirection returns 4 for static labels, so the alignment is the same each time.
			DrawingKit.drawStringAligned(gc, getText(), points[0], points[1], getDirection());
			
			gc.setFont(oldfont);
			gc.setForeground(oldForeground);
			gc.setBackground(oldBackground);
		}
	}

	@Override
	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		// Static labels leave boundingRectangle unchanged.
		if(isStatic)
			return;
		float []boundRect = getBoundRect();
		Geometry.copyPoints(boundRect, boundingRectangle);
	}

	@Override
	public SElement createEmptySElement() {
		return null;
	}

	public List<String> getModelDescription() {
		return null;
	}

	@Override
	public float[] getPoints() {
		// Non-static labels report the master's points, so the points field set by setPoints is
		// not returned here.
		if(isStatic)
			return points;
		return master.getPoints();
	}

	public void refreshDisplay(SElement self) {
	}

	public void updateAdminData(SElement self) {
	}
	
	public String getText() {
		// A SubElement master inside an InternalBehaviorElement shows the text with its child
		// count: text "X" with 3 children gives "X: 3", and null children count as 0.
		if(null != master && master instanceof SubElement) {
			ContainerElement parent = ((SubElement)master).getParent();
			if(null != parent && parent instanceof InternalBehaviorElement) {
				List<SubElement> children = ((SubElement)master).getChildren();
				return new StringBuilder(String.valueOf(text)).append(": ").append(children != null ? children.size() : 0).toString();
			}
		}
		// A RunnableEntity model shows its symbol in place of the stored text.
		if(null != master && null != master.getModel() && master.getModel() instanceof RunnableEntity)
			return ((RunnableEntity)master.getModel()).getSymbol();
		return text;
	}
	public Image getImage() {
		if(isStatic)
			return null;
		// Creates a new label provider on each call to look up the image for the master's model.
		return new BasicExplorerLabelProvider().getImage(master.getModel());
	}
}
