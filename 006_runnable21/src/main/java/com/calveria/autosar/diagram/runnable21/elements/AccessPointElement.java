/*
 * Draws and edits one access point of a runnable in a runnable diagram. It appears as a 20-unit
 * square box with an icon, sits on the left or right edge of its parent RunnableElement, and
 * carries a TextElement label. The wrapped AUTOSAR object (model) decides the icon, tooltip,
 * colors, in-port status and which conversion action is offered, while model2 is the owning
 * RunnableEntity. Moving keeps the box on its parent's edge and reroutes the plain connectors and
 * the RTE event reference connectors attached to it. Conversion builds a replacement AUTOSAR
 * object, swaps it in, rewrites the stored model descriptions and deletes the old object.
 * refreshDisplay reads position and visibility from the persisted SElement, and updateAdminData
 * writes them back.
 */
package com.calveria.autosar.diagram.runnable21.elements;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import autosar21.swcomponent.internalbehavior.RunnableEntity;
import autosar21.swcomponent.internalbehavior.dataelements.DataReadAccess;
import autosar21.swcomponent.internalbehavior.dataelements.DataReceivePoint;
import autosar21.swcomponent.internalbehavior.dataelements.DataSendPoint;
import autosar21.swcomponent.internalbehavior.dataelements.DataWriteAccess;
import autosar21.swcomponent.internalbehavior.dataelements.DataelementsFactory;
import autosar21.swcomponent.internalbehavior.dataelements.instanceref.DataReadAccessDataElement;
import autosar21.swcomponent.internalbehavior.dataelements.instanceref.DataReceivePointDataElement;
import autosar21.swcomponent.internalbehavior.dataelements.instanceref.DataSendPointDataElement;
import autosar21.swcomponent.internalbehavior.dataelements.instanceref.DataWriteAccessDataElement;
import autosar21.swcomponent.internalbehavior.dataelements.instanceref.InstancerefFactory;
import autosar21.swcomponent.internalbehavior.servercall.AsynchronousServerCallPoint;
import autosar21.swcomponent.internalbehavior.servercall.ServerCallPoint;
import autosar21.swcomponent.internalbehavior.servercall.ServercallFactory;
import autosar21.swcomponent.internalbehavior.servercall.SynchronousServerCallPoint;

import com.calveria.ab.common21.utils.IdentifiableUtil21;
import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.ABElementProperties;
import com.calveria.autosar.diagram.commons.ConnectorHighlight;
import com.calveria.autosar.diagram.commons.MessageBoard;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SConnector;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.SProperty;
import com.calveria.autosar.diagram.emf.diagram.util.ABSwtResources;
import com.calveria.autosar.diagram.emf.diagram.util.ColorUtilities;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.runnable21.editors.RunnableDiagram21;
import com.calveria.autosar.diagram.runnable21.utils.ConfigSetting21;
import com.calveria.autosar.diagram.runnable21.utils.ConnectorPointElement;
import com.calveria.autosar.diagram.runnable21.utils.SimpleFeedback;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Manhattan;
import com.calveria.swt.geometry.Polyline;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public class AccessPointElement extends ABElement<SElement> implements Element, ConnectorPointElement
{
	/**
	 * The AUTOSAR object this box stands for. Icon, tooltip, colors, in-port status and the
	 * offered conversion are all chosen by testing its runtime type, and convert replaces it with
	 * the newly built object.
	 */
	protected Identifiable model;

	/**
	 * The RunnableEntity the access point belongs to. Its identifiables supply the short names a
	 * converted object must avoid, and it is the second entry of getModelDescription.
	 */
	protected RunnableEntity model2;

	/**
	 * The runnable box this point is attached to. Its rectangle (constraintRectangle) bounds every
	 * move and decides getDirection.
	 */
	private RunnableElement parentElement;

	/**
	 * Center of the box, as an array of at least x and y. It is replaced wholesale by setPoints
	 * and refreshDisplay and updated in place by move.
	 */
	private float[] point; // AccessPointElement With absolute coordinate

	// text element is the detail description on this access point
	private TextElement text = null;
	/**
	 * Whether the label is drawn and included in getBounds. It is persisted under NAME_VISIBLE,
	 * and display forces it to true when the destination kind is 10.
	 */
	private boolean textVisible = true;

	/**
	 * Resource path of the icon, derived from the model type. It stays null for a type not listed
	 * in getIconPath, in which case no image is drawn.
	 */
	private String iconPath = null;

	/**
	 * Model class name with its last four characters removed, used as the tooltip heading and in
	 * the undefined-data-element error message.
	 */
	private String tooltipPrefix = null;

	/**
	 * Plain connectors ending at this point. When the list is empty, the box is drawn in the error
	 * color with a thicker outline.
	 */
	private List<ConnectorElement> connectionElements = new ArrayList<>();

	/**
	 * RTE event reference connectors ending at this point. They are highlighted on selection,
	 * rerouted on move and hidden together with the point.
	 */
	private List<RTEEventReferenceConnectorElement> referenceConnectionElements = new ArrayList<>();

	/**
	 * Icon image, fetched lazily on the first display and refetched after a conversion changes
	 * iconPath.
	 */
	private Image image = null;
	/**
	 * Background fill, chosen once in the constructor from isInPort.
	 */
	private RGB fillColor = null;

	/**
	 * Failure cause of the last conversion. 1 means the source has no data element, 2 means an
	 * equivalent object already exists, and 0 or any other value gives the generic message.
	 * convert resets it before each attempt.
	 */
	private int errorID = 0;

	/**
	 * Key of the SElement property that persists textVisible as "true" or "false".
	 */
	private static final String NAME_VISIBLE = "name_visible";

	/**
	 * The fields are assigned in order because getIconPath, getTooltipPrefix, getDefaultBkColor
	 * and getDefaultProperties all inspect model. getTooltipPrefix dereferences it, so model must
	 * not be null here.
	 */
	public AccessPointElement(RunnableElement parentEle, Identifiable model, RunnableEntity runnableEntity, boolean textVisible) {
		super();

		this.model = model;
		this.model2 = runnableEntity;
		this.parentElement = parentEle;

		this.textVisible = textVisible;

		// The label is created here with this element as its owner.
		this.text = new TextElement(this);

		this.iconPath = getIconPath();
		this.tooltipPrefix = getTooltipPrefix();
		this.fillColor = getDefaultBkColor();

		this.properties = getDefaultProperties();
	}

	public TextElement getTextElement() {
		return text;
	}

	public void setTextElement(TextElement text) {
		this.text = text;
	}

	public RunnableElement getParentElement() {
		return parentElement;
	}

	@Override
	public List<ConnectorElement> getConnectionElements() {
		return connectionElements;
	}

	public boolean getTextVisible() {
		return textVisible;
	}

	public void setTextVisible(boolean b) {
		this.textVisible = b;
	}

	public List<RTEEventReferenceConnectorElement> getRteReferenceConnectionElements() {
		return referenceConnectionElements;
	}

	@Override
	public List<Action> getActions(EditingContext context)
	{
		List<Action> actions = new ArrayList<>();
		// The label is chosen by model type. Read and write accesses offer explicit conversion,
		// send and receive points offer implicit conversion, and server call points offer the
		// opposite call mode. Any other type keeps the empty string, and no conversion entry is
		// added.
		String actionName = "";
		if (model instanceof DataReadAccess || model instanceof DataWriteAccess)
		{
			actionName = "Convert to Explicit";
		}
		else if (model instanceof DataSendPoint || model instanceof DataReceivePoint)
		{
			actionName = "Convert to Implicit";
		}
		else if (model instanceof SynchronousServerCallPoint)
		{
			actionName = "Convert to Async";
		}
		else if (model instanceof AsynchronousServerCallPoint)
		{
			actionName = "Convert to Sync";
		}

		if (!actionName.equals(""))
		{
			// The constants 3, 1 and 131 are passed to the action framework as they stand. run
			// calls convert, which shows a message and throws OperationCanceledException when the
			// conversion fails.
			Action convertAction = new Action.Stub(actionName, null, 3)
			{
				public void run()
				{
					convert(context);
				}

				public int getExecutionModel()
				{
					return 1;
				}
			};
			actions.add(convertAction);
			actions.add(new Action.Stub(131));
		}

		// The inherited actions follow the conversion entry and its companion stub.
		actions.addAll(super.getActions(context));

		return actions;
	}

	@Override
	public Identifiable getModel()
	{
		return model;
	}

	@Override
	public void setModel(Object value)
	{
		if (value instanceof Identifiable)
		{
			this.model = (Identifiable) value;
		}
	}

	@Override
	public void setModel2(Object value)
	{
		if (value instanceof RunnableEntity)
		{
			this.model2 = (RunnableEntity) value;
		}
	}

	@Override
	public RunnableEntity getModel2()
	{
		return model2;
	}

	/**
	 * Receive points, read accesses and every ServerCallPoint count as in-ports. This decides the
	 * foreground and background colors.
	 */
	public boolean isInPort()
	{
		if (model instanceof DataReceivePoint)
			return true;
		if (model instanceof DataReadAccess)
			return true;
		if (model instanceof ServerCallPoint)
			return true;

		return false;
	}

	/**
	 * End point for a reference connector on the upper edge of the box. With integer division,
	 * size/2 is 10 and size/4 is 5. For point (100,50) and direction 4 the result is (105,40); for
	 * any other direction it is (95,40).
	 */
	public float[] getConnectionPoint_Up() {
		float[] up = new float[2];

		int size = 20;
		up[1] = this.point[1] - size / 2;
		if (getDirection() == 4) {
			up[0] = this.point[0] + size / 4;
		} else {
			up[0] = this.point[0] - size / 4;
		}

		return up;
	}

	/**
	 * Mirror of getConnectionPoint_Up on the lower edge. For point (100,50) and direction 4 the
	 * result is (105,60); otherwise it is (95,60).
	 */
	public float[] getConnectionPoint_Down() {
		float[] down = new float[2];
		int size = 20;

		down[1] = this.point[1] + size / 2;
		if (getDirection() == 4) {
			down[0] = this.point[0] + size / 4;
		} else {
			down[0] = this.point[0] - size / 4;
		}

		return down;
	}

	@Override
	public float[] getRectangle()
	{
		// Gives a 20-by-20 square centered on point, in the form [x1,y1,x2,y2]. For example,
		// (100,50) gives [90,40,110,60].
		int halfSize = 10;
		return new float[] { this.point[0] - halfSize, this.point[1] - halfSize, this.point[0] + halfSize, this.point[1] + halfSize };
	}

	@Override
	public void getSelectionFeedback(List<Displayable> result, EditingContext context)
	{
		// Besides the box outline, every visible connector and reference connector is highlighted
		// in its own color, so selecting a point shows all its links.
		SimpleFeedback.createRectangleFeedbacks(this, getRectangle(), result);

		for (ConnectorElement connector : getConnectionElements())
		{
			if (connector.isVisible())
			{
				result.add(new ConnectorHighlight(connector.getPolyline(), connector.getColor()));
			}
		}

		for (RTEEventReferenceConnectorElement rteCon : getRteReferenceConnectionElements())
		{
			if (rteCon.isVisible())
			{
				result.add(new ConnectorHighlight(rteCon.getPolyline(), rteCon.getColor()));
			}
		}
	}

	public boolean hitTesting(float[] detectionPoint, float[] detectionRectangle, EditingContext context)
	{
		// A hidden point is never hit. Otherwise only rectangle overlap with the detection
		// rectangle counts, and detectionPoint is not used.
		return isVisible() ? 
				Geometry.rectangleIntersectsRectangle(getRectangle(), detectionRectangle) : 
					false;
	}

	/**
	 * Only a whole-element drag, where handle is null, changes anything. Other handles leave the
	 * point in place after the grid has been applied.
	 */
	public void move(Handle handle, float[] newPoint, int step, EditingContext context) {
		context.applyGrid(newPoint);
		RunnableDiagram21 diagram = (RunnableDiagram21) context.getDiagram();
		float[] constraintRectangle = constraintRectangle();
		float[] oldRect = getRectangle();
		int oldDirection = getDirection();

		// The element is invalidated here before its point changes, and again at the end of the
		// method.
		context.invalidate(this);

		// the access point moves along the y axis and snaps to the left or right side of the runnable
		if (handle == null) {
			// keep the point within the constraint rectangle
			 	float y_min = constraintRectangle[1] + 35;
			 	// With parent rectangle [x1,y1,x2,y2], y is clamped to [y1+35, y2-14]. For a
			 	// parent of [0,0,200,300] and a drop at (60,10), y becomes 35.
			 	float y_max = constraintRectangle[3] - 14;
			 	// x always snaps to the nearer vertical edge of the parent, with a tie going to
			 	// the right edge. In the same example, 60 is closer to 0 than to 200, so x becomes
			 	// 0.
			 	if (newPoint[1] < y_min)
			 		this.point[1] = y_min;
			 	else if (newPoint[1] > y_max)
			 		this.point[1] = y_max;
			 	else
			 		this.point[1] = newPoint[1];
			// Adjust the X axis
			if (Math.abs(newPoint[0] - constraintRectangle[0]) < Math.abs(newPoint[0] - constraintRectangle[2]))
				this.point[0] = constraintRectangle[0];
			else
				this.point[0] = constraintRectangle[2];

			// Adjust all linked elements
			diagram.adjustConnections(getConnectionElements(), step, context);
			// The moved connectors are reported as touched elements.
			context.getTouchedElements().addAll(getConnectionElements());

			context.invalidate(this.text);

			// change the direction of reference connections if the point has moved to the other side
			float[] transformation = Transformation.newTransformation(oldRect, getRectangle());
			// This transformation maps the old 20-unit box onto the new one and is handed to the
			// diagram to reroute the reference connectors.
			if (!getRteReferenceConnectionElements().isEmpty()) {
				diagram.adjustRteReferenceConnections(getRteReferenceConnectionElements(), transformation, this, step, context);

				// adjust up and down points of reference connector, if the direction has changed
				int newDirection = getDirection();
				// getDirection is recomputed from the new point. Only when the point has switched
				// sides are the reference connector ends moved to the new up or down points.
				if (newDirection != oldDirection) {
					// the existing reference connections are modified, not recreated
					float[] up = getConnectionPoint_Up();
					float[] down = getConnectionPoint_Down();
					for (RTEEventReferenceConnectorElement con : getRteReferenceConnectionElements()) {
						// get last points
						int index = Polyline.numPoints(con.getPolyline()) - 1;
						float[] lastPoint = Polyline.getPoint(con.getPolyline(), index);

						if (lastPoint[1] == up[1]) {
							Manhattan.movePointTo(con.getPolyline(), up[0], up[1], index);
						} else {
							Manhattan.movePointTo(con.getPolyline(), down[0], down[1], index);
						}
					}
				}

				// Connector should be limited within constraintRectangle
				diagram.limitScopeOfConnection(getRteReferenceConnectionElements(), constraintRectangle);

				// Clean Polyline, try to remove small segments
				if (step == -1)
				{
					for (RTEEventReferenceConnectorElement con : getRteReferenceConnectionElements())
					{
						// When step is -1, segments shorter than 10 are removed from each
						// reference connector.
						con.setPolyline(Manhattan.discardSmallSegments(con.getPolyline(), 10));
					}
				}
				context.getTouchedElements().addAll(getRteReferenceConnectionElements());
			}

			// Invalidate this element
			context.invalidate(this);
		}
	}

	/**
	 * The four characters are cut blindly. For a class named a.b.DataReceivePointImpl the result
	 * is "DataReceivePoint", and a simple name shorter than four characters would make substring
	 * throw.
	 */
	private String getTooltipPrefix()
	{
		String className = model.getClass().getName();
		return className.substring(className.lastIndexOf('.') + 1, className.length() - 4);
	}

	@Override
	public boolean toolTipRequest(float[] point, EditingContext context)
	{
		// The balloon shows the type prefix on one line and the current label text indented on the
		// next line. Returning true reports the request as handled.
		context.showBalloon(tooltipPrefix + ": \n" + "    " + getTextElement().getText());
		return true;
	}

	/**
	 * x moves by half of the third point entry: it is added when getDirection returns 4 and
	 * subtracted otherwise. y stays the same.
	 */
	public float[] getCenterPoint()
	{
		float[] centerPoint = new float[2];
		if (getDirection() == 4)
		{
			centerPoint[0] = this.getPoints()[0] + (this.getPoints()[2] / 2);
		}
		else
		{
			centerPoint[0] = this.getPoints()[0] - (this.getPoints()[2] / 2);
		}
		centerPoint[1] = this.getPoints()[1];
		return centerPoint;
	}

	public Image getImage()
	{
		return image;
	}

	/**
	 * Maps the six supported model types to their icons. Any other type yields null.
	 */
	private String getIconPath()
	{
		if (model instanceof DataSendPoint)
			return "/icons/DataSendPoint.gif";
		else if (model instanceof DataReceivePoint)
			return "/icons/DataReceivePoint.gif";
		else if (model instanceof DataWriteAccess)
			return "/icons/DataWriteAccess.gif";
		else if (model instanceof DataReadAccess)
			return "/icons/DataReadAccess.gif";
		else if (model instanceof SynchronousServerCallPoint)
			return "/icons/SyncServerCallPoint.gif";
		else if (model instanceof AsynchronousServerCallPoint)
			return "/icons/AsyncServerCallPoint.gif";
		return null;
	}

	/**
	 * An unconnected point is outlined in the error color. Once any plain connector is attached,
	 * it uses the in or out icon color. Reference connectors do not count.
	 */
	public RGB getColor()
	{
		if (getConnectionElements().size() == 0)
			return ConfigSetting21.DEFAULT_ERROR_COLOR;
		else
			return getIconColor();
	}

	public RGB getDefaultBkColor()
	{
		if (isInPort())
			return ConfigSetting21.DEFAULT_IN_BG_COLOR;
		else
			return ConfigSetting21.DEFAULT_OUT_BG_COLOR;
	}

	public RGB getIconColor()
	{
		if (isInPort())
			return ConfigSetting21.DEFAULT_IN_FG_COLOR;
		else
			return ConfigSetting21.DEFAULT_OUT_FG_COLOR;
	}

	/**
	 * Hidden points draw nothing, including their label.
	 */
	public void display(GC gc, DisplayingContext context) {
		if (isVisible()) {
			// For destination kind 10 the label is forced on. This permanently sets textVisible
			// rather than affecting only this drawing.
			if (context.getDestinationKind() == 10)
				textVisible = true;

			gc.setForeground(context.getResources().getColor(getColor()));

			// Set roundRect background to the fill color
			Color oldBackground = gc.getBackground();
			// The old background color and line width are saved so they can be restored after
			// drawing. This keeps them from leaking into elements drawn later with the same GC.
			gc.setBackground(context.getResources().getColor(fillColor));

			int lineWidth = gc.getLineWidth();
			if (getConnectionElements().size() == 0)
			{
				gc.setLineWidth(2);
			}

			// Draw rounded rectangle
			DrawingKit.drawRoundRectangle(gc, getRectangle(), 4.0F,
					4.0F, false);

			// Draw Image
			int halfIconSize = 8;
			((ABSwtResources) context.getResources()).setColorizedColor(getIconColor());
			if (image == null)
				image = context.getResources().getImage(iconPath);
			if (image != null)
			{
				gc.drawImage(image, (int) this.point[0] - halfIconSize, (int) this.point[1] - halfIconSize);
			}
			((ABSwtResources) context.getResources()).setColorizedColor(null);

			gc.setBackground(oldBackground);

			gc.setLineWidth(lineWidth);

			// Draw TextElement
			text.display(gc, context);
		}
	}

	public void getBounds(float[] boundingRectangle, DisplayingContext context)
	{
		// With the label shown, the bounds are the union of the box and the text bounds. In both
		// cases the result grows by 2 on every side.
		if (textVisible)
		{
			Geometry.copyPoints(getRectangle(), boundingRectangle);
			float[] textBound = new float[4];
			text.getBounds(textBound, context);
			Geometry.rectangleMergeWithRectangle(boundingRectangle, textBound);
		}
		else
		{
			Geometry.copyPoints(getRectangle(), boundingRectangle);
		}
		Geometry.expandRectangle(boundingRectangle, 2f, 2f);
	}

	@Override
	public SElement createEmptySElement()
	{
		// A new persisted element starts with only the NAME_VISIBLE property holding the current
		// textVisible value.
		SElement newAP = DiagramFactory.eINSTANCE.createSElement();
		SProperty nameProp = DiagramFactory.eINSTANCE.createSProperty();
		nameProp.setName(NAME_VISIBLE);
		nameProp.setValue(Boolean.toString(textVisible));
		newAP.getProperties().add(nameProp);
		return newAP;
	}

	public List<String> getModelDescription()
	{
		// Gives the absolute qualified names of the access object and of its runnable, in that
		// order. convert writes this list into the persisted element after a model swap.
		return Arrays.asList(AutosarURIFactory.getAbsoluteQualifiedName(model), AutosarURIFactory.getAbsoluteQualifiedName(model2));
	}

	@Override
	public float[] getPoints()
	{
		return this.point;
	}

	/**
	 * Stores the given array itself, so later changes to the caller's array move the element.
	 */
	public void setPoints(float[] points)
	{
		this.point = points;
	}

	/**
	 * Gives the spot where plain connectors attach, 10 units (half the box width) from the center
	 * on the outer edge. With direction 4, x decreases by 10; otherwise it increases by 10.
	 */
	@Override
	public float[] getConnectionPoint()
	{
		float[] connectionPoint = { this.point[0], this.point[1] };

		if (getDirection() == 4)
			connectionPoint[0] -= 10.0F;
		else
			connectionPoint[0] += 10.0F;

		return connectionPoint;
	}

	/**
	 * Reverse of updateAdminData. Parsing a missing or non-"true" NAME_VISIBLE value leaves the
	 * label hidden, because Boolean.parseBoolean returns false for null and for any text other
	 * than "true" in any case.
	 */
	public void refreshDisplay(SElement element)
	{
		this.point = Utils.readPosition(element.getLocation());
		this.properties.refreshDisplay_Text(element);

		this.visible = element.isVisible();

		// restore text
		this.textVisible = Boolean.parseBoolean(Utils.getProperty(element, NAME_VISIBLE));
	}

	/**
	 * Each value is written only when it differs from the stored one, so an unchanged element
	 * receives no writes.
	 */
	public void updateAdminData(SElement element)
	{
		String newPosition = Utils.writePosition(this.point);
		if (!newPosition.equals(element.getLocation()))
		{
			element.setLocation(newPosition);
		}

		this.properties.updateAdminData_Text(element);

		if (this.visible != element.isVisible())
		{
			element.setVisible(this.visible);
		}

		if (this.textVisible != Boolean.parseBoolean(Utils.getProperty(element, NAME_VISIBLE)))
			Utils.setProperty(element, NAME_VISIBLE, Boolean.toString(textVisible));
	}

	@Override
	public int getDirection()
	{
		// The side is measured relative to the parent runnable's rectangle. All left/right choices
		// in this class compare this result with 4.
		return Geometry.positionOfPointRelativeToRectangle(new float[] { this.point[0], this.point[1] }, constraintRectangle());
	}

	public float[] constraintRectangle()
	{
		// Returns the parent's points array directly, not a copy.
		return parentElement.getPoints();
	}

	public boolean canBeDeleted()
	{
		return true;
	}

	// Aligns the visibility of the parent RunnableElement and the connections with this access point.
	@Override
	public void setVisibleOfGroupRelatedItems(EditingContext context, boolean visibility)
	{
		// Hiding also hides the reference connectors. Showing instead makes a hidden parent
		// runnable visible again, queues it for update and repaints it, because an access point
		// cannot be shown on an invisible runnable.
		super.setVisibleOfGroupRelatedItems(context, visibility);

		// Align visibility of all connections including reference connections
		if (visibility == false)
		{
			for (RTEEventReferenceConnectorElement con : getRteReferenceConnectionElements())
			{
				// Skip selected connections and those already in the requested state.
				if (!context.getSelectedElements().contains(con) && (con.isVisible() != visibility))
					con.setVisibleOfGroupRelatedItems(context, visibility);
			}
		}
		else if (parentElement.isVisible() != true)
		{
			parentElement.setVisible(visibility);
			((ABDiagram) context.getDiagram()).addElementToUpdate(parentElement);
			context.invalidate(parentElement);
		}

		// Plain connectors follow the requested visibility either way. Connectors that are
		// selected, or already in the requested state, are left to their own handling.
		for (ConnectorElement connection : getConnectionElements())
		{
			// Skip selected connections and those already in the requested state.
			if (!context.getSelectedElements().contains(connection) && (connection.isVisible() != visibility))
				connection.setVisibleOfGroupRelatedItems(context, visibility);
		}
		// The label visibility always follows the group visibility.
		textVisible = visibility;
	}

	public Class<?> getParentModelType()
	{
		return RunnableEntity.class;
	}

	/**
	 * The label color is derived from the icon color. It is normally a 30-unit tone shift, a
	 * luminance shift when every channel is below 70, and the icon color itself when every channel
	 * is above 170.
	 */
	public ABElementProperties getDefaultProperties()
	{
		RGB textColor;
		RGB iconColor = getIconColor();
		textColor = ColorUtilities.adjustRGBTone(iconColor, 30.0F);

		if (iconColor.red < 70 && iconColor.green < 70 && iconColor.blue < 70)
			textColor = ColorUtilities.adjustRGBLuminance(iconColor, 30.0F);

		if (iconColor.red > 170 && iconColor.green > 170 && iconColor.blue > 170)
			textColor = iconColor;

		return new ABElementProperties("AccessPoint elements", false, null, ConfigSetting21.AP_ELEMENT_FONT, textColor);
	}

	@Override
	public AccessPointElement clone()
	{
		// The point array is copied, so moving the clone does not move the original. The clone
		// starts with empty connector lists and its own label, so it shares no connections or text
		// with the source.
		AccessPointElement clone = (AccessPointElement) super.clone();
		if (this.point != null)
			clone.point = this.point.clone();
		clone.connectionElements = new ArrayList<>();
		clone.referenceConnectionElements = new ArrayList<>();
		clone.setTextElement(new TextElement(clone));
		return clone;
	}

	private void convert(EditingContext context) {
		RunnableDiagram21 diagram = (RunnableDiagram21) context.getDiagram();
		errorID = 0;

		// The persisted connectors are collected in the same order as the in-memory lists. The
		// loops further down pair them by index after the model has been swapped.
		List<SConnector> connectors = new ArrayList<>();
		for (ConnectorElement con : getConnectionElements())
		{
			connectors.add((SConnector) diagram.getSElement(SConnector.class, con));
		}

		List<SConnector> refConnectors = new ArrayList<>();
		for (RTEEventReferenceConnectorElement con : getRteReferenceConnectionElements())
		{
			refConnectors.add((SConnector) diagram.getSElement(SConnector.class, con));
		}
		SElement element = diagram.getSElement(SElement.class, this);

		Object converted = null;
		String afterConvertObjType = "";
		// Collect the short names already used in the same runnable entity.
		List<Identifiable> idents = IdentifiableUtil21.getIdentifiables(model2);
		// Short names of everything already in the runnable, used so a newly built data access or
		// point gets a unique name.
		Set<String> shortnames = new HashSet<>();
		if (idents != null)
		{
			for (Identifiable i : idents)
			{
				shortnames.add(i.getShortName());
			}
		}

		if (model instanceof DataReadAccess) {
			afterConvertObjType = "DataReceivePoint";
			converted = implicitReadToExplicit((DataReadAccess) model, shortnames);
		} else if (model instanceof DataWriteAccess) {
			afterConvertObjType = "DataSendPoint";
			converted = implicitWriteToExplicit((DataWriteAccess) model, shortnames);
		} else if (model instanceof DataSendPoint) {
			afterConvertObjType = "DataWriteAccess";
			converted = explicitWriteToImplicit((DataSendPoint) model, shortnames);
		} else if (model instanceof DataReceivePoint) {
			afterConvertObjType = "DataReadAccess";
			converted = explicitReadToImplicit((DataReceivePoint) model, shortnames);
		} else if (model instanceof AsynchronousServerCallPoint) {
			converted = asynchToSynch((AsynchronousServerCallPoint) model);
		} else if (model instanceof SynchronousServerCallPoint) {
			converted = synchToAsynch((SynchronousServerCallPoint) model);
		}

		// A null result shows a message chosen by errorID and then throws
		// OperationCanceledException, leaving the model, icon and persisted descriptions
		// untouched. The server call conversions never set errorID, so they would fall to the
		// generic message.
		if (converted == null) {
			switch (errorID) {
			case 1:
				MessageBoard.getInstance().showMessage(context,
						"Data Element of " + tooltipPrefix + " " + model.getShortName() + " is undefined",
						3, MessageBoard.TOP);
				break;
			case 2:
				MessageBoard.getInstance().showMessage(context,
						"Already exist " + afterConvertObjType + " which references to the same DataElement and PortPrototype",
						3, MessageBoard.TOP);
				break;
			default:
				MessageBoard.getInstance().showMessage(context,
						"Some problems occur in the converting process",
						3, MessageBoard.TOP);
				break;
			}
			throw new OperationCanceledException();
		}

		// The old object is kept until the descriptions have been rewritten and is deleted last.
		// EcoreUtil.delete also removes references to it.
		Identifiable objNeedTobeDel = model;

		// change the current model
		model = (Identifiable) converted;

		// update icon
		iconPath = getIconPath();
		// The new image is fetched here so the next display shows the converted type's icon rather
		// than the cached one.
		image = context.getResources().getImage(iconPath);

		tooltipPrefix = getTooltipPrefix();

		// update Model and connectors descriptions
		element.getModels().clear();
		// Each description is rebuilt from the new model. Connectors are refreshed too, because
		// their descriptions come from their connection elements.
		element.getModels().addAll(getModelDescription());
		int index = 0;
		for (SConnector con : connectors)
		{
			con.getModels().clear();
			con.getModels().addAll(getConnectionElements().get(index).getModelDescription());
			index++;
		}

		index = 0;
		for (SConnector con : refConnectors)
		{
			con.getModels().clear();
			con.getModels().addAll(getRteReferenceConnectionElements().get(index).getModelDescription());
			index++;
		}

		// delete obsolete model
		EcoreUtil.delete(objNeedTobeDel);
	}

	/**
	 * Appends "_1" until the name is free. With dra_speed and dra_speed_1 both taken, dra_speed
	 * becomes dra_speed_1_1. The set is not updated with the returned name.
	 */
	String getValidShortname(String initialname, Set<String> shortnames)
	{
		while (shortnames.contains(initialname) == true)
		{
			initialname += "_1";
		}
		return initialname;
	}

	/**
	 * Builds an implicit read access from an explicit receive point that refers to the same data
	 * element prototype and R-port prototype.
	 */
	DataReadAccess explicitReadToImplicit(DataReceivePoint drp, Set<String> shortnames)
	{
		DataReceivePointDataElement drpDe = drp.getDataElement();
		// A point without a data element cannot be converted and sets errorID to 1. A point
		// without a runnable returns null while leaving errorID at 0.
		if (drpDe == null)
		{
			errorID = 1;
			return null;
		}
		RunnableEntity runnable = drp.getRunnableEntity();
		if (runnable == null)
			return null;
		for (DataReadAccess readAccess : runnable.getDataReadAccess())
		{
			DataReadAccessDataElement drade = readAccess.getDataElement();
			if (drade != null)
			{
				// The duplicate test compares prototype and port by identity. Any existing read
				// access in the runnable that already refers to both sets errorID to 2.
				if (drade.getDataElementPrototype() == drpDe.getDataElementPrototype() && drade.getRPortPrototype() == drpDe.getRPortPrototype())
				{
					errorID = 2;
					return null;
				}
			}
		}

		DataReadAccess dra = DataelementsFactory.eINSTANCE.createDataReadAccess();
		dra.setRunnableEntity(runnable);
		DataReadAccessDataElement draDe = InstancerefFactory.eINSTANCE.createDataReadAccessDataElement();

		if (drpDe.getDataElementPrototype() != null)
			draDe.setDataElementPrototype(drpDe.getDataElementPrototype());

		if (drpDe.getRPortPrototype() != null)
			draDe.setRPortPrototype(drpDe.getRPortPrototype());

		dra.setDataElement(draDe);

		// The name becomes "dra_" plus the prototype short name, made unique. With no prototype it
		// is empty.
		if (draDe.getDataElementPrototype() != null)
			dra.setShortName(getValidShortname("dra_" + draDe.getDataElementPrototype().getShortName(), shortnames));
		else
			dra.setShortName("");

		// Each shared Identifiable attribute is carried over only when the source has it set.
		if (drp.getAdminData() != null)
			dra.setAdminData(drp.getAdminData());
		if (drp.getCategory() != null)
			dra.setCategory(drp.getCategory());
		if (drp.getChecksum() != null)
			dra.setChecksum(drp.getChecksum());
		if (drp.getDesc() != null)
			dra.setDesc(drp.getDesc());
		if (drp.getLongName() != null)
			dra.setLongName(drp.getLongName());
		if (drp.getTimestamp() != null)
			dra.setTimestamp(drp.getTimestamp());
		if (drp.getUuid() != null)
			dra.setUuid(drp.getUuid());

		return dra;
	}

	/**
	 * Builds an implicit write access from an explicit send point. It follows the same steps as
	 * explicitReadToImplicit, but checks the runnable's write accesses against the P-port
	 * prototype.
	 */
	DataWriteAccess explicitWriteToImplicit(DataSendPoint dsp, Set<String> shortnames)
	{
		DataSendPointDataElement dspDe = dsp.getDataElement();
		if (dspDe == null)
		{
			errorID = 1;
			return null;
		}
		RunnableEntity runnable = dsp.getRunnableEntity();
		if (runnable == null)
			return null;

		for (DataWriteAccess writeAccess : runnable.getDataWriteAccess())
		{
			DataWriteAccessDataElement dwade = writeAccess.getDataElement();
			if (dwade != null)
			{
				if (dwade.getDataElementPrototype() == dspDe.getDataElementPrototype() && dwade.getPPortPrototype() == dspDe.getPPortPrototype())
				{
					errorID = 2;
					return null;
				}
			}
		}

		DataWriteAccess dwa = DataelementsFactory.eINSTANCE.createDataWriteAccess();
		dwa.setRunnableEntity(runnable);
		DataWriteAccessDataElement dwaDe = InstancerefFactory.eINSTANCE.createDataWriteAccessDataElement();

		if (dspDe.getDataElementPrototype() != null)
			dwaDe.setDataElementPrototype(dspDe.getDataElementPrototype());
		if (dspDe.getPPortPrototype() != null)
			dwaDe.setPPortPrototype(dspDe.getPPortPrototype());

		dwa.setDataElement(dwaDe);

		// The name uses the "dwa_" prefix and is made unique against the runnable's names.
		if (dwaDe.getDataElementPrototype() != null)
			dwa.setShortName(getValidShortname("dwa_" + dwaDe.getDataElementPrototype().getShortName(), shortnames));
		else
			dwa.setShortName("");

		if (dsp.getAdminData() != null)
			dwa.setAdminData(dsp.getAdminData());
		if (dsp.getCategory() != null)
			dwa.setCategory(dsp.getCategory());
		if (dsp.getChecksum() != null)
			dwa.setChecksum(dsp.getChecksum());
		if (dsp.getDesc() != null)
			dwa.setDesc(dsp.getDesc());
		if (dsp.getLongName() != null)
			dwa.setLongName(dsp.getLongName());
		if (dsp.getTimestamp() != null)
			dwa.setTimestamp(dsp.getTimestamp());
		if (dsp.getUuid() != null)
			dwa.setUuid(dsp.getUuid());

		return dwa;
	}

	/**
	 * Builds an explicit receive point from an implicit read access. It rejects the conversion
	 * when the runnable already has a receive point with the same prototype and R-port.
	 */
	DataReceivePoint implicitReadToExplicit(DataReadAccess dra, Set<String> shortnames)
	{
		DataReadAccessDataElement draDe = dra.getDataElement();
		if (draDe == null)
		{
			errorID = 1;
			return null;
		}
		RunnableEntity runnable = dra.getRunnableEntity();
		if (runnable == null)
			return null;
		for (DataReceivePoint recPoint : runnable.getDataReceivePoints())
		{
			DataReceivePointDataElement drpDe = recPoint.getDataElement();
			if (drpDe != null)
			{
				if (drpDe.getDataElementPrototype() == draDe.getDataElementPrototype() && drpDe.getRPortPrototype() == draDe.getRPortPrototype())
				{
					errorID = 2;
					return null;
				}
			}
		}

		DataReceivePoint drp = DataelementsFactory.eINSTANCE.createDataReceivePoint();
		drp.setRunnableEntity(runnable);
		DataReceivePointDataElement drpDe = InstancerefFactory.eINSTANCE.createDataReceivePointDataElement();

		if (draDe.getDataElementPrototype() != null)
			drpDe.setDataElementPrototype(draDe.getDataElementPrototype());
		if (draDe.getRPortPrototype() != null)
			drpDe.setRPortPrototype(draDe.getRPortPrototype());

		drp.setDataElement(drpDe);

		// The name uses the "drp_" prefix and is empty when no prototype is set.
		if (draDe.getDataElementPrototype() != null)
			drp.setShortName(getValidShortname("drp_" + draDe.getDataElementPrototype().getShortName(), shortnames));
		else
			drp.setShortName("");

		if (dra.getAdminData() != null)
			drp.setAdminData(dra.getAdminData());
		if (dra.getCategory() != null)
			drp.setCategory(dra.getCategory());
		if (dra.getChecksum() != null)
			drp.setChecksum(dra.getChecksum());
		if (dra.getDesc() != null)
			drp.setDesc(dra.getDesc());
		if (dra.getLongName() != null)
			drp.setLongName(dra.getLongName());
		if (dra.getTimestamp() != null)
			drp.setTimestamp(dra.getTimestamp());
		if (dra.getUuid() != null)
			drp.setUuid(dra.getUuid());

		return drp;
	}

	/**
	 * Builds an explicit send point from an implicit write access. It rejects the conversion when
	 * the runnable already has a send point with the same prototype and P-port.
	 */
	DataSendPoint implicitWriteToExplicit(DataWriteAccess dwa, Set<String> shortnames)
	{
		DataWriteAccessDataElement dwaDe = dwa.getDataElement();
		if (dwaDe == null)
		{
			errorID = 1;
			return null;
		}
		RunnableEntity runnable = dwa.getRunnableEntity();
		if (runnable == null)
			return null;

		for (DataSendPoint sendPoint : runnable.getDataSendPoints())
		{
			DataSendPointDataElement dspde = sendPoint.getDataElement();
			if (dspde != null)
			{
				if (dspde.getDataElementPrototype() == dwaDe.getDataElementPrototype() && dspde.getPPortPrototype() == dwaDe.getPPortPrototype())
				{
					errorID = 2;
					return null;
				}
			}
		}

		DataSendPoint dsp = DataelementsFactory.eINSTANCE.createDataSendPoint();
		dsp.setRunnableEntity(runnable);
		DataSendPointDataElement dspDe = InstancerefFactory.eINSTANCE.createDataSendPointDataElement();

		if (dwaDe.getDataElementPrototype() != null)
			dspDe.setDataElementPrototype(dwaDe.getDataElementPrototype());
		if (dwaDe.getPPortPrototype() != null)
			dspDe.setPPortPrototype(dwaDe.getPPortPrototype());

		dsp.setDataElement(dspDe);

		// The name uses the "dsp_" prefix and is empty when no prototype is set.
		if (dwaDe.getDataElementPrototype() != null)
			dsp.setShortName(getValidShortname("dsp_" + dwaDe.getDataElementPrototype().getShortName(), shortnames));
		else
			dsp.setShortName("");

		if (dwa.getAdminData() != null)
			dsp.setAdminData(dwa.getAdminData());
		if (dwa.getCategory() != null)
			dsp.setCategory(dwa.getCategory());
		if (dwa.getChecksum() != null)
			dsp.setChecksum(dwa.getChecksum());
		if (dwa.getDesc() != null)
			dsp.setDesc(dwa.getDesc());
		if (dwa.getLongName() != null)
			dsp.setLongName(dwa.getLongName());
		if (dwa.getTimestamp() != null)
			dsp.setTimestamp(dwa.getTimestamp());
		if (dwa.getUuid() != null)
			dsp.setUuid(dwa.getUuid());

		return dsp;
	}

	/**
	 * Switches a call point to synchronous. Unlike the data conversions, this has no null-return
	 * path and no duplicate check. It copies the operations, runnable and timeout, and keeps the
	 * short name unchanged, since convert deletes the old object afterwards.
	 */
	SynchronousServerCallPoint asynchToSynch(AsynchronousServerCallPoint ascp)
	{
		SynchronousServerCallPoint sscp = ServercallFactory.eINSTANCE.createSynchronousServerCallPoint();
		sscp.getOperations().addAll(ascp.getOperations());
		if (ascp.getShortName() != null)
			sscp.setShortName(ascp.getShortName());
		if (ascp.getRunnableEntity() != null)
			sscp.setRunnableEntity(ascp.getRunnableEntity());
		if (ascp.getTimeout() != null)
			sscp.setTimeout(ascp.getTimeout());

		if (ascp.getAdminData() != null)
			sscp.setAdminData(ascp.getAdminData());
		if (ascp.getCategory() != null)
			sscp.setCategory(ascp.getCategory());
		if (ascp.getChecksum() != null)
			sscp.setChecksum(ascp.getChecksum());
		if (ascp.getDesc() != null)
			sscp.setDesc(ascp.getDesc());
		if (ascp.getLongName() != null)
			sscp.setLongName(ascp.getLongName());
		if (ascp.getTimestamp() != null)
			sscp.setTimestamp(ascp.getTimestamp());
		if (ascp.getUuid() != null)
			sscp.setUuid(ascp.getUuid());

		return sscp;
	}

	/**
	 * Mirror of asynchToSynch for the opposite direction. It copies the same fields and never
	 * returns null.
	 */
	AsynchronousServerCallPoint synchToAsynch(SynchronousServerCallPoint sscp)
	{
		AsynchronousServerCallPoint ascp = ServercallFactory.eINSTANCE.createAsynchronousServerCallPoint();
		ascp.getOperations().addAll(sscp.getOperations());
		if (sscp.getShortName() != null)
			ascp.setShortName(sscp.getShortName());
		if (sscp.getRunnableEntity() != null)
			ascp.setRunnableEntity(sscp.getRunnableEntity());
		if (sscp.getTimeout() != null)
			ascp.setTimeout(sscp.getTimeout());

		if (sscp.getAdminData() != null)
			ascp.setAdminData(sscp.getAdminData());
		if (sscp.getCategory() != null)
			ascp.setCategory(sscp.getCategory());
		if (sscp.getChecksum() != null)
			ascp.setChecksum(sscp.getChecksum());
		if (sscp.getDesc() != null)
			ascp.setDesc(sscp.getDesc());
		if (sscp.getLongName() != null)
			ascp.setLongName(sscp.getLongName());
		if (sscp.getTimestamp() != null)
			ascp.setTimestamp(sscp.getTimestamp());
		if (sscp.getUuid() != null)
			ascp.setUuid(sscp.getUuid());

		return ascp;
	}
}
