package com.calveria.autosar.diagram.commons;

import com.calveria.autosar.diagram.emf.copypaste.CopyPasteInterface;
import com.calveria.autosar.diagram.emf.copypaste.RelatedObject;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Transformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Image;

/**
 * The ABElement extends the Element class from SwtGendia and present an element of a diagram that will be
 * displayed in the diagram. This drawable element can make reference to an element of the EMF model.
 * <p>
 * 
 * @param <S>
 *            the type of the element that extend SElement of the diagram model. This element keep information of the
 *            element to serialize or store in the XML file.
 */
public abstract class ABElement<S extends SElement> extends Element.Stub implements Cloneable, CopyPasteInterface {
	/** the property : a value of false indicates that the shape is hidden and a value of true indicates that the
	 *   shape is seen */
	protected boolean							visible			= true;
	/** The common properties for all element */
	protected ABElementProperties				properties;

	/**************************************************************************************************************/
	// It's possible for all element to have note elements attached
	protected List<NoteElement>					noteElements	= new ArrayList<NoteElement>();

	/**
	 * Get the properties of the element.
	 * <p>
	 * 
	 * @return the properties.
	 */
	public ABElementProperties getProperties() {
		return properties;
	}

	/**
	 * Set the properties of the element.
	 * <p>
	 * 
	 * @param properties
	 *            the properties to assign
	 */
	public void setProperties(ABElementProperties properties) {
		this.properties = properties;
	}

	/**************************************************************************************************************/
	/**
	 * Get the bounding rectangle of the element. The default implementation does nothing.
	 * <p>
	 * 
	 * @param boundingRectangle
	 *            the rectangle to fill
	 * @param context
	 *            the displaying context
	 */
	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
	}

	/**
	 * Handle a drop on the element. The default implementation does nothing.
	 * <p>
	 * 
	 * @param value
	 *            the drop event
	 * @param object
	 *            the dropped object
	 * @param diagram
	 *            the diagram
	 * @param clickedPoint
	 *            the point of the drop
	 */
	public void drop(DropTargetEvent value, Object object, Diagram diagram, float[] clickedPoint) {
	}

	/**
	 * This method is used to move an element with keypad keys. The default implementation add the element to the
	 * context.
	 * <p>
	 * 
	 * @param point
	 *            the moving point in diagram coordinate
	 * @param step
	 *            indicate what kind of move must be done 0 => translation : the elements are moved of dx dy
	 *            -1=begin => the moving is started, elements must be modified -1=end the moving is ended, element
	 *            <p>
	 *            have to be updated to reflect the moved parameters
	 * @param context
	 *            the editing context
	 */
	public void moveByKeyPressed(float[] point, int step, EditingContext context) {
		// The default moves nothing. It only records this element as touched, on every step, so
		// the context updates it.
		context.getTouchedElements().add(this);
	}

	/**
	 * Get the visibility status of the element.
	 * <p>
	 * 
	 * @return true if the element it visible
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Set the visibility status of the element.
	 * <p>
	 * 
	 * @param isVisible
	 *            true to set the element visible
	 */
	public void setVisible(boolean isVisible) {
		this.visible = isVisible;
	}

	/**
	 * Get the reference point of the element. Many Features that act on element take into account this point when
	 * displaying themself or when acting on the elements.
	 * <p>
	 * 
	 * @return the point coordinates as float {x,y}
	 */
	public float[] getReferencePoint() {
		// The reference point is point 0 of getPoints(). Subclasses whose first point is not the
		// anchor should override this.
		return Geometry.getPoint(getPoints(), 0);
	}

	/**************************************************************************************************************/
	// Note element part
	// The element method can be redefined directly in this abstract element
	/**
	 * Move the specified handle. The handle is an object that knows how to move the elements associated to it.
	 * <p>
	 * The main goal of the method is to resume all modification related to a modification and display the relevant
	 * modification after a handle has been modified and before the commit is done.
	 * <p>
	 * The actual modification has not to be done here, only the visible effect must be done on a displayable element.
	 * 
	 * @param handle
	 *            the handle to move
	 * @param point
	 *            the moving point in diagram coordinate
	 * @param step
	 *            indicate what kind of move must be done 0 => translation the handle is moved of dx dy -1 = begin the
	 *            moving is started, the handle must be modified -1 = end the moving is ended, element have to be updated
	 *            to reflect the moved parameters
	 * @param context
	 *            the editing context
	 */
	public void move(Handle handle, float[] point, int step, EditingContext context) {
		// Only a Noteable drags its notes along. The note rectangles get the same transformation
		// as the Noteable's own rectangle, so their offset from it is kept. oldRectangle stays the
		// start of that transformation while newRectangle is translated.
		if (this instanceof Noteable) {
			//Here we move a Noteable ... move the NoteElement too
			float[] oldRectangle = Geometry.copyPoints(((Noteable) this).getRectangle());
			final float[] newRectangle = Geometry.copyPoints(((Noteable) this).getRectangle());
			// Move an element .
			if (handle == null) {
				// The handle is null the element is moved by dragging
				// the new point contain the mouse position : we set the element on it
				Geometry.translatePointsBy(newRectangle, point[0] - newRectangle[0], point[1] - newRectangle[1]);
				// We compute the transformation used to move
				float[] transformation = Transformation.newTransformation(oldRectangle, newRectangle);
				// We apply the same transformation to all connections
				for (NoteElement noteElement : noteElements) {
					// Invalidate both parts
					context.invalidate(noteElement);
					Transformation.transform(transformation, noteElement.getRectangle());
					// The note leaves the moving state only on the -1 step. Every other step keeps
					// it moving.
					noteElement.setMoving(step != -1); // Still moving until the end step
					// The touched notes are handed to the editing context with this element, so
					// they are updated along with it.
					context.getTouchedElements().add(noteElement);
					context.invalidate(noteElement);
				}
			}
		}
	}

	/**
	 * Get the selection feedback of the element. The selection feedback is the visual modification done on the element
	 * due to the selection of the element. For example a polygon has the handles and sometimes the edge to display.
	 * <p>
	 * Connections between Noteable and Notelement are displayed for both elements even if their values are not
	 * selected.
	 * <p>
	 * Connections between Noteable and Notelement are displayed also as the extremity of the connections has eventually
	 * be moved
	 * 
	 * @param result
	 *            a list with a predefined size. This list now contains the objects that are the selection feedback. The
	 *            list has a minimum capacity predefined that is to keep in the case it is used in another similar call.
	 *            <p>
	 *            This mechanism allows to store this list as a member of the drawing and to used it again avoiding the
	 *            building each time a list when the selection feedback changed.
	 * @param context
	 *            the editing context
	 */
	public void getSelectionFeedback(List<Displayable> result, EditingContext context) {
		// The base feedback, such as handles, comes first. Note connections are appended after it.
		super.getSelectionFeedback(result, context);
		if (this instanceof Noteable) {
			for (NoteElement noteElement : noteElements) {
				// Connections to hidden notes are not drawn.
				if (noteElement.isVisible()) {
					result.add(new NoteConnection(noteElement.buildPolyline((Noteable) this, noteElement)));
				}
			}
		} else if (this instanceof NoteElement) {
			// .. or the connection of a NoteElement if this is a NoteElement ...
			Noteable connectedElement = ((NoteElement) this).getConnectedElement();
			// A note with no connected element gets no connection line.
			if (connectedElement != null) {
				result.add(new NoteConnection(((NoteElement) this).buildPolyline(connectedElement, (BoxElement) this)));
			}
		}
	}

	/**
	 * Get the list of note elements.
	 * <p>
	 * 
	 * @return a list of note elements
	 */
	public List<NoteElement> getNoteElements() {
		return noteElements;
	}

	/**************************************************************************************************************/
	/**
	 * Get the points of the element. This method returns the double points in a simple array of float : as this
	 * attribute is often use for display purpose it uses float type. This attribute is used in the ElementDrawer to
	 * compute the bounding box of the element or to determine if a click on the screen is on the element or not.
	 * <p>
	 * 
	 * @return the reference points
	 */
	public abstract float[] getPoints();

	/**
	 * Create an empty SElement corresponding to the current element type.
	 * <p>
	 * 
	 * @return the new instance of an SElement.
	 */
	public abstract S createEmptySElement();

	/**
	 * Update the information in the SElement from the currently drawn element.
	 * <p>
	 * 
	 * @param sElement
	 *            the SElement to update.
	 */
	public abstract void updateAdminData(S sElement);

	/**
	 * Update the Element using information in a SElement.
	 * <p>
	 * 
	 * @param sElement
	 *            the SElement to use.
	 */
	public abstract void refreshDisplay(S sElement);

	/**
	 * Get the modelDescription.
	 * <p>
	 * 
	 * @return the modelDescription.
	 */
	public abstract List<String> getModelDescription();

	/**************************************************************************************************************/

	/**
	 * This methods must not be called directly : it is a generic version to update the admin data of the serializable
	 * element for this drawn element. The parameter is cast in the parametrised type.
	 * <p>
	 * 
	 * @param sElement
	 *            latter transform in the good parametrised type
	 */
	protected void udpateAdminDataUntyped(SElement sElement) {
		// Because of erasure the cast to S is not checked here. Passing the wrong SElement subtype
		// fails in the subclass's updateAdminData instead.
		@SuppressWarnings("unchecked")
		S tSElement = (S) sElement;
		updateAdminData(tSElement);
	}

	/**************************************************************************************************************/
	/**
	 * Check if the element can be deleted in the diagram.
	 * <p>
	 * 
	 * @return true if the element can be deleted in the diagram
	 */
	public boolean canBeDeleted() {
		return false;
	}

	/**
	 * This method can be overloaded to remove an element from the model.
	 * <p>
	 * @param diagram current diagram.
	 */
	public void delete(ABDiagram diagram) {
		// the default method remove the model elt if this is an EOBject
		if (getModel() instanceof EObject) {
			EcoreUtil.delete((EObject) getModel());
		}
	}

	/**
	 * Check if the element can be hidden in the diagram.
	 * <p>
	 * 
	 * @return true if the element can be hidden in the diagram
	 */
	public boolean canBeHidden() {
		return false;
	}

	/**
	 * Set the visibility of the item. This method is called only if the element can be hidden. The default
	 * implementation exist and set the visibility.
	 * <p>
	 * 
	 * @param editContext
	 *            the editor context.
	 * @param isVisible
	 *            visibility to set.
	 */
	public void setVisibleOfGroupRelatedItems(EditingContext editContext, boolean isVisible) {
		setVisible(isVisible);
		((ABDiagram)editContext.getDiagram()).addElementToUpdate(this);
		// A hidden element is taken out of the selection, so no handles or feedback stay on an
		// invisible shape.
		if (isVisible == false) {
			editContext.getSelectedElements().remove(this);
		}
		// Invalidate last, so the repaint sees the final visibility and selection.
		editContext.invalidate(this);
	}

	/**************************************************************************************************************/
	public ABElementProperties getDefaultProperties() {
		return null;
	}

	/**************************************************************************************************************/

	/**
	 * Get the relative image of this element.
	 * <p>
	 * 
	 * @return the image.
	 */
	public Image getImage() {
		return null;
	}

	public Class<?> getParentModelType() {
		return null;
	}

	/**
	 * Set the model containing the information of the element.
	 * <p>
	 * 
	 * @param model
	 *            the model associated to this element.
	 */
	public void setModel(Object model) {
	}

	/**
	 * Set the second model containing the information of the element.
	 * <p>
	 * 
	 * @param model2
	 *            the second model associated to this element.
	 */
	public void setModel2(Object model2) {
	}

	/**
	 * Set the points of the element.
	 * <p>
	 * 
	 * @param drawingRectangle
	 *            the new points
	 */
	public void setPoints(float[] drawingRectangle) {
	}

	/**************************************************************************************************************/
	/**
	 * Indicate if the element can be copied.
	 * <p>
	 * 
	 * @return true if it can be copied
	 */
	public boolean canBeCopied() {
		return true;
	}

	/**************************************************************************************************************/
	/**
	 * Perform the drop of the elements.
	 * <p>
	 * 
	 * @param elementDropped
	 *            the dropped elements.
	 * @param cut
	 *            indicates if this is a cut (true) or a copy (false).
	 * @param diagramEditor
	 *            the diagram editor.
	 * @param newTopLeftPos
	 *            new position of the elements
	 * @return true if the drop has been done.
	 */
	public boolean performDrop(ABElement<?> elementDropped, boolean cut, ABDiagramEditor diagramEditor, final float[] newTopLeftPos) {
		ABDiagram aBDiagram = diagramEditor.getABDiagram();
		EObject targetEObject = null;
		EObject copyEObject = null;
		// Both models must be EObjects. Otherwise nothing is moved or copied, but true is still
		// returned.
		if (getModel() instanceof EObject) {
			targetEObject = (EObject) getModel();
		}
		if (elementDropped.getModel() instanceof EObject) {
			copyEObject = (EObject) elementDropped.getModel();
		}
		if ((targetEObject != null) && (copyEObject != null)) {
			// On cut the model object is moved under the target. On copy a copy is created. The
			// diagram element is added only when the diagram returns a destination object.
			if (cut == true) {
				EObject destinationEObject = aBDiagram.performDropMove(copyEObject, targetEObject);
				if (destinationEObject != null) {
					addElementToDiagram(aBDiagram, elementDropped, destinationEObject, newTopLeftPos);
				}
			} else {
				EObject destinationEObject = aBDiagram.performDropCopy(copyEObject, targetEObject);
				if (destinationEObject != null) {
					addElementToDiagram(aBDiagram, elementDropped, destinationEObject, newTopLeftPos);
				}
			}
		}
		// This is always true, including when nothing was added.
		return true;
	}

	/**
	 * The method add the element to the diagram when a drag&drop (copy or move) is done.
	 * <p>
	 * 
	 * @param aBDiagram
	 *            the diagram receiving the element
	 * @param elementDropped
	 *            the dropped element
	 * @param eObject
	 *            the model of the new element
	 * @param newPos
	 *            the position of the new element.
	 */
	protected void addElementToDiagram(ABDiagram aBDiagram, ABElement<?> elementDropped, EObject eObject, final float[] newPos) {
		// The dropped element itself is reused for the new model. This relies on a subclass
		// overriding setModel, because the default ignores the value.
		elementDropped.setModel(eObject);
		Utils.setPosition(elementDropped, newPos);
		aBDiagram.addElementToAdd(elementDropped);
	}

	/**************************************************************************************************************/
	/**
	 * Return the list of objects that are related to the object itself and must be copied at the same time : the
	 * related object defined a relation between the object itself and the target object (see
	 * {@link RelatedObject#getRelatedToTarget()}) and a relation between the object itself and the related object
	 * (see {@link RelatedObject#getRelatedToObject()}). Related object can be replaced by a substitute object with
	 * {@link RelatedObject#setSubstituteObject(EObject)}.
	 * <p>
	 * The default implementation returns an empty list.
	 * 
	 * @return the list of related objects.
	 */
	public List<RelatedObject> searchRelatedElements() {
		return new ArrayList<RelatedObject>();
	}

	/**
	 * Return true if the related object must really be dropped. The default implementation returns false.
	 * <p>
	 * 
	 * @param relatedObject
	 *            the related object to decide if it must be dropped
	 * @return true if the related object must be dropped.
	 */
	public boolean needToDropRelatedObject(RelatedObject relatedObject) {
		return false;
	}

	/**
	 * Perform the drop of related objects if the elements has some. The Related objects contains source and target :
	 * when object are copied the targets must also be copied. The targets to copy are computed by the search target
	 * method that read the list of RelatedObjects. The related objects of a target are the source object.
	 * <p>
	 * 
	 * @param relatedObject
	 *            the source and target object
	 * @param cut
	 *            indicates if this is a cut (true) or a copy (false).
	 * @param diagramEditor
	 *            the diagram editor in which the object are added.
	 * @return true if the related elements must be set.
	 */
	public boolean dropRelatedElements(RelatedObject relatedObject, boolean cut, ABDiagramEditor diagramEditor) {
		return true;
	}

	/**************************************************************************************************************/
	@Override
	public ABElement<?> clone() {
		// clone() and deepClone() are the same operation. Overriding deepClone also changes
		// clone().
		return deepClone();
	}

	public ABElement<?> deepClone() {
		try {
			// super.clone() is a field-by-field copy. Only the fields replaced below stop being
			// shared with the original.
			ABElement<?> result = (ABElement<?>) super.clone();
			// The clone gets its own list, but the NoteElement instances in it are shared with the
			// original.
			result.noteElements = new ArrayList<NoteElement>(noteElements);
			// for building the clone of element. Not really fined ...but enough for our needs
			if (getPoints() != null) {
				// The point array is copied so that geometry edits on the clone leave the original
				// unchanged. This takes effect only in subclasses that override setPoints.
				result.setPoints(Arrays.copyOf(getPoints(), getPoints().length));
			}
			if (properties != null) {
				result.setProperties(properties.clone());
			}
			return result;
		} catch (CloneNotSupportedException e) {
			// This class implements Cloneable, so this exception is not expected here.
			throw new InternalError(e.toString());
		}
	}
}
