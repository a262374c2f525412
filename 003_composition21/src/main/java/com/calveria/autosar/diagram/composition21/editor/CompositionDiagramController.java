/*
 * Diagram controller for composition diagrams. It accepts drags of component types and port
 * interfaces from a local selection and turns a drop into a "Drop" action that
 * CompositionDiagram21 carries out at the drop point in diagram coordinates. It also runs element
 * moves inside a labelled action, whose label tells whether the move creates an assembly
 * connection or a delegation connection. When the public simulation bridge is set, elements read
 * the current time from it for their tooltips.
 */
package com.calveria.autosar.diagram.composition21.editor;

import autosar21.swcomponent.components.ComponentType;
import autosar21.swcomponent.portinterface.PortInterface;

import com.calveria.autosar.diagram.commons.ABDiagramController;
import com.calveria.autosar.diagram.composition21.elements.InOutElement;
import com.calveria.autosar.diagram.composition21.elements.PortElement;
import com.calveria.autosar.diagram.composition21.utils.ISimulationBridge;
import com.calveria.commons.treeviewer.DelegateItemProvider;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Transformation;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

public class CompositionDiagramController extends ABDiagramController {

	/**
	 * Set from outside; InOutElement adds the time from this bridge to a port's tooltip when it is
	 * not null.
	 */
	public ISimulationBridge provider = null;
	
	public CompositionDiagramController(Diagram diagram, int destinationKind, float scale, Control control) {
		super(diagram, destinationKind, 1, control);
		
		// The drop target on the diagram control accepts copy, move and link operations and reads
		// a LocalSelectionTransfer only.
		DropTarget diagramDropTarget = new DropTarget(control, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK);
		diagramDropTarget.setTransfer(new Transfer[] { LocalSelectionTransfer.getTransfer() });
		diagramDropTarget.addDropListener(new DropTargetAdapter() {
			public void dragEnter(DropTargetEvent event) {
				compatibilityCheck(event);
			}

			// Refuses the drop (DROP_NONE) unless the first selected element, unwrapped from a
			// DelegateItemProvider, is a ComponentType or PortInterface other than the diagram's
			// own model.
			private void compatibilityCheck(DropTargetEvent event) {
				Object wrappedElement = null;

				if (event.getSource() instanceof DropTarget) {
					DropTarget dropTarget = (DropTarget) event.getSource();
					// Only the first registered transfer is examined, which is the
					// LocalSelectionTransfer set above.
					Transfer transfer =dropTarget.getTransfer()[0]; 
					if (transfer != null && transfer instanceof LocalSelectionTransfer) {
						LocalSelectionTransfer localTransfer = (LocalSelectionTransfer) transfer;
						wrappedElement = localTransfer.getSelection();
					}
				}
				
				if (wrappedElement != null && wrappedElement instanceof StructuredSelection) {
					
					StructuredSelection ss = (StructuredSelection) wrappedElement;
					wrappedElement = ss.getFirstElement();
					if (wrappedElement instanceof DelegateItemProvider) {
						wrappedElement = ((DelegateItemProvider) wrappedElement).getWrapped();
					}
					
					if (wrappedElement != null
							&& (wrappedElement instanceof ComponentType || wrappedElement instanceof PortInterface)) {
						if (wrappedElement.equals(getDiagram().getModel())) { // Dropped on diagram itself
							event.detail = DND.DROP_NONE;
						}
					} else {
						event.detail = DND.DROP_NONE;
					}
				} else {
					event.detail = DND.DROP_NONE;
				}
			}

			public void dragOperationChanged(DropTargetEvent event) {
				compatibilityCheck(event);
			}

			// No recheck happens while hovering, so the decision made on enter or on an operation
			// change stays in effect.
			public void dragOver(DropTargetEvent event) {
			    // do nothing
			}

			public void drop(DropTargetEvent event) {

				// Only a StructuredSelection in the event data is handled; only its first element
				// is dropped.
				if (event.data instanceof StructuredSelection) {
					StructuredSelection ss = (StructuredSelection) event.data;
					Object e = ss.getFirstElement();
					if (e instanceof DelegateItemProvider) {
						e = ((DelegateItemProvider) e).getWrapped();
					}

					if (e != null) {
						// The one-element array lets the anonymous action capture the unwrapped
						// element, since e is reassigned and so cannot be captured directly.
						final Object[] sel = { e };
						getActionExecuter().executeAction(new Action.Stub("Drop") { //$NON-NLS-1$ 
									public void run() {
										// Maps the drop from display coordinates to control
										// coordinates and then through the inverse view
										// transformation into diagram coordinates, so the element
										// under the point and the drop position match the model
										// space.
										Point p = getControl().toControl(event.x, event.y);
										float[] pt = Geometry.fromSWTPoint(p);
										Transformation.inverseTransform(getTransformationMatrix(), pt);
										Element targetElement= findElementUnder(pt);
										((CompositionDiagram21) getDiagram()).drop(event, sel[0], targetElement, pt[0], pt[1]);
									}
								});
					}

				}
			}

		});
		
	}

	/**
	 * With execInAction true, the move calls itself again with false inside a labelled action, so
	 * the action executer runs it; with false, it does the base move directly.
	 */
	protected void movingSelectedElements(boolean execInAction) {
		if (execInAction) {
			Action.Stub action = new Action.Stub(computeMovingActionLabel()) {
				public void run() {
					movingSelectedElements(false);
				}
			};
			getActionExecuter().executeAction(action);
		} else {
			super.movingSelectedElements(execInAction);
		}
	}

	/**
	 * The label is "Create Assembly Connection" when exactly one port element is moved onto
	 * exactly one port element, "Create Delegation Connection" when that single target is an
	 * InOutElement, and "Move" otherwise, including when several elements move.
	 */
	private String computeMovingActionLabel() {
		String label = "Move";
		if (movingElements.size() == 1)
		{
			Element movingEle = (Element)movingElements.get(0);
			if (movingEle instanceof PortElement){
				if (workElementList.size() == 1){
					Element targetEle = (Element) workElementList.get(0);
					if (targetEle instanceof PortElement){
						label = "Create Assembly Connection";
					}
					else{
						if (targetEle instanceof InOutElement){
							label = "Create Delegation Connection";
						}
					}	
				}	
			}
		} 
		return label;
	}

}
