/*
 * Controls an ECU mapping diagram drawn on an SWT control: it accepts dragged signals on port
 * elements, provides fit-to-selection and fit-to-height zoom actions, and repaints damaged areas.
 * During a drag, dragOver converts the cursor into diagram coordinates with the inverse of the
 * transformation matrix, finds the port under it and asks DataMapping_ExtendedApi.canMap whether
 * the signal chosen in the signal explorer may be mapped there. drop passes a point converted the
 * same way to the diagram inside an executed action. The zoom helpers only set windowOrigin and
 * zoom, so their actions call zoomOrScrollChanged afterwards. The paint listener draws the
 * background, elements and feedback, applies a pending fit-to-page once, and resets
 * mergedDamagedRectangle.
 */
package com.calveria.autosar.diagram.ecumapping.editor;

import autosar3x.system.fibex.fibexcore.corecommunication.AbstractSignal;
import autosar3x.system.fibex.fibexcore.coretopology.CommunicationCluster;

import com.calveria.ab.common30.ui.extendedapi.system.DataMapping_ExtendedApi;
import com.calveria.autosar.diagram.composition30.elements.PortElement;
import com.calveria.autosar.diagram.composition30.utils.ISimulationBridge;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;
import com.calveria.swt.graphics.SWTGC;

import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

public class EcuMappingDiagramController extends DiagramController {
	/**
	 * Current key event
	 */
	protected KeyEvent keyEvent = null;
	
	public ISimulationBridge provider = null;
	
	/**
	 * Whether the diagram is fitted to the page at the first on-screen paint.
	 */
	protected boolean fitToPageAtStartUp = false;
	/**
	 * Keep in the mergedDamagedRectangle the bounds of the merged invalidated
	 * rectangles occurring between two consecutive paints.
	 */
	private final float[] mergedDamagedRectangle = new float[4];

	/**
	 * Starts with a null merged damage rectangle and a 10 by 10 grid, then registers the control
	 * as a drop target that accepts only TextTransfer data for copy, move and link operations.
	 */
	public EcuMappingDiagramController(Diagram diagram, int destinationKind, float scale, Control control) {
		super(diagram, destinationKind, 1.0f, control);
		Geometry.setNullRectangle(mergedDamagedRectangle);
		grid = new float[] { 10.0f, 10.0f };
		
	    DropTarget target = new DropTarget(control, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK);
	    target.setTransfer(new Transfer[] { TextTransfer.getInstance() });
	    target.addDropListener(new DropTargetAdapter() {
	    	// Holds the signal captured the first time the cursor is over a port during a drag;
	    	// dragEnter clears it so each new drag reads the explorer selection afresh.
	    	AbstractSignal initialSelection = null;
	    	public void dragEnter(DropTargetEvent event){
	    		initialSelection = null;
	    	}
	        public void dragOver(DropTargetEvent event){
				// Event coordinates are display coordinates: toControl makes them relative to the
				// control, and the inverse transform turns them into diagram coordinates for
				// getPortElementFromPoint.
				Point p = getControl().toControl(event.x, event.y);
				float[] point = Geometry.fromSWTPoint(p);
				Transformation.inverseTransform(getTransformationMatrix(), point);
				PortElement portElement = ((EcuMappingDiagram)getDiagram()).getPortElementFromPoint(point[0], point[1]);
	        	boolean canDrop = false;
	        	EcuMappingEditor editor = ((EcuMappingDiagram)getDiagram()).getEditor();
	        	SignalMappingControl signalMappingControl = editor.getSignalMappingControl();
	        	if (portElement != null) {
	        		if(initialSelection==null){// remember the signal selected when the drag first reached a port
	        			initialSelection = (AbstractSignal)signalMappingControl.getSignalExplorer().getSelection();
	        		}
	        		// A signal already mapped to this port leaves canDrop false; otherwise canMap
	        		// decides using the system and the cluster chosen in the communication cluster
	        		// field.
	        		if (!portElement.getMappedSignals().contains(initialSelection)) {
	        			CommunicationCluster commCluster = (CommunicationCluster)signalMappingControl.communicationClusterField.getValue();
	        			canDrop = DataMapping_ExtendedApi.canMap(initialSelection, portElement.getModel(), editor.getSystem(), commCluster);
					}
	        	} 
	        	// DROP_MOVE marks an allowed target, and DROP_NONE refuses empty space, an already
	        	// mapped signal or a rejected mapping.
	        	if (canDrop) {
	        		event.detail = DND.DROP_MOVE;
	        	}
	        	else {
	        		event.detail = DND.DROP_NONE;
	        	}
	        }
			public void drop(final DropTargetEvent event) {
				// The selection is read again when the drop happens rather than taken from
				// initialSelection, and is held final so the action can use it later.
				final AbstractSignal selection = (AbstractSignal)((EcuMappingDiagram)getDiagram()).getEditor().getSignalMappingControl().getSignalExplorer().getSelection();
				getActionExecuter().executeAction(new Action.Stub("Drop") {
					public void run() {
						// Repeats the dragOver conversion from display to diagram coordinates,
						// using the captured drop event.
						final Point p = getControl().toControl(event.x, event.y);
						float[] point = Geometry.fromSWTPoint(p);
						Transformation.inverseTransform(getTransformationMatrix(), point);
						((EcuMappingDiagram)getDiagram()).drop(event, selection, point[0], point[1]);
					}
		        });
			}
	    });
	}
	/**
	 * @return the fitToPageAtStartUp
	 */
	public boolean isFitToPageAtStartUp() {
		return fitToPageAtStartUp;
	}
	/**
	 * @param pFitToPageAtStartUp the fitToPageAtStartUp to set
	 */
	public void setFitToPageAtStartUp(boolean pFitToPageAtStartUp) {
		fitToPageAtStartUp = pFitToPageAtStartUp;
	}
	/**
	 * getFitToSelectionAction.
	 * @return the new instance of the action object.
	 */
	public Action getFitToSelectionAction() {
		// run recomputes windowOrigin and zoom first; zoomOrScrollChanged must come after it,
		// because the setter only changes fields.
		return new Action.Stub("Fit To Selection", null, 3) {
			public void run() {
				setFitToSelectionZoom();
				zoomOrScrollChanged();
			}
			public int getExecutionModel() {
				return 0;
			}
		};
	}
	/**
	 * setFitToSelectionZoom.
	 */
	protected void setFitToSelectionZoom() {
		// set to the elements bounds rectangle to fit to
		if (!getSelectedElements().isEmpty()) {
			// The target rectangle is the union of every selected element's bounds, merged into a
			// rectangle that starts out null.
			float[] elementBounds = new float[4];
			float[] diagramBounds = new float[4];
			Geometry.setNullRectangle(diagramBounds);
			Iterator<Element> iterator = getSelectedElements().iterator();
			while (iterator.hasNext()) {
				Element element = iterator.next();
				element.getBounds(elementBounds, this);
				Geometry.rectangleMergeWithRectangle(diagramBounds, elementBounds);
			}
			// The margin is 5% of the smaller side: a union 200 wide and 100 high gives 0.05 * 100
			// = 5, and the rectangle is expanded by 5 horizontally and vertically.
			float margin = 0.05f * Math.min(
					diagramBounds[2] - diagramBounds[0],
					diagramBounds[3] - diagramBounds[1]);
			Geometry.expandRectangle(diagramBounds, margin, margin);
			
			float[] controlBounds = getControlBounds();
			float[] tr = Transformation.newTransformation(diagramBounds, controlBounds);
			// tr[0] and tr[3] serve as the horizontal and vertical factors, and the smaller one
			// keeps the whole rectangle visible both ways. zoom is that factor divided by scale,
			// and the view origin is the rectangle's top-left corner.
			float transformationScale = Math.min(tr[0], tr[3]);
			windowOrigin[0] = diagramBounds[0];
			windowOrigin[1] = diagramBounds[1];
			zoom = transformationScale / scale;
		}
		else {
			// With nothing selected, the whole page is fitted instead.
			setFitToPageZoom();
		}
	}
	
	/**
	 * getFitToHightAction.
	 * @return the new instance of the action object.
	 */
	public Action getFitToHightAction() {
		return new Action.Stub("Fit To Hight") {
			public void run() {
				setFitToHightZoom();
				zoomOrScrollChanged();
			}
			public int getExecutionModel() {
				return 0;
			}
		};
	}
	/**
	 * setFitToHightZoom.
	 */
	protected void setFitToHightZoom() {
		// set to the elements bounds rectangle
		float[] diagramBounds = Geometry.copyPoints(diagram.getElementsBounds(this));
		float margin = 0.05f * Math.min(
				diagramBounds[2] - diagramBounds[0],
				diagramBounds[3] - diagramBounds[1]);
		Geometry.expandRectangle(diagramBounds, margin, margin);
		
		float[] controlBounds = getControlBounds();
		float[] tr = Transformation.newTransformation(diagramBounds, controlBounds);
		// Only the vertical factor sets the zoom, so the height fills the control and the width
		// may overflow or leave space.
		float transformationScale = tr[3];
		windowOrigin[0] = diagramBounds[0];
		windowOrigin[1] = diagramBounds[1];
		zoom = transformationScale / scale;
	}
	
	/**
	 * Gets the keyEvent.
	 * @return the keyEvent.
	 */
	public KeyEvent getKeyEvent() {
		return keyEvent;
	}
	
	/**
	 * Callback for notification of the selected elements modification.
	 * @param oldSelectedList the previous selected elements list.
	 * @param newSelectedList the new selected elements list.
	 */
	public void updateSelectionChange(List<Element> oldSelectedList, List<Element> newSelectedList) {
		propertyChangeSupport.firePropertyChange("selection", oldSelectedList, newSelectedList);
	}
	
	@Override
	public void invalidateRectangle(float[] damagedRectangle) {
		final float[] mergedDamagedRectangle = new float[4];	
		// A null rectangle means everything is damaged, so the whole control is redrawn unless it
		// has been disposed.
		if (damagedRectangle == null) {
			Geometry.setLargestRectangle(mergedDamagedRectangle);
			if (!control.isDisposed()) {
				control.redraw();
			}
		} else {
			// A rectangle with no width or no height needs no repaint; nor does one whose two
			// corners already lie inside the merged rectangle.
			if (damagedRectangle[0] >= damagedRectangle[2] || damagedRectangle[1] >= damagedRectangle[3]) {
				// The damaged rectangle is empty
				return;
			} else if (Geometry.rectangleContainsPoint(mergedDamagedRectangle, damagedRectangle[0], damagedRectangle[1]) &&
					Geometry.rectangleContainsPoint(mergedDamagedRectangle, damagedRectangle[2], damagedRectangle[3])) {
				// The damaged rectangle is already contained within the merged damaged rectangle
				return;
			}
			// After merging, the damage is clipped to the visible area widened by 50 on each side,
			// so changes far off screen do not enlarge the repaint.
			Geometry.rectangleMergeWithRectangle(mergedDamagedRectangle, damagedRectangle);

			float[] visibleBound = getVisibleAreaBounds();
			Geometry.expandRectangle(visibleBound, 50, 50);
			mergedDamagedRectangle[0] = Math.max(mergedDamagedRectangle[0], visibleBound[0]);
			mergedDamagedRectangle[1] = Math.max(mergedDamagedRectangle[1], visibleBound[1]);
			mergedDamagedRectangle[2] = Math.min(mergedDamagedRectangle[2], visibleBound[2]);
			mergedDamagedRectangle[3] = Math.min(mergedDamagedRectangle[3], visibleBound[3]);
			// Ask for a control repaint
			final float x1 = Transformation.transformX(transformationMatrix, mergedDamagedRectangle[0], mergedDamagedRectangle[1]);
			final float y1 = Transformation.transformY(transformationMatrix, mergedDamagedRectangle[0], mergedDamagedRectangle[1]);
			final float x2 = Transformation.transformX(transformationMatrix, mergedDamagedRectangle[2], mergedDamagedRectangle[3]);
			final float y2 = Transformation.transformY(transformationMatrix, mergedDamagedRectangle[2], mergedDamagedRectangle[3]);
			// The corners are mapped to control pixels and padded by one pixel each side to absorb
			// rounding. For example, x1 = 10.4 and x2 = 20.6 give a start of 10 - 1 = 9 and a
			// width of round(10.2) + 2 = 12. The final false tells SWT not to redraw child
			// controls.
			control.redraw(Math.round(x1) - 1, Math.round(y1) - 1, Math.round(x2 - x1) + 2, Math.round(y2 - y1) + 2,
					false);
		}
	}
	/**
	 * addPaintListener.
	 */
	protected void addPaintListener() {
		control.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent ev) {
				// The zoom and scroll indicators are updated on the first paint only.
				paintCounter++;
				if (paintCounter == 1) {
					updateZoomScrollIndicators();
				}
				// destination kind 1: printing
				if (destinationKind == 1) {
					// When printing, every paint refits the page and rebuilds the matrix before
					// anything is drawn.
					setFitToPageZoom();
					updateTransformationMatrix();
				}
				// Wraps the SWT GC and applies the current transform, so the diagram draws in
				// diagram coordinates.
				final GC gc = new SWTGC(ev.gc);
				initializeGcTransform(gc);
				final EditingContext context = EcuMappingDiagramController.this;
				diagram.initializeGc(gc, context);
				diagram.displayBackground(gc, context);
				// destination kind 0: on screen
				if (destinationKind == 0) {
					// Fit To Page At StartUp
					if (fitToPageAtStartUp) {
						// A pending fit-to-page runs on a screen paint and is then cleared, so
						// later paints keep the user's zoom.
						setFitToPageZoom();
						zoomOrScrollChanged();						
						fitToPageAtStartUp = false;
					}
				}
				
				// DEBUG: To visualize selected elements bounds
				if (DEBUG_ELEMENT_BOUNDS) {
					// Outlines each selected element's bounds in red and yellow, then resets the
					// GC.
					for (Element element : selectedElementList) {
						element.getBounds(DrawingKit.workRectangle2, context);
						gc.setForeground(getResources().getSystemColor(SWT.COLOR_RED));
						gc.setBackground(getResources().getSystemColor(SWT.COLOR_YELLOW));
						DrawingKit.drawRectangle(gc, DrawingKit.workRectangle2, false);
					}
					diagram.resetGc(gc, context);
				}
				// DEBUG: To visualize feedback bounds
				if (DEBUG_FEEDBACK_BOUNDS) {
					for (Displayable feedback : feedbackObjects) {
						feedback.getBounds(DrawingKit.workRectangle2, context);
						gc.setForeground(getResources().getSystemColor(SWT.COLOR_RED));
						gc.setBackground(getResources().getSystemColor(SWT.COLOR_YELLOW));
						DrawingKit.drawRectangle(gc, DrawingKit.workRectangle2, false);
					}
					diagram.resetGc(gc, context);
				}
				// Display the diagram elements
				diagram.displayElements(gc, context);
				// The transform is removed before the feedback is drawn, and the GC is reset
				// before each feedback object.
				gc.setTransform(null);
				// Display feedbacks
				for (Displayable feedback : feedbackObjects) {
					diagram.resetGc(gc, context);
					feedback.display(gc, context);
				}
				// Clearing the field after each paint starts a fresh merge for the next paint
				// cycle.
				Geometry.setNullRectangle(mergedDamagedRectangle);
			}
		});
	}

}
