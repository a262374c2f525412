package com.calveria.autosar.diagram.runnable30.elements;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.swcomponent.components.PPortPrototype;
import autosar3x.swcomponent.components.PortPrototype;
import autosar3x.swcomponent.swcinternalbehavior.dataelements.DataReadAccess;
import autosar3x.swcomponent.swcinternalbehavior.dataelements.DataReceivePoint;
import autosar3x.swcomponent.swcinternalbehavior.dataelements.DataSendPoint;
import autosar3x.swcomponent.swcinternalbehavior.dataelements.DataWriteAccess;
import autosar3x.swcomponent.swcinternalbehavior.servercall.ServerCallPoint;
import autosar3x.swcomponent.swcinternalbehavior.servercall.instanceref.ServerCallPointOperation;
import autosar3x.swcomponent.portinterface.ArgumentPrototype;
import autosar3x.swcomponent.portinterface.DirectionKind;

import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.ConnectorHighlight;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.runnable30.editors.RunnableDiagram30;
import com.calveria.autosar.diagram.runnable30.utils.ConfigSetting30;
import com.calveria.autosar.diagram.runnable30.utils.ConnectorPointElement;
import com.calveria.autosar.diagram.runnable30.utils.TextFeedback;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.diagrams.displayable.SimpleHandle;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

/**
 * Generic element that models the elements which are represented on a port.
 * At an element is associated a port prototype, an identifiable (representing the element itself)
 * and a graphical representation (point coordinate).
 */
public class SubElement extends ABElement<SElement> implements Element,ConnectorPointElement {

	/** Model */
	protected Identifiable model;
	protected PortPrototype model2;
	/** Graphical item */
	private float[] point;
	/**
	 * This reflects only the most recent call to getDisplayText.
	 */
	private boolean truncatedText = false;
	/** Parent element */
	private PortPrototypeElement parentElement;
	
	/** Connected elements */
	private List<ConnectorElement> connectionsElements = new ArrayList<ConnectorElement>();
	
	/** Image */
	private Image image = null;
	
	/**
	 * Constructor.
	 * @param parentEle - parent element.
	 * @param model - element.
	 * @param portPrototype - port prototype.
	 */
	public SubElement(PortPrototypeElement parentEle, Identifiable model, PortPrototype portPrototype) {
		this.model = model;
		this.model2 = portPrototype;
		parentElement = parentEle;
	}

	/**
	 * Get the connection elements.
	 * @return the connection elements.
	 */
	public List<ConnectorElement> getConnectionElements() {
		return connectionsElements;
	}
	
	/**
	 * The point array holds [x, y, width]. Here x and y are the connection point on the parent's
	 * edge, and the width is the bar length.
	 */
	public float getWidth()
	{
		return point[2];
	}
	/**
	 * Return the parent element.
	 * @return the parent element.
	 */
	public PortPrototypeElement getParentElement()
	{
		return parentElement;
	}
	
	/**
	 * Return the model2 (port prototype) associated.
	 * @return the model2.
	 */
	public PortPrototype getModel2() {
		return model2;
	}
	
	/**
	 * Return the model (element) associated.
	 * @return the model.
	 */
	public Identifiable getModel() {
		return model;
	}
	
	/**
	 * Objects that are not Identifiable are ignored and leave the current model unchanged.
	 */
	public void setModel(Object obj) {
		if (obj instanceof Identifiable)
			model = (Identifiable)obj;
	}
	
	/** 
	 * Get the point. 
	 * @return the point.
	 */
	@Override
	public float[] getPoints() {
		return point;
	}
	
	/** 
	 * Compute the bounds into the given rectangle.
	 * @param boundingRectangle - rectangle receiving the bounds.
	 * @param context - display context.
	 */
	public void getBounds(float[] boundingRectangle,DisplayingContext context) {

		computeBoundRectangle(boundingRectangle);

		// The bar rectangle is grown by 2 in x and y for the reported bounds.
		Geometry.expandRectangle(boundingRectangle, 2 ,2);
	}
	
	public Image getImage() {
		return image;
	}

	/**
	 * Display the the object.
	 */
	/* (non-Javadoc)
	 * @see com.calveria.swt.diagrams.Element#display(com.calveria.swt.graphics.GC, com.calveria.swt.diagrams.DisplayingContext)
	 */
	public void display(GC gc, DisplayingContext context) {
		if (isVisible()) {			
			
			float[] constraintRectangle = constraintRectangle();
			
			int positionOfPointRelativeToPoint = Geometry.positionOfPointRelativeToRectangle(getPoints(), constraintRectangle);
			
			float[] boundRectangle;			
			
			boundRectangle = new float[4];
			computeBoundRectangle(boundRectangle);

			// The transparent icon is loaded on the first display and then reused.
			if (image == null) { 
				image = context.getResources().getImage("/icons/transparent.gif");
			}
			
			RGB textColor = ConfigSetting30.DEFAULT_IN_FG_COLOR;
			
			// Provide ports use the out colour; every other port keeps the in colour.
			if (model2 instanceof PPortPrototype)
			{
				textColor = ConfigSetting30.DEFAULT_OUT_FG_COLOR;
			}
				

			// Draw text
			gc.setForeground(context.getResources().getColor(textColor));
			gc.setFont(context.getResources().standardFont);
			
			// The bound rectangle is point[2] wide, so the text gets the width minus 4. With a
			// width of 100, the text may use 96.
			String textToDisplay = getDisplayText(gc, getText(), boundRectangle[2]-boundRectangle[0]-4); 
			
			float x = point[0] - 2 * Geometry.xDelta(positionOfPointRelativeToPoint);
			if (textToDisplay != null) {
				DrawingKit.drawStringAligned(gc, textToDisplay, x, point[1] , positionOfPointRelativeToPoint);
			}
		}
	}
	
	/**
	 * Get text to display.
	 * @return  the text (Rte_Read, Rte_Write, etc.) and the shutname of the dataElement
	 */
	protected String getText()
	{
		
		String rtePrefix = "";
		String portName = "";
		String dataName = "";
		
		// If a required reference of a recognised model type is missing, the label becomes
		// "<null>" instead of an RTE name.
		boolean correct = true;
		
		// DataReceivePoint
		if (model instanceof DataReceivePoint)
		{
			DataReceivePoint drp = (DataReceivePoint)model;
			
			if(drp.getDataElement() == null || drp.getDataElement().getDataElementPrototype() == null || drp.getDataElement().getRPortPrototype() == null)
			{
				correct = false;
			}
			
			if(correct)
			{
				// A null isQueued is treated as unqueued, which gives Rte_Read_ here.
				if (drp.getDataElement().getDataElementPrototype().getIsQueued() != null && drp.getDataElement().getDataElementPrototype().getIsQueued())
				{
					rtePrefix = "Rte_Receive_";
				}
				else
				{
					rtePrefix = "Rte_Read_";
				}
				
				portName = drp.getDataElement().getRPortPrototype().getShortName();
				dataName = drp.getDataElement().getDataElementPrototype().getShortName();
			}
		}
		
		// DataReadAccess
		if (model instanceof DataReadAccess)
		{
			DataReadAccess dra = (DataReadAccess)model;
			
			if(dra.getDataElement() == null || dra.getDataElement().getDataElementPrototype() == null || dra.getDataElement().getRPortPrototype() == null)
			{
				correct = false;
			}
			
			if(correct)
			{
				rtePrefix = "Rte_IRead_";
				portName = dra.getDataElement().getRPortPrototype().getShortName();
				dataName = dra.getDataElement().getDataElementPrototype().getShortName();
			}
		}
		
		// DataWriteAccess
		if (model instanceof DataWriteAccess)
		{
			DataWriteAccess dwa = (DataWriteAccess)model;
			
			if(dwa.getDataElement() == null || dwa.getDataElement().getDataElementPrototype() == null || dwa.getDataElement().getPPortPrototype() == null)
			{
				correct = false;
			}
			
			if(correct)
			{
				rtePrefix = "Rte_IWrite_";
				portName = dwa.getDataElement().getPPortPrototype().getShortName();
				dataName = dwa.getDataElement().getDataElementPrototype().getShortName();
			}
		}
		
		// DataSendPoint
		if (model instanceof DataSendPoint)
		{
			DataSendPoint dsp = (DataSendPoint)model;
			
			if(dsp.getDataElement() == null || dsp.getDataElement().getDataElementPrototype() == null || dsp.getDataElement().getPPortPrototype() == null)
			{
				correct = false;
			}
			
			if(correct)
			{
				// A null isQueued is treated as unqueued, which gives Rte_Write_ here.
				if (dsp.getDataElement().getDataElementPrototype().getIsQueued() != null && dsp.getDataElement().getDataElementPrototype().getIsQueued())
				{
					rtePrefix = "Rte_Send_";
				}
				else
				{
					rtePrefix = "Rte_Write_";
				}

				portName = dsp.getDataElement().getPPortPrototype().getShortName();
				dataName = dsp.getDataElement().getDataElementPrototype().getShortName();
			}
		}
		
		// ServerCallPoint
		if (model instanceof ServerCallPoint)
		{
			ServerCallPoint scp = (ServerCallPoint)model;
			
			// Only the first operation of the call point is used for the label.
			if(scp.getOperations()==null||scp.getOperations().size()==0||scp.getOperations().get(0).getRPortPrototype()==null||scp.getOperations().get(0).getOperationPrototype()==null)
			{
				correct = false;
			}
			
			if(correct)
			{
				rtePrefix = "Rte_Call_";
				ServerCallPointOperation scpo = scp.getOperations().get(0);
				portName = scpo.getRPortPrototype().getShortName();
				dataName = scpo.getOperationPrototype().getShortName();
			}
		}	

		// A model of none of the recognised types keeps an empty prefix and is labelled with its
		// own short name.
		if(rtePrefix.equals("")&&correct)
			return model.getShortName();
		if(correct)
		{
			// The label has the form prefix + port + "_" + data. A port "Speed" with data "Value"
			// read unqueued gives "Rte_Read_Speed_Value".
			return rtePrefix+portName+"_"+dataName;
		}
		else
			return "<null>";
	}
	
	/**
	 * Has been truncated ?
	 * @return true if has been truncated
	 */
	public boolean isTruncatedText()
	{
		return truncatedText;
	}
	
	/**
	 * Get draw text according to the max_width.
	 * @param gc - gc to draw with
	 * @param text - text to draw
	 * @param max_width - max width
	 * @return  the text according to the max width and the gc
	 */
	protected String getDisplayText(GC gc, String text, float max_width)
	{
		if (text == null)
			return null;
		
		int text_width = gc.textExtent(text).x;
		// The comparison is strict, so text exactly as wide as max_width still counts as too wide
		// and is truncated.
		if (text_width < max_width)
		{
			truncatedText = false;
			return text;
		}
		else
		{
			truncatedText = true;
		}
		
		// Trimming starts two characters short and drops one more each pass until the text plus
		// ".." fits. For an 18-character name, the first try is 16 characters plus "..". Text of
		// two characters or fewer reaches endIndex 0 at once and becomes "..".
		int endIndex = Math.max(0, text.length()-2);
		String textToDisplay = text.substring(0,endIndex) + "..";
		text_width = gc.textExtent(textToDisplay).x;
		
		while (text_width > max_width && endIndex > 0)
		{
			endIndex--;
			textToDisplay = text.substring(0, endIndex) + "..";
			text_width = gc.textExtent(textToDisplay).x;
		}
		if (endIndex == 0)
			return "..";
		
		return textToDisplay;
	}
	
	/**
	 * Return true if the position selected is inside the rectangle.
	 * @param detectionPoint - selected position
	 * @param detectionRectangle - detection rectangle
	 * @param context - edit context
	 * @return true if the position selected is inside the rectangle
	 */
	/* (non-Javadoc)
	 * @see com.calveria.swt.diagrams.Element#hitTesting(float[], float[], com.calveria.swt.diagrams.EditingContext)
	 */
	public boolean hitTesting(float[] detectionPoint, float[] detectionRectangle, EditingContext context)
	{
		if (isVisible()) {
			// A point hit is tested against the whole bar. A rectangle selection needs only the
			// connection point to lie inside the rectangle.
			if (detectionPoint != null)
				return Geometry.rectangleContainsPoint(getRectangle(), detectionPoint);
			else
				return Geometry.rectangleContainsPoint(detectionRectangle, getPoints());
		} 
		return false;
	}
		
	/**
	 * Add the polyline representing the elements to the list result.
	 * @param result - list to add the polyline
	 * @param context - edit context
	 */
	/* (non-Javadoc)
	 * @see com.calveria.swt.diagrams.Element#getSelectionFeedback(java.util.List, com.calveria.swt.diagrams.EditingContext)
	 */
	@Override
	public void getSelectionFeedback(List<Displayable> result, EditingContext context) {
		super.getSelectionFeedback(result, context);
		float[] boundRect = getRectangle();
		// The resize handle sits on the free end of the bar. That is the right edge for direction
		// 4 and the left edge otherwise, at mid height.
		if (getDirection() == 4) {
			result.add(new SimpleHandle(this,100,0, boundRect[2] ,(boundRect[1] + boundRect[3]) / 2));
		} else {
			result.add(new SimpleHandle(this,100,4, boundRect[0] ,(boundRect[1] + boundRect[3]) / 2));
		}
		result.add(new TextFeedback(getRectangle()));
		for (ConnectorElement connector: getConnectionElements()) {
			if (connector.isVisible()) {
				result.add(new ConnectorHighlight(connector.getPolyline(),connector.getColor()));
			}
		}
	}

	/**
	 * Move the data prototype element.
	 * The element can be moved up or down or resized when right or left.
	 * The related connected elements will move too.
	 * @param handle - handle
	 * @param newPoint - new point for the element
	 * @param step - move step
	 * @param context - edit context
	 */
	/* (non-Javadoc)
	 * @see com.calveria.swt.diagrams.Element#move(com.calveria.swt.diagrams.Handle, float[], int, com.calveria.swt.diagrams.EditingContext)
	 */
	public void move(Handle handle, float[] newPoint, int step, EditingContext context) {		
		
		// The grid is applied before clamping and snapping, so the stored position can end up off
		// the grid.
		context.applyGrid(newPoint);
		
		RunnableDiagram30 diagram = (RunnableDiagram30) context.getDiagram();
		float[] constraintRectangle = constraintRectangle();
		
		// Get the current direction
		int oldDirection = getDirection();

		// Invalidating both before and after the change repaints the old area as well as the new
		// one.
		context.invalidate(this);	
		if (handle == null) {
						
			// get the margin
			float y_min = constraintRectangle[1] + 30; 
			
			float y_max = constraintRectangle[3] - 8 - 2;
			
			// Check if the new point compatible
			if(newPoint[1] < y_min){
				point[1] = y_min;
			} else if (newPoint[1] > y_max){
				point[1] = y_max;
			} else {
				point[1] = newPoint[1];
			}
			
			
			// Snap to the nearest vertical side of the parent.
			if(Math.abs(newPoint[0] - constraintRectangle[0]) < Math.abs(newPoint[0] - constraintRectangle[2]))
			{
				point[0] = constraintRectangle[0];
			} else {
				point[0] = constraintRectangle[2];
			}
			
			
			// Connectors are re-routed only when the element is moved. A resize leaves the
			// connection point where it is.
			diagram.adjustConnections(getConnectionElements(),step,context);
			context.getTouchedElements().addAll(getConnectionElements());
		} else {	
			
			// A handle drag changes only the width, measured from point[0] to the handle's x. The
			// width is then clamped to [10, parent width - 5]. If the parent is narrower than 15,
			// the upper clamp is applied last and wins.
			float width_max = constraintRectangle[2] - constraintRectangle[0];
			
			
			if (oldDirection == 4)
				point[2] = newPoint[0] - point[0];
			else
				point[2] = point[0] - newPoint[0];
		
			if (point[2] < 10)
				point[2] = 10;
			if (point[2] > width_max - 5)
				point[2] = width_max - 5;
		}
		
		context.invalidate(this);
	}	
	
	/**
	 * Call the move by check the margins.
	 * @param point - new point
	 * @param step - move step
	 * @param context - edit context
	 */
	@Override
	public void moveByKeyPressed(float[] point, int step, EditingContext context)
	{
		// Key moves go through the handle-less branch of move, so the same margins and side
		// snapping apply.
		super.moveByKeyPressed(point, step, context);
		move(null, point, step, context);
	}
	/**
	 * Compute the position of this element.
	 * @return the position of the point relative to the parent rectangle
	 */
	/* (non-Javadoc)
	 * @see com.calveria.swt.diagrams.Element#getDirection()
	 */
	public int getDirection() {
		// The direction is the position of the point relative to the parent rectangle. Because
		// move snaps x to a parent side, this reflects which side the element is on.
		return Geometry.positionOfPointRelativeToRectangle(getPoints(), constraintRectangle());
	}
	
	/**
	 * Return the element rectangle
	 * @return the element rectangle
	 */
	/* (non-Javadoc)
	 * @see com.calveria.swt.diagrams.Element#getRectangle()
	 */
	public float[] getRectangle() {
		float[] r = new float[4];
		computeBoundRectangle(r);
		return r;
	}
	
	/**
	 * Compute the bound rectangle from points position and the element direction
	 * @param resultRectangle
	 */
	public void computeBoundRectangle(float[] resultRectangle)
	{
		// Result is [x1,y1,x2,y2]
		if (getDirection() == 4) {
			resultRectangle[0] = getPoints()[0];
			resultRectangle[1] = getPoints()[1] - 8;
			resultRectangle[2] = getPoints()[0] + getPoints()[2];
			resultRectangle[3] = getPoints()[1] + 8;
		} else {
			resultRectangle[0] = getPoints()[0] - getPoints()[2];
			resultRectangle[1] = getPoints()[1] - 8;
			resultRectangle[2] = getPoints()[0];
			resultRectangle[3] = getPoints()[1] + 8;
		}
	}

	public float[] constraintRectangle() {
		return parentElement.getPoints();
	}
	
	/**
	 * Return the connection point
	 * @return the connection point
	 */
	/* (non-Javadoc)
	 * @see com.calveria.autosar.diagram.runnable30.utils.ConnectorPointElement#getConnectionPoint()
	 */
	public float[] getConnectionPoint() {
		// A fresh two-element array is returned, so callers cannot alter the stored position
		// through it.
		return new float[]{point[0], point[1]};
	}
	

	/**
	 * The array is stored as given. Later moves and resizes change its entries in place.
	 */
	public void setPoints(float[] point)
	{
		this.point = point;
	}
	
	/**
	 * Return the list of actions according the element
	 * @param context - edit context
	 * @return the list of actions according the element
	 */
	/* (non-Javadoc)
	 * @see com.calveria.swt.diagrams.Element#getActions(com.calveria.swt.diagrams.EditingContext)
	 */
	@Override
	public List<com.calveria.swt.actions.Action> getActions(EditingContext context)
	{
		List<com.calveria.swt.actions.Action> actions = super.getActions(context);

		return actions;
	}
	
	/**
	 * Return true if there is hidden connection for elements connected to this element
	 * @return true if there is hidden connection
	 */
	protected boolean hasHiddenConnection() {
		boolean has = false;
		for (ConnectorElement connection: getConnectionElements()) {
			if (!connection.isVisible()) {
				has = true;
				break;
			}
		}		
		return has;
	}
	
	/**
	 * Show the ballon with tooltip according the element.
	 * @param point - position
	 * @param context - edit context
	 * @return true if the tooltip can be displayed, false else.
	 */
	/* (non-Javadoc)
	 * @see com.calveria.swt.diagrams.Element#toolTipRequest(float[], com.calveria.swt.diagrams.EditingContext)
	 */
	public boolean toolTipRequest(float[] point, EditingContext context)
	{
		// Balloons are shown only for data element and operation prototypes. Every other model
		// returns false and shows nothing.
		if (model instanceof autosar3x.swcomponent.portinterface.DataElementPrototype)
		{
			autosar3x.swcomponent.portinterface.DataElementPrototype dep = (autosar3x.swcomponent.portinterface.DataElementPrototype) model;
			
			String type;
			
			// A missing or empty type name is shown as "<null>".
			if (dep.getType() != null && dep.getType().getShortName() != null && !dep.getType().getShortName().equals(""))
				type = dep.getType().getShortName();
			else 
				type = "<null>";
			
			String queued = "queued";
			
			// A null isQueued is reported as unqueued.
			if(dep.getIsQueued() == null || !dep.getIsQueued())
				queued = "unqueued";
			
			String tooltip = dep.getShortName() + "\n" +
					"   " + type + "\n" +
					"   " + queued;
			
			context.showBalloon(tooltip);
			return true;
		}
		
		if (model instanceof autosar3x.swcomponent.portinterface.OperationPrototype)
		{
			autosar3x.swcomponent.portinterface.OperationPrototype op = (autosar3x.swcomponent.portinterface.OperationPrototype) model;
			
			List<String> inList = new ArrayList<String>();
			List<String> outList = new ArrayList<String>();
			List<String> inoutList = new ArrayList<String>();

			for (ArgumentPrototype ap : op.getArguments())
			{
				String type;
				
				if (ap.getType() != null && ap.getType().getShortName() != null && !ap.getType().getShortName().equals(""))
					type = ap.getType().getShortName();
				else 
					type = "<null>";
				
				// Each argument is listed under the section matching its direction.
				if (ap.getDirection() == DirectionKind.IN)
					inList.add(ap.getShortName() + " (" + type + ")");
				
				if (ap.getDirection() == DirectionKind.OUT)
					outList.add(ap.getShortName() + " (" + type + ")");
				
				if (ap.getDirection() == DirectionKind.INOUT)
					inoutList.add(ap.getShortName() + " (" + type + ")");
			}

			StringBuilder tooltip = new StringBuilder(op.getShortName());

			if (inList.size() > 0)
			{
				tooltip.append("\n   IN: ");

				for (String inArg : inList)
				{
					tooltip.append(inArg + ", ");
				}

				// This removes only the last character of the separator that follows the final
				// argument.
				tooltip.deleteCharAt(tooltip.length() -1);
			}

			if (outList.size() > 0)
			{
				tooltip.append("\n   OUT: ");

				for (String outArg : outList)
				{
					tooltip.append(outArg + ", ");
				}

				tooltip.deleteCharAt(tooltip.length() -1);
			}

			if (inoutList.size() > 0)
			{
				tooltip.append("\n   INOUT: ");

				for (String inoutArg : inoutList)
				{
					tooltip.append(inoutArg + ", ");
				}

				tooltip.deleteCharAt(tooltip.length() -1);
			}

			
			context.showBalloon(tooltip.toString());
			return true;
		}

		return false;
	}
		
	/**
	 * Create an empty SElement (element from the Model diagram).
	 * @return an empty SElement
	 */
	public SElement createEmptySElement() {
		return DiagramFactory.eINSTANCE.createSElement();
	}

	/**
	 * Get the model description from associated element and portPrototype.
	 * @return the model description
	 */
	public List<String> getModelDescription() {
		// The returned list has a fixed size and always holds the element's name followed by the
		// port's name.
		return Arrays.asList(
				new String[] { 
						AutosarURIFactory.getAbsoluteQualifiedName(model),
						AutosarURIFactory.getAbsoluteQualifiedName(model2)}
		);
	}

	
	/**
	 * Refresh the display (position, visibility, etc).
	 * @param element - SElement to modify
	 */
	public void refreshDisplay(SElement element)
	{
		// This replaces the point array with the one read from the stored location string.
		point = Utils.readPosition(element.getLocation());
		visible = element.isVisible();
	}

	/**
	 * Update SElement (position, visibility).
	 * @param element - SElement to update.
	 */
	public void updateAdminData(SElement element) {
		String newPosition = Utils.writePosition(point);

		// The SElement is written only when the serialised position differs, so an unchanged
		// element leaves the model untouched.
		if (! newPosition.equals( element.getLocation())) {
			element.setLocation(Utils.writePosition(point));
		}
		if (visible != element.isVisible()) {
			element.setVisible(visible);
		}
	}

	/**
	 * Set related item visibilities.
	 * @param context - context to edit
	 * @param visibility - new visibility
	 */
	/* (non-Javadoc)
	 * @see com.calveria.swt.diagrams.Element#setVisibleOfGroupRelatedItems(com.calveria.swt.diagrams.EditingContext, boolean)
	 */
	@Override
	public void setVisibleOfGroupRelatedItems(EditingContext context,boolean visibility) {
		super.setVisibleOfGroupRelatedItems(context, visibility);
		// Parent
		if (visibility) {
			// Showing a sub element also shows its hidden parent and registers the parent for a
			// model update.
			if (! parentElement.isVisible()) {
				parentElement.setVisible(visibility);
				((ABDiagram)context.getDiagram()).addElementToUpdate(parentElement);
				context.invalidate(parentElement);
			}
		} else {
			// Check if parent has no more connected elements
			if (!context.getSelectedElements().contains(parentElement)) {
				boolean has = false;
				// DataPrototypeElements
				for (SubElement subEl : parentElement.getDataPrototypeElementList()) {
					if (subEl.isVisible()) {
						has = true;
						break;
					}
				}
				// RTEEvent Reference
				for (RTEEventReferenceConnectorElement con: parentElement.getRteReferenceConnectionElements()) {
					if (con.isVisible()) {
						has = true;
						break;
					}					
				}
				if (!has) {
					if (parentElement.isVisible()) {
						parentElement.setVisible(visibility);
						((ABDiagram)context.getDiagram()).addElementToUpdate(parentElement);
						context.invalidate(parentElement);
					}
				}
			}
		}
		
		// Connections
		for (ConnectorElement connection: getConnectionElements()) {
			// Connectors that are themselves selected are left out here.
			if (!context.getSelectedElements().contains(connection)) {
				connection.setVisibleOfGroupRelatedItems(context, visibility);
			}
		}
		
	}

	/**
	 * Check if the element can be copied.
	 * @return true if the element can be copied, false else
	 */
	/* (non-Javadoc)
	 * @see com.calveria.autosar.diagram.commons.ABElement#canBeCopied()
	 */
	public boolean canBeCopied() {
		// Sub elements are never copyable.
		return false;
	}
	
}
