/*
 * Draws the label beside an access point. getText builds an RTE API name from the access point's
 * model: a prefix chosen by the model's type and, for receive and send points, by the queued flag,
 * then the port short name, "_" and the data or operation short name. getBoundRect measures that
 * text in the access point's font and places a box beside the access point, and display draws the
 * text clipped to that box. The label keeps no model or persisted element of its own: getPoints
 * hands back the access point's points, and createEmptySElement and getModelDescription return
 * null.
 */
package com.calveria.autosar.diagram.runnable30.elements;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.swcomponent.swcinternalbehavior.dataelements.DataReadAccess;
import autosar3x.swcomponent.swcinternalbehavior.dataelements.DataReceivePoint;
import autosar3x.swcomponent.swcinternalbehavior.dataelements.DataSendPoint;
import autosar3x.swcomponent.swcinternalbehavior.dataelements.DataWriteAccess;
import autosar3x.swcomponent.swcinternalbehavior.servercall.ServerCallPoint;
import autosar3x.swcomponent.swcinternalbehavior.servercall.instanceref.ServerCallPointOperation;

import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.util.ABTextDrawingKit;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.graphics.GC;

import java.util.List;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class TextElement extends ABElement<SElement> implements Element {
	/**
	 * The access point this label belongs to. getBoundRect, display and getPoints dereference it
	 * directly; only getText tolerates null here.
	 */
	private AccessPointElement apEl = null;
	/**
	 * Set only by getDisplayText: true when the last string it was given had to be shortened.
	 */
	private boolean truncatedText = false;
	/**
	 * Default constructor
	 * 
	 * @param apEl element this access point text is attached to
	 */
	
	public TextElement(AccessPointElement apEl) {
		this.apEl = apEl;
	}
	
	@Override
	public List<Action> getActions(EditingContext context) {
		List<Action> actions = super.getActions(context);
		return actions;
	}
	
	/**
	 * @see com.calveria.swt.diagrams.Element#getModel()
	 */
	public Object getModel() {
		return "Text element";
	}

	public void setModel( Object obj ) {
	}
	
	public AccessPointElement getAccessPoint() {
		return apEl;
	}
	
	/**
	 * Returns left, top, right, bottom. Direction 4 puts the box on the right, from x+12 to
	 * x+points[2]+12; any other direction mirrors it to the left, from x-points[2]-12 to x-12.
	 * Vertically it is centred on the access point's y.
	 */
	private float[] getBoundRect(DisplayingContext context) {

		int direction = apEl.getDirection();
		GC gc = context.getServiceGc();
		// The service GC is shared, so the previous font is put back once the text is measured.
		Font oldFont = gc.getFont();
		if (apEl.getProperties().getFontData() != null) {
			gc.setFont(context.getResources().getFont(apEl.getProperties().getFontData()));
		}
		Point textSize = gc.textExtent(getText());
		gc.setFont(oldFont);

		// The extra 1 keeps the box from being shorter than the text. Example: text 15 high gives
		// 15/2+1 = 8, so the box spans y-8 to y+8.
		int halfTextHeight = ((textSize.y / 2) + 1);
		if (direction == 4) {
			return new float[] {apEl.getPoints()[0] + 12, apEl.getPoints()[1] - halfTextHeight, apEl.getPoints()[0] + apEl.getPoints()[2] + 12, apEl.getPoints()[1] + halfTextHeight};
		}
		return new float[] {apEl.getPoints()[0] - apEl.getPoints()[2] - 12, apEl.getPoints()[1] - halfTextHeight, apEl.getPoints()[0] - 12, apEl.getPoints()[1] + halfTextHeight};
	}
	
	/**
	 * @see com.calveria.swt.diagrams.Element#toolTipRequest(float[], EditingContext)
	 */
	public boolean toolTipRequest( float[] point, EditingContext context ) {
		return false;
	}

	public void display( GC gc, DisplayingContext context ) {
		// Don't display the text when the access point label is hidden
		if (apEl.getTextVisible()) {
			int direction = apEl.getDirection();
			float[] boundRect = getBoundRect(context);	// LLLL,TTTT,RRRR,BBBB
			String textToDisplay = getText();
			// Text starts 2 inside the box's left edge; for direction 0 the anchor moves to 2
			// inside the right edge.
			float x = boundRect[0] + 2;
			
			if (direction == 0) {
				x = boundRect[2] - 2;
			}
			// The clip is 2 taller than the bound rectangle, so the bottom of the text is not cut.
			Rectangle clipping = new Rectangle((int) boundRect[0], (int) boundRect[1], (int) (boundRect[2] - boundRect[0]), (int) (boundRect[3] - boundRect[1] + 2));
			
			String[] texts = new String[] {textToDisplay};
		
			ABTextDrawingKit.drawText(gc, texts, (int)x, (int) apEl.getPoints()[1], clipping, context.getResources(), apEl.getProperties(), direction, -1, true);
		}
	}
	
	/**
	 * @see com.calveria.swt.diagrams.Element#getBounds(float[], DisplayingContext)
	 */
	public void getBounds( float[] boundingRectangle, DisplayingContext context ) {
		Geometry.copyPoints(getBoundRect(context), boundingRectangle);
	}
	
	@Override
	public SElement createEmptySElement() {
		return null;
	}
	
	public List<String> getModelDescription() {
		return null;
	}

	public float[] getPoints() {
		return apEl.getPoints();
	}
	
	public void setPoints( float[] point ) {
	}
	
	public void refreshDisplay( SElement element ) {
		
	}
	
	public void updateAdminData( SElement element ) {
		
	}

	// Builds the RTE API name of the access point (prefix + port + "_" + data/operation)
	public String getText(){
		String rtePrefix   = "";
		String portName    = "";
		String dataName    = "";
		boolean correct    = true;
		// A missing access point or model gives "<null>" instead of a name.
		if ((apEl != null) && (apEl.getModel() != null)) {
		    Identifiable model = (Identifiable) apEl.getModel ();
		    if(model instanceof DataReceivePoint) {
				DataReceivePoint drp = (DataReceivePoint) model;
				// Each model branch checks the whole reference chain before reading names; any
				// null link sets correct to false, and the result becomes "<null>".
				if (drp.getDataElement() == null ||
						drp.getDataElement().getDataElementPrototype() == null ||
						drp.getDataElement().getRPortPrototype() == null) {
					correct = false;
				}
				if(correct) {
					// getIsQueued may return null; null counts as not queued, so the prefix falls
					// back to Rte_Read_. Example: queued data "Speed" on port "In" gives
					// "Rte_Receive_In_Speed".
					if(drp.getDataElement().getDataElementPrototype().getIsQueued() != null
					&& drp.getDataElement().getDataElementPrototype().getIsQueued()) {
						rtePrefix   = "Rte_Receive_";					                		
					} else {
						rtePrefix   = "Rte_Read_";
					}
					portName    = drp.getDataElement().getRPortPrototype().getShortName();
					dataName    = drp.getDataElement().getDataElementPrototype().getShortName();
				}
		    } 
			if(model instanceof DataReadAccess) {
				DataReadAccess dra = (DataReadAccess) model;
				
				if (dra.getDataElement() == null ||
						dra.getDataElement().getDataElementPrototype() == null ||
						dra.getDataElement().getRPortPrototype() == null) {
					correct = false;
				}
				if(correct) {
					rtePrefix   = "Rte_IRead_";
					portName    = dra.getDataElement().getRPortPrototype().getShortName();
					dataName    = dra.getDataElement().getDataElementPrototype().getShortName();
				}
		    }
			if(model instanceof DataWriteAccess) {
				DataWriteAccess dwa = (DataWriteAccess) model;  
				if (dwa.getDataElement() == null ||
						dwa.getDataElement().getDataElementPrototype() == null ||
						dwa.getDataElement().getPPortPrototype() == null) {
					correct = false;
				}
				if(correct) {
					rtePrefix   = "Rte_IWrite_";
					portName    = dwa.getDataElement().getPPortPrototype().getShortName();
					dataName    = dwa.getDataElement().getDataElementPrototype().getShortName();
				}
		    }
			if(model instanceof DataSendPoint) {
				DataSendPoint dsp = (DataSendPoint) model;  
				if (dsp.getDataElement() == null ||
						dsp.getDataElement().getDataElementPrototype() == null ||
						dsp.getDataElement().getPPortPrototype() == null) {
					correct = false;
				}
				if(correct) {
					if(dsp.getDataElement().getDataElementPrototype().getIsQueued() != null
					&& dsp.getDataElement().getDataElementPrototype().getIsQueued()) {
						rtePrefix   = "Rte_Send_";					                		
					} else {					
						rtePrefix   = "Rte_Write_";
					}
					portName    = dsp.getDataElement().getPPortPrototype().getShortName();
					dataName    = dsp.getDataElement().getDataElementPrototype().getShortName();
				}
		    }
			if(model instanceof ServerCallPoint) {
				ServerCallPoint scp = (ServerCallPoint) model;
				// Only the first referenced operation names the call; an empty or null list makes
				// the label "<null>".
				if (scp.getOperations() == null ||
						scp.getOperations().size() == 0 ||
						((ServerCallPointOperation) scp.getOperations().get(0)).getRPortPrototype() == null ||
						((ServerCallPointOperation) scp.getOperations().get(0)).getOperationPrototype() == null) {
					correct = false;
				}
				if(correct) {
					rtePrefix   = "Rte_Call_";
					ServerCallPointOperation scpo = (ServerCallPointOperation) scp.getOperations().get(0);
					portName    = scpo.getRPortPrototype().getShortName();
					dataName    = scpo.getOperationPrototype().getShortName();
				}
		    }
			
			// An empty prefix with correct still true means the model matched none of the five
			// types, so its own short name is shown.
			if(rtePrefix.equals("") && correct){
				return model.getShortName();
			} else {
				if (correct)
					return rtePrefix + portName + "_" + dataName;
				else
					return "<null>";
			}
		}
		else
			return "<null>";
	}
	
	public boolean isTruncatedText() {
		return truncatedText;
	}

	/**
	 * Returns the text unchanged if it is narrower than max_width. Otherwise it drops the last two
	 * characters and appends "..", then drops one more character at a time until the result fits
	 * or no characters remain. Example: "Rte_Call_P_Op" (13 chars) is first tried as its first 11
	 * chars + "..".
	 */
	protected String getDisplayText(GC gc, String text, float max_width) {

		String textToDisplay;
		int text_width = gc.textExtent(text).x;

		truncatedText = false;
		if (text_width < max_width)
			return text;

		truncatedText = true;

		// Set the length of the string without its two last characters
		int endIndex = text.length() - 2;

		// Replace the two last characters with ".."
		textToDisplay = text.substring(0, endIndex) + "..";
		text_width = gc.textExtent(textToDisplay).x;

		// Shorten the text until it fits in the available width
		while (text_width > max_width && endIndex > 0) {
			endIndex--;
			textToDisplay = text.substring(0, endIndex) + "..";
			text_width = gc.textExtent(textToDisplay).x;
		}

		// When even one character with ".." is too wide, only ".." is shown.
		if (endIndex == 0)
			return "..";
		else
			return textToDisplay;
	}

	public boolean canBeCopied() {
		return false;
	}
}
