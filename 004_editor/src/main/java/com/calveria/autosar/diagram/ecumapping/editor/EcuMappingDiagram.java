/*
 * Shows one composition in an ECU mapping editor and lets the user map signals onto ports by
 * dragging them onto the diagram. Callers set the selected components, the selected ports and the
 * highlighted port paths, and build() turns this state into elements. It adds a
 * CompositionLayerElement for currentComposition, highlights the selected component elements and
 * marks the port elements that are selected or signal-mapped. init() loads or creates the saved
 * diagram kept in the system's extensions, then builds it. The context-menu actions navigate the
 * composition explorer's selection path, open a composition editor, or toggle editor display
 * flags; each toggle then calls refreshDiagram().
 */
package com.calveria.autosar.diagram.ecumapping.editor;

import autosar3x.swcomponent.components.PortPrototype;
import autosar3x.swcomponent.composition.ComponentPrototype;
import autosar3x.swcomponent.composition.CompositionType;
import autosar3x.system.fibex.fibexcore.corecommunication.AbstractSignal;
import autosar3x.system.fibex.fibexcore.coretopology.EcuInstance;

import com.calveria.ab.common.ui.dialogs.DialogToolkit;
import com.calveria.ab.common30.ui.extendedapi.system.DataMapping_ExtendedApi;
import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABDiagramEditorInput;
import com.calveria.autosar.diagram.composition30.editor.CompositionEditor;
import com.calveria.autosar.diagram.composition30.elements.ComponentElement;
import com.calveria.autosar.diagram.composition30.elements.PortElement;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SDiagram;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.GC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class EcuMappingDiagram extends ABDiagram {
	/**
	 * Key in the system model's extensions map under which the saved SDiagram is stored; init()
	 * removes the entry if it holds anything else.
	 */
	public static final String DIAGRAM_KEY = "ecumapping.diagram";

	private final EcuMappingEditor editor;

	/**
	 * Composition being drawn; while it is null, build() adds no elements and the header shows
	 * "?".
	 */
	private CompositionType currentComposition;

	/**
	 * The setters refill this same set instance and the getter returns it directly, so a caller's
	 * changes take effect at the next build().
	 */
	protected final Set<ComponentPrototype> selectedComponents = new HashSet<ComponentPrototype>();

	protected final Set<PortPrototype> selectedPorts = new HashSet<PortPrototype>();

	/**
	 * Each key is a component access path, and only its last prototype is used to find the port
	 * element; a null map turns off signal-mapping highlighting.
	 */
	protected HashMap<List<ComponentPrototype>, Set<PortPrototype>> highlightedPortsMap;

	/**
	 * build() replaces this with a new list, while setSelectedElements swaps the reference without
	 * rebuilding.
	 */
	protected List<Element> selectedElements = new ArrayList<Element>();

	/**
	 * Assigned by build() only when a composition is set; the two hit-test methods return null
	 * while it is null.
	 */
	private CompositionLayerElement compositionLayerElement;

	private final DialogToolkit dialogUtil = new DialogToolkit() {
	};

	public EcuMappingDiagram(EcuMappingEditor editor) {
		this.editor = editor;
	}

	private DiagramController getDiagramController() {
		return editor.getDiagramController();
	}

	/**
	 * For an ECU instance with short name "Ecu1", this gives "Ecu1 Mapping".
	 */
	public String getDiagramTitle() {
		return editor.getEcuInstance().getShortName() + " Mapping";
	}

	public String getHeaderText() {
		return "ECU Mapping to composition "
				+ (currentComposition == null ? "?" : currentComposition
						.getShortName());
	}

	public CompositionType getCurrentComposition() {
		return currentComposition;
	}

	public void setCurrentComposition(CompositionType currentComposition) {
		this.currentComposition = currentComposition;
	}

	public Set<ComponentPrototype> getSelectedComponents() {
		return selectedComponents;
	}

	/**
	 * Changes only the stored selection; nothing is redrawn until build() or refreshDiagram()
	 * runs.
	 */
	public void setSelectedComponents(
			Collection<ComponentPrototype> selectedComponentCollection) {
		selectedComponents.clear();
		selectedComponents.addAll(selectedComponentCollection);
	}

	public Set<PortPrototype> getSelectedPorts() {
		return selectedPorts;
	}

	public void setSelectedPorts(Collection<PortPrototype> selectedPortCollection) {
		selectedPorts.clear();
		selectedPorts.addAll(selectedPortCollection);
	}

	public void setHighlightedPorts(
			final HashMap<List<ComponentPrototype>, Set<PortPrototype>> highlightedPortsMap) {
		this.highlightedPortsMap = highlightedPortsMap;
	}

	public List<Element> getSelectedElements() {
		return selectedElements;
	}

	public void setSelectedElements(List<Element> elts) {
		selectedElements = elts;
	}

	public autosar3x.system.System getSystem() {
		return editor.getSystem();
	}

	public EcuInstance getEcuInstance() {
		return editor.getEcuInstance();
	}

	public EcuMappingEditor getEditor() {
		return editor;
	}

	/**
	 * The model is the whole System, so init() reads and writes the system's own extensions.
	 */
	@Override
	public autosar3x.system.System getModel() {
		return getSystem();
	}

	public CompositionLayerElement getCompositionLayerElement() {
		return compositionLayerElement;
	}

	public void init() {
		// Three cases: no entry gives a fresh SDiagram, an SDiagram entry is reused, and any other
		// stored object is dropped after telling the user.
		Object obj = getModel().getExtensions().get(DIAGRAM_KEY);
		if (obj == null) {
			this.savedDiagram = DiagramFactory.eINSTANCE.createSDiagram();
		} else if (obj instanceof SDiagram) {
			this.savedDiagram = (SDiagram) obj;
		} else {
			DialogToolkit dialogToolkit = new DialogToolkit() {
			};
			dialogToolkit
					.info("Your diagram seems out-up-date, we don't support it anymore.\n"
							+ "Please try our new diagram.");
			// The unsupported entry is removed so that the next init() takes the "no entry" path.
			getModel().getExtensions().remove(DIAGRAM_KEY);
			this.savedDiagram = DiagramFactory.eINSTANCE.createSDiagram();
		}
		build();
	}

	@Override
	public void displayElements(final GC gc, DisplayingContext context) {
		super.displayElements(gc, context);
	}

	/**
	 * Rebuilds the full element tree from the selection fields; it must run after any of them
	 * change for the change to be seen.
	 */
	@Override
	public void build() {
		// Clearing first stops repeated builds from stacking several composition layers.
		this.clearElements();

		// A fresh list so that elements from an earlier build are not kept as selected.
		selectedElements = new ArrayList<Element>();

		if (currentComposition != null) {
			compositionLayerElement = new CompositionLayerElement(
					currentComposition, editor);
			addElement(compositionLayerElement);
			// Components
			for (ComponentPrototype selectedComponent : selectedComponents) {
				ComponentElement element = compositionLayerElement
						.findElement(ComponentElement.class,
								selectedComponent);
				if (element != null) {
					element.setHighlight(true);
					selectedElements.add(element);
				}
				// A selected port is pointed out only if it belongs to the type of a selected
				// component, so a selected port whose owner is not selected is never marked.
				for (PortPrototype selectedPort : selectedPorts) {
					if (selectedComponent.getType().getPorts()
							.contains(selectedPort)) {
						// The lookup also takes the prototype, so one port type used by two
						// selected prototypes gives two separate pointed-out elements.
						PortElement element2 = compositionLayerElement
								.findElement(PortElement.class, selectedPort,
										selectedComponent);
						if (element2 != null) {
							element2.setPointedOut(true);
							selectedElements.add(element2);
						}
					}
				}
			}
			if (highlightedPortsMap != null) {
				for (List<ComponentPrototype> path : highlightedPortsMap.keySet()) {
					for (PortPrototype highlightedPort : highlightedPortsMap
							.get(path)) {
						// The last prototype of the path owns the port, so every key must be
						// non-empty; for path [Top, Sub, Leaf] the port is looked up on Leaf.
						ComponentPrototype proto = path.get(path.size() - 1);
						PortElement element2 = compositionLayerElement
								.findElement(PortElement.class, highlightedPort,
										proto);
						if (element2 != null) {
							element2.setSignalMappingHighlighted(true);
						}						
					}
				}
			}
		}

		// The element set has changed, so the cached bounds must be computed again.
		invalidateBounds();
	}

	public void move(int step, EditingContext context) {
	}

	/**
	 * Only AbstractSignal drops are handled; anything else, or a drop that hits no port, is
	 * ignored.
	 */
	public void drop(DropTargetEvent event, Object object, float x, float y) {
		if (!(object instanceof AbstractSignal)) {
			return;
		}
		// Get the signal, get the port element
		final PortElement portElement = getPortElementFromPoint(x, y);
		if (portElement == null) {
			return;
		}
		
		PortPrototype dropPort = portElement.getModel();
		ComponentPrototype dropComponent = portElement.getModel2();
		
		List<ComponentPrototype> path = getEditor().getAccessPath();
		// The port's owning prototype is added to the editor's access path to give the full
		// instance path that the mapping call needs.
		path.add(dropComponent);

		// The propagate flag from the signal mapping control is passed through, and the current
		// SWC-to-ECU mapping is the target.
		DataMapping_ExtendedApi.mapSignalOnAnyPort((AbstractSignal)object, dropPort, path, editor.getSwcToEcuMapping(), editor.getSignalMappingControl().getPropagateSignalMapping());

		// Refreshes the control so it shows the ports related to the new mapping.
		editor.getSignalMappingControl().refreshRelatedPortsField();

	}

	/**
	 * Scans the layer's elements in order and returns the first port whose hit test contains (x,
	 * y), or null if there is no layer or no hit.
	 */
	public PortElement getPortElementFromPoint(final float x, final float y) {
		PortElement portElement = null;
		if (compositionLayerElement == null) {
			return null;
		}

		for (Element e : compositionLayerElement.getDiagram().getElements()) {
			if (e instanceof PortElement) {
				PortElement p = (PortElement) e;
				if (p.hitTesting(new float[] { x, y }, null,
						getEditor().getDiagramController())) {
					portElement = p;
					break;
				}
			}
		}
		return portElement;
	}

	/**
	 * Same scan as the port lookup, but it returns the first ComponentElement hit at the point.
	 */
	public ComponentElement getComponentElementFromPoint(final float x,
			final float y) {
		ComponentElement compElement = null;
		if (compositionLayerElement == null) {
			return null;
		}

		for (Element e : compositionLayerElement.getDiagram().getElements()) {
			if (e instanceof ComponentElement) {
				ComponentElement p = (ComponentElement) e;
				if (p.hitTesting(new float[] { x, y }, null,
						getEditor().getDiagramController())) {
					compElement = p;
					break;
				}
			}
		}
		return compElement;
	}

	@Override
	public List<Action> getActions(final EditingContext context) {
		// Adds this diagram's entries after those supplied by the superclass.
		List<Action> actions = super.getActions(context);
	
		actions.add(new Action.Stub("Navigate in Ecu Mapping Diagram", null,
				8) {
			public void run() {

				final float[] clickedMousePoint = context
						.getClickedMousePoint();
				// The clicked point is in view coordinates; the inverse transform turns it into
				// diagram coordinates in place before hit testing.
				Transformation.inverseTransform(editor.getDiagramController()
						.getTransformationMatrix(), clickedMousePoint);

				ComponentElement compElement = getComponentElementFromPoint(
						clickedMousePoint[0], clickedMousePoint[1]);

				// Check Selection Path for back navigation
				List<ComponentPrototype> selectionPath = editor
						.getComponentMappingControl().getCompositionExplorer()
						.getSelectionPath();
				// Navigating up needs at least two path entries, so a click on empty space with a
				// shorter path does nothing.
				if (compElement == null && selectionPath.size() < 2) {
					return;
				}

				// UP
				if (compElement == null) {
					// Going up drops the last entry, so [A, B] becomes [A]; the explorer then gets
					// the path back and is told the selection changed. A click on a component does
					// nothing here.
					selectionPath.remove(selectionPath.get(selectionPath
							.size() - 1));
					editor.getComponentMappingControl()
							.getCompositionExplorer()
							.setSelectionPath(selectionPath);
					editor.getComponentMappingControl()
							.componentMappingSelectionChanged();
					return;
				}
			}

		});
		
		actions.add(new Action.Stub("Open Composition Diagram", null,
				3) {
		
			public int getVisibility() {
				return 1;
			}
			
			public int getExecutionModel() {
				return 0;
			}
			
			public void run() {
				
				// Without a current composition there is nothing to open.
				CompositionType model = currentComposition;
				if (model == null) {
					return;
				}
				
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				IWorkbenchPage page = window.getActivePage();
				ABDiagramEditorInput<CompositionType> input = new ABDiagramEditorInput<CompositionType>(model, model.getShortName(), "Composition Diagram on " + model.getShortName());
				// Uses the active part's undo context, so the composition editor shares this
				// editor's undo history.
				input.undoContext = (IUndoContext) page.getActivePart().getAdapter(IUndoContext.class);
				
				try {
					page.openEditor(input, CompositionEditor.EDITOR_ID);					
				} catch (PartInitException e) {
					// If the editor fails to open, the stack trace is printed and nothing else
					// happens.
					e.printStackTrace();
				}
				
			}
		});
		
		actions.add(new Action.Stub(131));
		
		actions.add(new Action.Stub("Show all Components Ports names", null,
				3) {
			
			// The label follows the editor flag, so the same entry reads Show or Hide.
			public String getLabel() {
				if (editor.getShowPortsLabel()) {
					return "Hide all Components Ports names";
				} else {
					return "Show all Components Ports names";
				}
			}

			public void run() {
				// Flips the flag and rebuilds, because element creation reads the editor's display
				// flags.
				editor.setShowPortsLabel(!editor.getShowPortsLabel());
				refreshDiagram();
			}
		});
		
		actions.add(new Action.Stub("Show Mapped Signals", null,
				3) {

			public String getLabel() {
				if (editor.getShowMappedSignals()) {
					return "Hide Mapped Signals";
				} else {
					return "Show Mapped Signals";
				}
			}

			public void run() {
				// Same toggle-and-refresh pattern, applied to the mapped signals flag.
				editor.setShowMappedSignals(!editor.getShowMappedSignals());
				refreshDiagram();
			}

		});
		
		actions.add(new Action.Stub("Show Connections and Delegation Ports", null,
				3) {

			public String getLabel() {
				if (editor.getShowConnections()) {
					return "Hide Connections and Delegation Ports";
				} else {
					return "Show Connections and Delegation Ports";
				}
			}

			public void run() {
				// Same toggle-and-refresh pattern, applied to the connections flag.
				editor.setShowConnections(!editor.getShowConnections());
				refreshDiagram();
			}

		});

		return actions;
	}

	/**
	 * build() runs first so the controller checks the selection against the new elements, then
	 * updates the selection feedback and scroll indicators, and finally repaints the whole view
	 * (null rectangle).
	 */
	public void refreshDiagram() {
		build();
		getDiagramController().verifyAndUpdateSelection();
		getDiagramController().updateSelectionFeedback();
		getDiagramController().updateZoomScrollIndicators();
		getDiagramController().invalidateRectangle(null);
	}

	/**
	 * Works only for a composition-typed component that has at least one child. The last path
	 * entry is replaced by that component, then its first child is added, so [P, Q] becomes [P, C,
	 * X] for composition C whose first child is X.
	 */
	public void openSubDiagram(ComponentElement compElement) {

		List<ComponentPrototype> selectionPath = editor.getComponentMappingControl().getCompositionExplorer().getSelectionPath();
		
		if (compElement.getModel().getType() instanceof CompositionType) {

			CompositionType typ = (CompositionType) compElement.getModel()
					.getType();
			if (typ.getComponents().isEmpty()) {
				return;
			}

			// An empty path is not trimmed; the new entries are just added to it.
			if (!selectionPath.isEmpty()) {
				selectionPath.remove(selectionPath.get(selectionPath
						.size() - 1));
			}

			selectionPath.add(compElement.getModel());
			selectionPath.add((ComponentPrototype) typ.getComponents().get(0));
			
			editor.getComponentMappingControl().getCompositionExplorer().setSelectionPath(selectionPath);
			editor.getComponentMappingControl().componentMappingSelectionChanged();
			
			return;
		}
	}
	

}
