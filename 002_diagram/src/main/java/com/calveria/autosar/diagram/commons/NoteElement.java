/*
 * Implements a diagram note: a box with a folded top-right corner that shows multi-line text and
 * can be linked to one Noteable element. A single four-float rectangle (left, top, right, bottom)
 * serves as geometry, drawing area, hit area and persisted location. move() reshapes that
 * rectangle and applies the same old-to-new transformation to the link's points, so the link
 * follows the note. updateAdminData writes the state into an SNote and refreshDisplay reads it
 * back, with owner references stored as numbered "modelref" properties. The moving flag, set
 * during drags, stops the link and connection polyline from being drawn.
 */
package com.calveria.autosar.diagram.commons;

import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SNote;
import com.calveria.autosar.diagram.emf.diagram.util.ABTextDrawingKit;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Manhattan;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.GC;
import com.calveria.swt.validators.ValueValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import org.artop.aal.common.util.IdentifiableUtil;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Editor for Notes Implementation of a block type element in a diagram.
 */
@SuppressWarnings("restriction")
public class NoteElement extends ABElement<SNote> implements BoxElement, TextEditableInterface {
	/**
	 * Left, top, right, bottom; the same array is returned by getRectangle, getTextRectangle and
	 * getPoints, so callers that mutate it (as move does) change the note directly.
	 */
	private float[] rectangle;
	private String text = null;
	private String uuid = null;
	private Image image = null;
	/**
	 * Owner references persisted as modelref1, modelref2, … in list order; removeLink empties it.
	 */
	private List<String> ownerModel = new ArrayList<String>();
	private boolean isShowConnection = false;
	private boolean moving = false; // while moving a note the polyline should
									// not be drawn

	public void setMoving(boolean moving) {
		this.moving = moving;
	}

	public boolean isShowConnection() {
		return isShowConnection;
	}

	public void setShowConnection(boolean isShowConnection) {
		this.isShowConnection = isShowConnection;
	}

	public List<String> getOwnerModel() {
		return ownerModel;
	}

	public void setOwnerModel(List<String> ownerModel) {
		this.ownerModel = ownerModel;
	}

	private CreateLinkElement createLinkElement = null;

	private Noteable connectedElement;

	public CreateLinkElement getCreateLinkElement() {
		return createLinkElement;
	}

	public void setCreateLinkElement(CreateLinkElement createLinkElement) {
		this.createLinkElement = createLinkElement;
	}

	public Noteable getConnectedElement() {
		return connectedElement;
	}

	public void setConnectedElement(Noteable connectedElement) {
		this.connectedElement = connectedElement;
	}

	/**
	 * Each new note gets a fresh UUID, starts visible with default properties, and owns a
	 * CreateLinkElement bound to itself.
	 */
	public NoteElement() {
		this.uuid = IdentifiableUtil.generateUUID();
		this.visible = true;
		this.properties = getDefaultProperties();
		createLinkElement = new CreateLinkElement(this);
		setCreateLinkElement(createLinkElement);
	}

	/**
	 * This method can change the value of the diagram note element
	 * 
	 * @param uuid
	 *            value returned from the original AUTOSAR model note element.
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * After this, getModel and getModelDescription report the new identifier.
	 */
	public void renewUuid() {
		this.uuid = IdentifiableUtil.generateUUID();
	}

	public void setText(String texte) {
		this.text = texte;
	}

	public void setRectangle(float[] rectangle) {
		this.rectangle = rectangle;
	}

	public String getModel() {
		return uuid;
	}

	public void setModel(Object obj) {
	}

	@Override
	public void move(Handle handle, float[] point, int step, EditingContext context) {
		// A step of -1 ends the drag and clears the flag; any other step keeps it set, so display
		// and selection feedback skip the link.
		this.moving = step != -1;
		context.applyGrid(point);
		// The copy is taken before mutation so the transformation can map the old rectangle onto
		// the new one.
		float[] oldRectangle = Geometry.copyPoints(getRectangle());
		if (handle == null) {
			// No handle means a whole-note drag: the top-left corner lands on the snapped point;
			// e.g. [10,10,110,60] with point [50,40] becomes [50,40,150,90].
			Geometry.translatePointsBy(getRectangle(), point[0] - getRectangle()[0], point[1] - getRectangle()[1]);
		} else {
			// With a handle, only the point with that handle's index moves, resizing the note.
			Geometry.moveRectanglePointTo(getRectangle(), point[0], point[1], handle.getIndex(), 30, 20);
		}

		float[] transformation = Transformation.newTransformation(oldRectangle, this.getRectangle());

		// calculate the move of the link connection, and recalculate the
		// position point of the link connection
		context.invalidate(getCreateLinkElement());
		// The link is invalidated before its points are transformed so its old area is repainted,
		// and the note after, covering its new area.
		Transformation.transform(transformation, getCreateLinkElement().getPoints());
		context.invalidate(this);
	}

	public float[] getRectangle() {
		return rectangle;
	}

	public float[] getTextRectangle() {
		return rectangle;
	}

	public float[] getPoints() {
		return rectangle;
	}

	public void setPoints(float[] point) {
		setRectangle(point);
	}

	public List<Handle> getHandles(EditingContext context) {
		return ABSimpleHandle.createRectangleHandles(this, getRectangle(), true, false);
	}

	public Image getImage() {
		return image;
	}

	@Override
	public void display(GC gc, DisplayingContext context) {
		// Nothing is drawn if either the note or its connected element is hidden.
		if (!isVisible())
			return;
		if(getConnectedElement()!=null){
			if(!getConnectedElement().isVisible())return;
		}
		if (image == null) {
			// Loaded once on first display and then cached in the field.
			image = context.getResources().getImage("/icons/full/etool16/note.GIF");
		}

		float[] points = getPoints();

		drawNote(gc, points, context);

		Rectangle clipping = new Rectangle((int) rectangle[0], (int) rectangle[1], (int) (rectangle[2] - rectangle[0]),
				(int) (rectangle[3] - rectangle[1]));

		if (text != null && !text.equals("")) {
			// Each separator character is a delimiter and runs of them yield no empty tokens, so
			// blank lines are dropped.
			StringTokenizer token = new StringTokenizer(text, System.getProperty("line.separator"));
			String[] texts = new String[token.countTokens()];
			for(int i=0;i<texts.length;i++){
				texts[i]=token.nextToken();
			}
			// Text starts 4 px in from the top-left and wraps at width minus 8, leaving 4 px on
			// each side; a 100 px wide note wraps at 92.
			ABTextDrawingKit.drawText(gc, texts, (int) rectangle[0] + 4, (int) rectangle[1] + 4, clipping,
					context.getResources(), properties, 5, (int) (rectangle[2] - rectangle[0]) - 8, false);
		}

		if (!moving)
			getCreateLinkElement().display(gc, context);
	}

	/**
	 * Based on the source point and destination point,Connect two box-like elements with polyline
	 */
	public float[] buildPolyline(Noteable dest, BoxElement src) {
		// Both anchors start at the rectangle centers.
		float[] srcp = new float[] { (src.getRectangle()[0] + src.getRectangle()[2]) / 2,
				(src.getRectangle()[1] + src.getRectangle()[3]) / 2 };
		float[] destp = new float[] { (dest.getRectangle()[0] + dest.getRectangle()[2]) / 2,
				(dest.getRectangle()[1] + dest.getRectangle()[3]) / 2 };
		// Four position codes of the destination center move the source anchor onto one edge (6
		// top y, 0 right x, 4 left x, 2 bottom y); any other code keeps the center.
		int direction = Geometry.positionOfPointRelativeToRectangle(destp, src.getRectangle());
		if (direction == 6) {
			srcp[1] = src.getRectangle()[1];
		} else if (direction == 0) {
			srcp[0] = src.getRectangle()[2];
		} else if (direction == 4) {
			srcp[0] = src.getRectangle()[0];
		} else if (direction == 2) {
			srcp[1] = src.getRectangle()[3];
		}
		// The already adjusted source anchor is tested against the destination, so this step must
		// follow the first.
		direction = Geometry.positionOfPointRelativeToRectangle(srcp, dest.getRectangle());
		if (direction == 6) {
			destp[1] = dest.getRectangle()[1];
		} else if (direction == 0) {
			destp[0] = dest.getRectangle()[2];
		} else if (direction == 4) {
			destp[0] = dest.getRectangle()[0];
		} else if (direction == 2) {
			destp[1] = dest.getRectangle()[3];
		}
		float[] polyline = Manhattan.routeFor2Rects(srcp, src.getRectangle(), 30, destp, dest.getRectangle(), 30);
		return polyline;
	}

	private void drawNote(GC gc, float[] points, DisplayingContext context) {
		gc.setBackground(context.getResources().getColor(properties.getBgColor()));
		// Five corners: the top edge stops 10 px short of the right and the right edge starts 10
		// px down, cutting off the corner; the last pair closes the shape.
		int[] pointArray = new int[] { Math.round(points[0]), Math.round(points[1]), Math.round(points[2] - 10),
				Math.round(points[1]), Math.round(points[2]), Math.round(points[1] + 10), Math.round(points[2]),
				Math.round(points[3]), Math.round(points[0]), Math.round(points[3]), Math.round(points[0]),
				Math.round(points[1]) };
		gc.fillPolygon(pointArray);

		gc.drawLine(Math.round(points[0]), Math.round(points[1]), Math.round(points[2] - 10), Math.round(points[1]));
		gc.drawLine(Math.round(points[0]), Math.round(points[1]), Math.round(points[0]), Math.round(points[3]));
		gc.drawLine(Math.round(points[0]), Math.round(points[3]), Math.round(points[2]), Math.round(points[3]));
		gc.drawLine(Math.round(points[2]), Math.round(points[3]), Math.round(points[2]), Math.round(points[1] + 10));
		// Diagonal of the folded corner; the next two lines draw its inner vertical and horizontal
		// edges.
		gc.drawLine(Math.round(points[2] - 10), Math.round(points[1]), Math.round(points[2]),
				Math.round(points[1] + 10));
		gc.drawLine(Math.round(points[2] - 10), Math.round(points[1]), Math.round(points[2] - 10),
				Math.round(points[1] + 10));
		gc.drawLine(Math.round(points[2] - 10), Math.round(points[1] + 10), Math.round(points[2]),
				Math.round(points[1] + 10));
	}

	@Override
	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		// The 2 px expansion covers outline pixels that would otherwise fall outside.
		Geometry.copyPoints(rectangle, boundingRectangle);
		// We extend the bounds by 2 pixels to avoid clipping
		Geometry.expandRectangle(boundingRectangle, 2f, 2f);
	}

	/**
	 * Besides setting the text, the note is queued with the diagram so the change is recorded.
	 */
	public Action getSaveTextAction(final EditingContext context, final String text) {
		Action action = new Action.Stub("Edit text") {
			public void run() {
				NoteElement.this.setText(text);
				((ABDiagram) context.getDiagram()).addElementToUpdate(NoteElement.this);
			}
		};
		return action;
	}

	@Override
	public List<Action> getActions(final EditingContext context) {
		final List<Action> actions = super.getActions(context);
		// Opens the popup editor; saving goes through getSaveTextAction.
		Action.Stub editNote = new Action.Stub("Edit text") {
			public void run() {
				TextFieldPopup.showTextField(context, NoteElement.this);
			}

			public int getExecutionModel() {
				return 0;
			}
		};
		editNote.setStyle(8);
		actions.add(editNote);

		// The connection actions are prepended at indexes 0 and 1, ahead of the inherited actions
		// and the edit action.
		if(((ABDiagram)context.getDiagram()).isEnableLinkedNote()){
			Action.Stub deleteConnector = new Action.Stub("Delete Connection", null, 3) {
				public void run() {
					removeLink(context);
				}
	
				public int getVisibility() {
					// Re-evaluated on each query, so the code returned changes as soon as the link
					// is removed or made.
					return NoteElement.this.getConnectedElement() == null ? 3 : 1;
				}
			};
			actions.add(0, deleteConnector);
	
			actions.add(1, new Action.Stub(131));
		}
		return actions;
	}

	public String getText() {
		return text;
	}

	public void hitTesting(float[] detectionPoint, float[] selectionAreaRectangle, List<Element> hitTestResult,
			EditingContext context) {
		if (!isVisible())
			return;
		// The computation of hit testing uses the condition that a point cannot
		// be detected in two different elements.

		if (getCreateLinkElement().hitTesting(detectionPoint, selectionAreaRectangle, context)) {
			hitTestResult.add(getCreateLinkElement());
			return;
		}

		if (hitTesting(detectionPoint, selectionAreaRectangle, context))
			hitTestResult.add(this);
	}

	@Override
	public void getSelectionFeedback(List<Displayable> result, EditingContext context) {
		if (!isVisible())
			return;
		// Feedback is suppressed under the same visibility rule as display.
		if(getConnectedElement()!=null){
			if(!getConnectedElement().isVisible())return;
		}
		super.getSelectionFeedback(result, context);
		// The polyline is built afresh from the current rectangles each time feedback is
		// requested.
		if (isShowConnection && !moving && getConnectedElement() != null) {
			result.add(new NoteConnection(buildPolyline(connectedElement, this)));
		}
	}

	public boolean hitTesting(float[] detectionPoint, float[] selectionAreaRectangle, EditingContext context) {

		if (!isVisible())
			return false;

		// A point means click testing; a null point means area selection with the rectangle.
		if (detectionPoint != null) {
			return (Geometry.rectangleContainsPoint(rectangle, detectionPoint));
		} else {
			return (Geometry.rectangleIntersectsRectangle(rectangle, selectionAreaRectangle));
		}
	}

	@Override
	public SNote createEmptySElement() {
		return DiagramFactory.eINSTANCE.createSNote();
	}

	@Override
	public List<String> getModelDescription() {
		return Collections.singletonList(uuid);

	}

	@Override
	public void updateAdminData(SNote element) {
		if (element == null)
			return;
		// Each value is written only when it differs from the stored one; a null text leaves the
		// stored text unchanged.
		String newPosition = Utils.writePosition(rectangle);
		if (!newPosition.equals(element.getLocation()))
			element.setLocation(Utils.writePosition(rectangle));
		String newColor = Utils.stringOfRGB(properties.getBgColor());
		if (newColor != null && !newColor.equals(element.getColor()))
			element.setColor(Utils.stringOfRGB(properties.getBgColor()));
		if (this.visible != element.isVisible())
			element.setVisible(this.visible);
		if (this.text != null && !text.equals(element.getText()))
			element.setText(text);
		properties.updateAdminData_Text(element);
		// clear modelref
		for (int i = 0; i < element.getProperties().size(); i++) {
			// Clears modelref1 up to modelrefN, N being the current property count, before the
			// current list is written.
			if (Utils.getProperty(element, "modelref" + (i + 1)) != null) {
				Utils.setProperty(element, "modelref" + (i + 1), null);
			}
		}
		//add modelref
		for (int i = 0; i < ownerModel.size(); i++) {
			// ownerModel [a, b] becomes modelref1 = a and modelref2 = b.
			Utils.setProperty(element, "modelref" + (i + 1), ownerModel.get(i));
		}
	}

	@Override
	public void refreshDisplay(SNote element) {
		// Requires the SNote to carry at least one model; its first entry becomes the identifier.
		this.uuid = (String) element.getModels().get(0);
		this.rectangle = Utils.readPosition(element.getLocation());
		this.properties.setBkColor(Utils.RGBOfString(element.getColor()));
		this.visible = element.isVisible();
		this.text = element.getText();
		properties.refreshDisplay_Text(element);
		// read modelref
		ownerModel.clear();
		// Scans modelref1 to modelrefN in order, skipping missing ones, so gaps close up in
		// ownerModel.
		for (int i = 0; i < element.getProperties().size(); i++) {
			if (Utils.getProperty(element, "modelref" + (i + 1)) != null) {
				ownerModel.add(Utils.getProperty(element, "modelref" + (i + 1)));
			}
		}
	}

	@Override
	public boolean canBeDeleted() {
		return true;
	}

	@Override
	public void delete(ABDiagram diagram) {
		// Removal is queued with the diagram and the note leaves the element list immediately,
		// then detaches from its connected element.
		diagram.addElementToRemove(this);
		diagram.getElements().remove(this);
		// remove this note from the connected element
		if (connectedElement != null) {
			connectedElement.getNoteElements().remove(this);
		}

	}

	@Override
	public boolean canBeHidden() {
		return true;
	}

	@Override
	public ABElementProperties getDefaultProperties() {
		// Pale yellow background, 8 pt Times New Roman, black foreground.
		ABElementProperties abp = new ABElementProperties("Note elements", true, new RGB(249, 254, 184),
				new FontData("Times New Roman", 8, 0), new RGB(0, 0, 0));
		return abp;
	}

	public String getUuid() {
		return uuid;
	}

	/**
	 * Requires a connected element. Emptying ownerModel makes the next updateAdminData clear the
	 * stored modelref properties.
	 */
	public void removeLink(EditingContext context) {
		ownerModel.clear();
		if (connectedElement.getNoteElements().contains(NoteElement.this)) {
			connectedElement.getNoteElements().remove(NoteElement.this);
		}
		connectedElement = null;
		((ABDiagram) context.getDiagram()).addElementToUpdate(this);
		context.invalidate(this);
	}

	@Override
	public String getTextEditActionName() {
		return "Edit Note text";
	}

	@Override
	public ValueValidator<String> getTextValidator() {
		return null;
	}

}
