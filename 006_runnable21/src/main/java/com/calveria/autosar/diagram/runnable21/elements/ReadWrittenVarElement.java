/*
 * Draws one inter-runnable variable that a runnable entity reads or writes as a small box on the
 * border of its parent runnable element, with connectors leading from it. Moving it projects its
 * centre back onto the parent's rectangle, and the side it lands on picks both the icon file and
 * the point where connectors attach. The toggle action moves the variable between the runnable's
 * read and written lists, then rewrites the model descriptions of the stored diagram element and
 * of the first connector. refreshDisplay and updateAdminData copy position and visibility between
 * this object and its persisted SElement. The copy/paste methods report the variable as the
 * related object and, on a drop, swap in the copied variable.
 */
package com.calveria.autosar.diagram.runnable21.elements;

import autosar21.swcomponent.internalbehavior.RunnableEntity;
import autosar21.swcomponent.internalbehavior.interrunnablecommunication.InterRunnableVariable;

import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABDiagramEditor;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.autosar.diagram.commons.ConnectorHighlight;
import com.calveria.autosar.diagram.emf.copypaste.RelatedObject;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SConnector;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.util.ABSwtResources;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.runnable21.editors.RunnableDiagram21;
import com.calveria.autosar.diagram.runnable21.utils.ConfigSetting21;
import com.calveria.autosar.diagram.runnable21.utils.SimpleFeedback;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public class ReadWrittenVarElement extends ABElement<SElement> implements
		Element, BoxElement {

	/**
	 * Type tags held in the type field and appended as the last entry of getModelDescription; the
	 * tag decides which runnable list, read or written, holds the variable.
	 */
	public static final String READ_VAR = "ReadVar";
	public static final String WRITTEN_VAR = "WrittenVar";
	private RunnableElement parentElement;
	private RunnableEntity model;
	private InterRunnableVariable variable;
	/**
	 * Centre of the box; it stays null until setPoints or refreshDisplay runs, and the geometry
	 * and drawing methods index it directly, so one of those must come first.
	 */
	private float[] point;
	private String type = READ_VAR;

	/**
	 * Icon fetched by the last display call; null before the first paint.
	 */
	private Image image = null;

	/**
	 * Connectors attached to this box; when the list is empty the box is drawn in the error colour
	 * with a wider outline.
	 */
	private List<OneWayConnectorElement> connectionElements = new ArrayList<OneWayConnectorElement>();

	/**
	 * The position is not set here, so the element cannot be drawn until a point is assigned.
	 */
	public ReadWrittenVarElement(RunnableElement parentEle, RunnableEntity model,
			InterRunnableVariable variable, String type) {
		this.model = model;
		this.variable = variable;
		this.parentElement = parentEle;
		this.type = type;
	}

	public List<OneWayConnectorElement> getConnectionElements() {
		return connectionElements;
	}

	public RunnableElement getParentElement() {
		return parentElement;
	}

	/**
	 * The toggle action comes first and its label names the kind the variable would become,
	 * followed by a separator and the inherited actions; its visibility code follows canBeChanged.
	 */
	public List<Action> getActions(final EditingContext context) {

		List<Action> actions = new ArrayList<Action>();

		String actionLabel = "Change to WrittenVariable";
		if (WRITTEN_VAR.equals(getType())) {
			actionLabel = "Change to ReadVariable";
		}

		Action changeType = new Action.Stub(actionLabel, null, 3) {

			public void run() {
				changeType(context);
			}

			@Override
			public int getVisibility() {
				if (canBeChanged()) {
					return 1;
				} else {
					return 3;
				}
			}
		};
		actions.add(changeType);
		actions.add(new Action.Stub("Sep", null, 131));

		actions.addAll(super.getActions(context));
		return actions;
	}

	/**
	 * Refuses the toggle when the variable already sits in the other list, so switching cannot put
	 * it in both; for example a written variable that is also read returns false.
	 */
	protected boolean canBeChanged() {
		if (WRITTEN_VAR.equals(getType())) {
			if (model.getReadVariables().contains(variable)) {
				return false;
			} else {
				return true;
			}
		} else {
			if (model.getWrittenVariables().contains(variable)) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Swaps the variable between the runnable's lists, flips the tag and rebuilds the stored
	 * descriptions; only the first connector is rewritten.
	 */
	protected void changeType(EditingContext context) {
		RunnableDiagram21 diagram = (RunnableDiagram21) context.getDiagram();
		SConnector connector = null;
		// The connector's stored element is looked up before anything changes, and only when at
		// least one connection exists.
		if(getConnectionElements().size() > 0){
			connector = (SConnector) diagram.getSElement(SConnector.class, getConnectionElements().get(0));
		}

		// update model type
		if (WRITTEN_VAR.equals(getType())) {
			model.getWrittenVariables().remove(variable);
			model.getReadVariables().add(variable);
		} else {
			model.getReadVariables().remove(variable);
			model.getWrittenVariables().add(variable);
		}

		// update display model
		SElement element = (SElement) diagram.getSElement(SElement.class, this);
		element.getModels().clear();

		// The tag must flip after the clear and before addAll, because getModelDescription reads
		// type; otherwise the element would keep the old kind.
		if (WRITTEN_VAR.equals(getType())) {
			type = READ_VAR;
		} else {
			type = WRITTEN_VAR;
		}
		element.getModels().addAll(getModelDescription());
		
		if(connector != null){
			connector.getModels().clear();
			connector.getModels().addAll(getConnectionElements().get(0).getModelDescription());
			// Read after the flip, so the connector takes the colour of the new kind.
			connector.setColor(Utils.stringOfRGB(getIconColor()));
		}
	}

	public RunnableEntity getModel() {
		return model;
	}

	public void setModel(Object obj) {
		if (obj instanceof RunnableEntity) {
			this.model = (RunnableEntity) obj;
		}
	}

	public InterRunnableVariable getModel2() {
		return variable;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Feedback is the box outline plus a highlight for each visible connector that is not split at
	 * its target.
	 */
	public void getSelectionFeedback(final List<Displayable> result,
			EditingContext context) {
		SimpleFeedback.createRectangleFeedbacks(this, getRectangle(), result);

		for (OneWayConnectorElement con : getConnectionElements()) {
			if (con.isVisible() && !con.isTargetSplit()) { // connector to
															// display
				result.add(new ConnectorHighlight(con.getPolyline(), con
						.getColor()));
			}
		}
	}

	public boolean hitTesting(float[] detectionPoint,
			float[] detectionRectangle, EditingContext context) {
		if (isVisible()) {
			return Geometry.rectangleIntersectsRectangle(getRectangle(),
					detectionRectangle);
		}
		return false;

	}

	/**
	 * Only a whole-element drag (null handle) moves the box; any other handle is ignored.
	 */
	public void move(final Handle handle, final float[] newPoint,
			final int step, EditingContext context) {
		context.applyGrid(newPoint);
		RunnableDiagram21 diagram = (RunnableDiagram21) context.getDiagram();
		if (handle == null) {
			// Invalidating before and after the move repaints both the old and the new area;
			// connectors split at their target are repainted as well.
			context.invalidate(this);
			for (OneWayConnectorElement con : getConnectionElements()) {
				if (con.isTargetSplit()) {
					context.invalidate((Element) con);
				}
			}

			final float[] constraintRectangle = constraintRectangle();
			// The point array is changed in place, then projected onto the parent's rectangle so
			// the box stays on its border.
			getPoints()[0] = newPoint[0];
			getPoints()[1] = newPoint[1];
			Geometry.projectPointOnRectangle(getPoints(), constraintRectangle);

			// Connector routes follow the new position and are recorded as touched so later steps
			// treat them as changed.
			diagram.adjustConnections(getConnectionElements(), null, null, step,
					context, handle);
			context.getTouchedElements().addAll(getConnectionElements());

			context.invalidate(this);
		}

	}

	/**
	 * Example: written variable "v" in runnable "R" gives "Written variable: Rte_IrvWrite_R_v"; a
	 * null variable or a blank name ends in "<null>".
	 */
	public String getText() {
		String text = "Read variable: ";
		if (WRITTEN_VAR.equals(getType())) {
			text = "Written variable: ";
		}
		if (variable == null || variable.getShortName().trim().equals("")) {
			text = text + "<null>";
		} else {
			text = text
					+ "Rte_Irv"
					+ (WRITTEN_VAR.equals(getType()) ? "Write_" : "Read_")
					+ model.getShortName() + "_" + variable.getShortName();
		}
		return text;
	}

	public boolean toolTipRequest(float[] point, EditingContext context) {
		String tooltip = getText();
		context.showBalloon(tooltip);
		return true;
	}

	/**
	 * Outline colour flags a box with no connectors.
	 */
	public RGB getColor() {
		if (getConnectionElements().size() == 0) {
			return ConfigSetting21.DEFAULT_ERROR_COLOR;
		} else {
			return ConfigSetting21.IRV_FG_COLOR;
		}
	}

	public RGB getIconColor() {
		if (getType() == READ_VAR) {
			return ConfigSetting21.DEFAULT_IN_FG_COLOR;
		} else {
			return ConfigSetting21.DEFAULT_OUT_FG_COLOR;
		}
	}

	public Image getImage() {
		return image;
	}

	public RGB getDefaultBkColor() {
		if (getType() == READ_VAR) {
			return ConfigSetting21.DEFAULT_IN_BG_COLOR;
		} else {
			return ConfigSetting21.DEFAULT_OUT_BG_COLOR;
		}
	}

	/**
	 * Colours, line width and the colorized colour are set for this paint and put back afterwards,
	 * so later drawing on the same GC is not affected.
	 */
	public void display(GC gc, DisplayingContext context) {
		if (isVisible()) {
			gc.setForeground(((DisplayingContext) context).getResources()
					.getColor(getColor()));
			Color oldBackground = gc.getBackground();
			gc.setBackground((((DisplayingContext) context).getResources()
					.getColor(getDefaultBkColor())));
			int oldgcWidth = gc.getLineWidth();
			// A width of 2 marks an unconnected box, together with the error colour from getColor.
			if(getConnectionElements().size() == 0){
				gc.setLineWidth(2);
			}
			DrawingKit.drawRoundRectangle(gc, getRectangle(), 4f, 4f, false);

			// display the image
			int iconsize = 8;
			((ABSwtResources) ((DisplayingContext) context).getResources())
					.setColorizedColor(getIconColor());
			// The icon is tinted with the kind's colour and drawn with its top-left corner 8
			// pixels up and left of the centre.
			image = ((DisplayingContext) context).getResources().getImage(
					getIconPath());
			if (image != null) {
				gc.drawImage(image, (int) point[0] - iconsize,
						(int) point[1] - iconsize);
			}
			((ABSwtResources) ((DisplayingContext) context).getResources())
					.setColorizedColor(null);

			gc.setBackground(oldBackground);
			gc.setLineWidth(oldgcWidth);
		}
	}

	/**
	 * Example: a written variable on the north side gives "/icons/IRV_W_N.gif"; any other
	 * direction code leaves the path without a file name.
	 */
	private String getIconPath() {
		String iconPath = "/icons/IRV_" + (WRITTEN_VAR.equals(getType()) ? "W_" : "R_");
		switch (getDirection()) {
		case 0: // east
			iconPath += "E.gif";
			break;
		case 4: // west
			iconPath += "W.gif";
			break;
		case 6: // north
			iconPath += "N.gif";
			break;
		case 2: // south
			iconPath += "S.gif";
			break;
		default:
			break;
		}
		return iconPath;

	}

	/**
	 * Grown by 2 on each side so the wider outline of an unconnected box is inside the repaint
	 * area.
	 */
	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		Geometry.copyPoints(getRectangle(), boundingRectangle);
		Geometry.expandRectangle(boundingRectangle, 2, 2);
	}

	/**
	 * Compute the point where a connector attaches to the element: the
	 * element's position moved outwards by half its size, on the side of the
	 * constraint rectangle where the element sits.
	 * 
	 * @return The connection point
	 */
	public float[] getConnectionPoint() {
		final float[] connectionPoint = Geometry.copyPoints(point);
		// Example: centre (100,50) on the east side gives (110,50), the middle of the box's east
		// edge, since the box is 20 wide.
		int size = 10;
		switch (getDirection()) {
		case 0: // east
			connectionPoint[0] += size;
			break;
		case 4: // west
			connectionPoint[0] -= size;
			break;
		case 6: // north
			connectionPoint[1] -= size;
			break;
		case 2: // south
			connectionPoint[1] += size;
			break;
		default:
			break;
		}
		return connectionPoint;
	}

	/**
	 * Find the "direction" of the presentation element relatively to the
	 * constraint rectangle.
	 * 
	 * @return 0 (east), 2 (south), 4 (west) or 6 (north)
	 */
	public int getDirection() {
		// calculate the direction where to show the element in respect to he
		// constraint rectangle.
		return Geometry.positionOfPointRelativeToRectangle(point,
				constraintRectangle());
	}

	/**
	 * Return the constraint rectangle to which the element is bound.
	 * 
	 * @return The rectangle are the points defining a rectangle
	 */
	public float[] constraintRectangle() {
		// The parent's points are used as the rectangle that bounds moves and decides the
		// direction.
		final float[] constraintRectangle = parentElement.getPoints();
		return constraintRectangle;
	}

	public float[] getPoints() {
		return point;
	}

	public void setPoints(float[] point) {
		this.point = point;
	}

	/**
	 * Example: centre (100,50) gives the square (90,40,110,60).
	 */
	public float[] getRectangle() {
		int halfSize = 10;
		return new float[] { point[0] - halfSize, point[1] - halfSize,
				point[0] + halfSize, point[1] + halfSize };
	}

	public SElement createEmptySElement() {
		return DiagramFactory.eINSTANCE.createSElement();
	}

	/**
	 * The runnable's qualified name, the variable's qualified name and the tag become the models
	 * of the stored element; changeType rebuilds this list after a flip.
	 */
	public List<String> getModelDescription() {
		return Arrays.asList(AutosarURIFactory.getAbsoluteQualifiedName(model),
				AutosarURIFactory.getAbsoluteQualifiedName(variable), type);
	}

	/**
	 * Loads position and visibility from the persisted element, replacing the current point array.
	 */
	public void refreshDisplay(SElement element) {
		point = Utils.readPosition(element.getLocation());
		visible = element.isVisible();

	}

	/**
	 * Writes back only values that differ, so an unchanged element is not modified.
	 */
	public void updateAdminData(SElement element) {
		String newPosition = Utils.writePosition(point);
		if (!newPosition.equals(element.getLocation()))
			element.setLocation(Utils.writePosition(point));
		if (visible != element.isVisible()) {
			element.setVisible(visible);
		}
	}

	// copy/paste
	public boolean canBeDeleted() {
		return true;
	}

	/**
	 * Removes the variable from the list that matches the tag.
	 */
	public void delete(ABDiagram diagram) {
		if (WRITTEN_VAR.equals(getType())) {
			model.getWrittenVariables().remove(variable);
		} else {
			model.getReadVariables().remove(variable);
		}

		// If the first connector leads to a split variable element that is left with one
		// connection, the split is undone and the element queued for update.
		if (getConnectionElements().size() > 0) {
			InterRunnableVariableElement irv = (InterRunnableVariableElement) getConnectionElements()
					.get(0).getTarget();
			if (irv != null) {
				if (irv.isSplit()) {
					if (irv.getConnectionsElements().size() == 1) {
						irv.setSplit(false);
						diagram.addElementToUpdate(irv);
					}
				}
			}
		}
	}

	/**
	 * Showing the box also shows a hidden parent runnable, and shows connectors whose target is
	 * already visible; hiding hides every visible connector. Selected connectors are skipped in
	 * both cases.
	 */
	@Override
	public void setVisibleOfGroupRelatedItems(EditingContext context,
			boolean visibility) {
		super.setVisibleOfGroupRelatedItems(context, visibility);

		if (visibility) {
			if (!parentElement.isVisible()) {
				parentElement.setVisible(visibility);
				((ABDiagram) context.getDiagram())
						.addElementToUpdate(parentElement);
				context.invalidate(parentElement);
			}
			for (OneWayConnectorElement con : getConnectionElements()) {
				if (!context.getSelectedElements().contains(con)) {
					if (con.isVisible() == visibility) {
						continue;
					}

					if (con.getTarget().isVisible() != visibility) {
						continue;
					}

					con.setVisibleOfGroupRelatedItems(context, visibility);
				}
			}
		} else {
			for (OneWayConnectorElement con : getConnectionElements()) {
				if(!context.getSelectedElements().contains(con)){
					if(con.isVisible() == visibility){
						continue;
					}
					con.setVisibleOfGroupRelatedItems(context, visibility);
				}
			}
		}
	}

	public Class<?> getParentModelType() {
		return RunnableEntity.class;
	}

	/**
	 * One related object wrapping the variable, with this element attached to it.
	 */
	public List<RelatedObject> searchRelatedElements() {
		List<RelatedObject> relates = new ArrayList<RelatedObject>();
		RelatedObject obj = new RelatedObject(getModel2(), 1);
		obj.addRelatedObject(this);
		relates.add(obj);

		return relates;
	}

	/**
	 * A drop is needed only when the variable is not already among the runnable's
	 * internal-behaviour variables.
	 */
	public boolean needToDropRelatedObject(RelatedObject obj) {
		if (getModel().getInternalBehavior().getInterRunnableVariables()
				.contains(obj.getObject())) {
			return false;
		}
		return true;
	}

	/**
	 * Copies the dropped object into the runnable's internal behaviour and, if the copy is a
	 * variable, replaces the old variable with it in the list that matches the tag; the result is
	 * true in every case.
	 */
	public boolean dropRelatedElements(RelatedObject obj, boolean cut,
			ABDiagramEditor editor) {
		EObject dropped = null;
		EObject target = (EObject) getModel().getInternalBehavior();
		if (obj.getObject() instanceof EObject) {
			dropped = (EObject) obj.getObject();
		}

		if (dropped != null && target != null) {
			EObject copy = editor.getABDiagram().performDropCopy(dropped,
					target);
			if (copy instanceof InterRunnableVariable) {
				if (getType() == READ_VAR) {
					getModel().getReadVariables().remove(getModel2());
					getModel().getReadVariables().add(
							(InterRunnableVariable) copy);
				} else {
					getModel().getWrittenVariables().remove(getModel2());
					getModel().getWrittenVariables().add(
							(InterRunnableVariable) copy);
				}
			}
		}

		return true;
	}
}
