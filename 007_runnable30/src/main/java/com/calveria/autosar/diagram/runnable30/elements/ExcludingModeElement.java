/*
 * Marks one mode declaration inside a parent RTE event element, either as its name text or as a
 * 4x4 magenta square centred on points, as the parent's isExclusingMode_Text flag selects. The
 * bounds follow the same choice, and nothing is drawn while the parent is hidden. The element has
 * no stored diagram counterpart: createEmptySElement and getModelDescription return null and the
 * refresh and update methods do nothing.
 */
package com.calveria.autosar.diagram.runnable30.elements;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.swcomponent.modedeclaration.ModeDeclaration;

import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.runnable30.utils.ConfigSetting30;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;

public class ExcludingModeElement extends ABElement<SElement> implements Element {

	protected ModeDeclaration model;
	
	protected Identifiable model2;
	
	/**
	 * Anchor point; only the first x,y pair is read.
	 */
	private float [] points;
	
	/**
	 * Supplies visibility, display mode and the rectangle whose width limits the text.
	 */
	protected RTEEventElement parentEle = null;
	
	private RGB fillColor = null;
	
	@Override
	public ModeDeclaration getModel() {
		return model;
	}
	
	@Override
	public void setModel(Object obj) {
		if (obj instanceof ModeDeclaration) {
			model = (ModeDeclaration) obj;
		}
	}	

	@Override
	public Identifiable getModel2() {
		return model2;
	}
	
	public ExcludingModeElement(ModeDeclaration model, Identifiable model2, RTEEventElement element) {
		this.model = model;
		this.model2 = model2;
		
		this.parentEle = element;
		
		fillColor = new RGB(255,0,255);
	}
	
	@Override
	public float[] getPoints() {
		return points;
	}

	public void setPoints(float[] points) {
		this.points = points;
	}
	
	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		Geometry.copyPoints(computeBoundRectangle(context.getDiagram()), boundingRectangle);
	}
	
	/**
	 * Text mode: a strip as wide as the parent and 8 units tall centred on the anchor's y. Square
	 * mode: 2 units around the anchor, so anchor (10,20) gives 8,18,12,22.
	 */
	protected float [] computeBoundRectangle(Diagram diagram)
	{
		float [] boundRect = new float[4];
		
		float [] constraintRect = parentEle.getPoints();
		
		boolean displayText = parentEle.isExclusingMode_Text();
		if (displayText == true) {
			boundRect[0] = constraintRect[0];
			boundRect[1] = points[1] - 4;
			boundRect[2] = constraintRect[2];
			boundRect[3] = points[1] + 4;
		}
		else {
			boundRect[0] = points[0] - 2;
			boundRect[1] = points[1] - 2;
			boundRect[2] = points[0] + 2;
			boundRect[3] = points[1] + 2;
		}
		return boundRect;
	}

	
	public void display(GC gc, DisplayingContext context) {
		// Only the parent's visibility is checked, not this element's own.
		if (parentEle.isVisible()) {
			boolean displayText = parentEle.isExclusingMode_Text();
			
			if (displayText == true) {
				Font font = gc.getFont();
				
				gc.setFont(context.getResources().getFont(ConfigSetting30.MODE_FONT));
					
				gc.setForeground(context.getResources().getColor(new RGB(128, 0, 0))); 	// maroon (128, 0, 0)
				String name = model.getShortName();
				// A null or blank short name is shown as <null>.
				if (name == null || name.trim().equals(""))
				{
					name = "<null>";
				}
					
				float bound_width = parentEle.getPoints()[2] - parentEle.getPoints()[0]; 				
				// A parent 100 units wide leaves 96 for the text.
				float max_width = bound_width - 4; // margin of 2 on each side
					
				// The name is passed with the width limit to Utils.getDisplayText before drawing
				// at the anchor.
				name = Utils.getDisplayText(gc, name, max_width);
				DrawingKit.drawStringAligned(gc, name, points[0], points[1], SWT.NULL);
					
				gc.setFont(font);
			}
			else {
				Color newColor = context.getResources().getColor(fillColor);
				gc.setForeground(newColor);
				gc.setBackground(newColor);
				// Same 4x4 area as the square-mode bounds.
				gc.fillRectangle((int) (points[0] - 2), (int) (points[1] - 2), 4, 4);
			}	
		}
	}
	
	// constraintRectangle -- The maximum possible bound of subElement
	protected float [] constraintRectangle(Diagram diagram)
	{
		if( parentEle != null)
			return parentEle.getPoints();
		
		return null;
	}
	
	@Override
	public List<Action> getActions(EditingContext context) {
		List<Action> actions = super.getActions(context);
		
		return actions;
	}
	
	@Override
	public SElement createEmptySElement() {
		return null;
	}
	
	// This method must provide information to find this element in the model tree
	public List<String> getModelDescription() {
		return null;
	}
	
	public void refreshDisplay(SElement element) {
	}

	public void updateAdminData(SElement element) {
	}
}
