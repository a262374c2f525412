/*
 * Embeds a whole composition diagram as a single layer element inside the ECU mapping editor.
 * Construction builds an inner CompositionDiagram30 and hides what does not belong to the current
 * ECU instance: unmapped components with their ports and connectors, ports the mapping description
 * filters out, and InOut elements left with no visible connector. Drawing, bounds and hit testing
 * go to the inner diagram's elements through a private DiagramController whose selection is
 * separate from the outer editor's. Actions, selection handles and tooltips are chosen from the
 * last element in that inner selection. Every other method relies on init having filled diagram
 * and localContext, which stay null until then.
 */
package com.calveria.autosar.diagram.ecumapping.editor;

import autosar3x.swcomponent.components.ComponentType;
import autosar3x.swcomponent.components.PortPrototype;
import autosar3x.swcomponent.composition.ComponentPrototype;
import autosar3x.swcomponent.composition.CompositionType;
import autosar3x.swcomponent.measurementandcalibration.characteristic.CalprmElementPrototype;
import autosar3x.swcomponent.measurementandcalibration.characteristic.CalprmInterface;
import autosar3x.swcomponent.portinterface.ClientServerInterface;
import autosar3x.swcomponent.portinterface.DataElementPrototype;
import autosar3x.swcomponent.portinterface.OperationPrototype;
import autosar3x.swcomponent.portinterface.PortInterface;
import autosar3x.swcomponent.portinterface.SenderReceiverInterface;

import com.autosarbuilder.diagram.ecumapping.context.ComponentMappingDescription;
import com.calveria.ab.common30.print.PrintService;
import com.calveria.ab.common30.ui.extendedapi.swcomponent.PortPrototype_ExtendedApi;
import com.calveria.autosar.diagram.commons.ABSimpleHandle;
import com.calveria.autosar.diagram.composition30.editor.CompositionDiagram30;
import com.calveria.autosar.diagram.composition30.elements.ComponentElement;
import com.calveria.autosar.diagram.composition30.elements.ConnectorElement;
import com.calveria.autosar.diagram.composition30.elements.InOutElement;
import com.calveria.autosar.diagram.composition30.elements.MultiPortElement;
import com.calveria.autosar.diagram.composition30.elements.PortElement;
import com.calveria.autosar.diagram.ecumapping.editor.action.ComponentElementActions;
import com.calveria.autosar.diagram.ecumapping.editor.action.PortElementActions;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.graphics.GC;

import java.util.ArrayList;
import java.util.List;

public class CompositionLayerElement extends Element.Stub
{
	/**
	 * Source of the display flags, mapping control, system and outer diagram that init reads, so
	 * it must be assigned before init runs.
	 */
	private final EcuMappingEditor editor;
	private CompositionDiagram30 diagram = null;
	/**
	 * Controller used for every inner draw and hit test; it also holds the inner selection that
	 * getActions, getSelectionFeedback and toolTipRequest read.
	 */
	private DiagramController localContext;

	/**
	 * Prototype chain from the root down to the shown composition, used as the prefix of every
	 * mapping lookup path built in init.
	 */
	private List<ComponentPrototype> accessPath;

	public CompositionLayerElement(CompositionType model, EcuMappingEditor editor)
	{
		this.editor = editor;
		init(model);
	}

	public CompositionDiagram30 getDiagram()
	{
		return diagram;
	}

	public DiagramController getLocalContext()
	{
		return localContext;
	}

	public List<ComponentPrototype> getAccessPath()
	{
		return accessPath;
	}

	protected void init(CompositionType model)
	{
		diagram = new CompositionDiagram30(model);
		if (editor.getShowPortsLabel())
		{
			diagram.setPortShortNameVisibility(CompositionDiagram30.PortShortNameVisibilityModeEnum.ShowShortNames);
		}
		else
		{
			diagram.setPortShortNameVisibility(CompositionDiagram30.PortShortNameVisibilityModeEnum.HideShortNames);
		}
		if (editor.getShowMappedSignals())
		{
			diagram.setMappedSignalsVisibility(CompositionDiagram30.MappedSignalsVisibilityModeEnum.ShowMappedSignals);
		}
		else
		{
			diagram.setMappedSignalsVisibility(CompositionDiagram30.MappedSignalsVisibilityModeEnum.HideMappedSignals);
		}
		localContext = new DiagramController(diagram, 0, 1f, null);
		// Access path is the explorer selection path without its last prototype
		accessPath = new ArrayList<ComponentPrototype>();
		if ((editor.getComponentMappingControl() != null)&&(editor.getComponentMappingControl().getCompositionExplorer() != null))
		{
			accessPath.addAll(editor.getComponentMappingControl().getCompositionExplorer().getSelectionPath());
			if (!accessPath.isEmpty())
			{
				accessPath.remove(accessPath.size()-1);
			}
		}
		// All settings are applied before diagram.init(), which builds the elements that the loops
		// below walk and hide.
		diagram.setComponentPrototypesContext(accessPath);
		diagram.setSystem(editor.getSystem());
		diagram.setExternalControl(editor.getDiagram());
		if (editor.getComponentMappingControl() != null)
		{
			diagram.setMappingCache(editor.getComponentMappingControl().getComponentMappingCache());
		}
		diagram.init();
		// Hide SW Components and attached that are not mapped on the current ECU Instance
		for (Element oneElement:diagram.getElements())
		{
			if (oneElement instanceof ComponentElement)
			{
				ComponentElement componentElement = (ComponentElement) oneElement;
				ComponentPrototype proto = (ComponentPrototype) componentElement.getModel();
				// Full path of this component, e.g. access path [A] plus prototype P gives [A, P];
				// mapping queries need the whole chain, not the prototype alone.
				List<ComponentPrototype> path = new ArrayList<ComponentPrototype>();
				path.addAll(accessPath);
				path.add(proto);
				if (!editor.getComponentMappingControl().isComponentMappedOnCurrentEcuInstance(path))
				{
					// Set component element to invisible
					componentElement.setVisible(false);
					// Set attached ports and their connectors to invisible
					for (Element element:diagram.getElements())
					{
						if (element instanceof PortElement)
						{
							if (element.getModel2() == proto)
							{
								PortElement portElement = (PortElement) element;
								portElement.setVisible(false);
								for (ConnectorElement connectorElement:portElement.getConnectionsElements())
								{
									connectorElement.setVisible(false);
								}
							}
						}
					}
				}
				// Analyze mapping description info to hide irrelevant ports
				ComponentType type = proto.getType();
				ComponentMappingDescription desc = editor.getComponentMappingControl().getMappingDescription(path);
				if (desc != null)
				{
					if (type instanceof CompositionType)
					{
						// Collects the paths of child prototypes mapped on the current ECU, e.g.
						// [A, P, C1], which the description uses to decide whether each outer port
						// is still relevant.
						List<List<ComponentPrototype>> visiblePrototypesPaths = new ArrayList<List<ComponentPrototype>>();
						for (ComponentPrototype child:((CompositionType) type).getComponents())
						{
							List<ComponentPrototype> newPath = new ArrayList<ComponentPrototype>();
							newPath.addAll(accessPath);
							newPath.add(proto);
							newPath.add(child);
							if (editor.getComponentMappingControl().isComponentMappedOnCurrentEcuInstance(newPath))
							{
								visiblePrototypesPaths.add(newPath);
							}
						}
						for (PortPrototype port:type.getPorts())
						{
							// Looked up by port and owning prototype, because the same port
							// prototype appears once per component using that type.
							PortElement portElement = (PortElement) diagram.findElement(PortElement.class, port, proto);
							if (!desc.isPortVisible(portElement.getModel(), visiblePrototypesPaths))
							{
								// Hide port and attached connector
								portElement.setVisible(false);
								for (ConnectorElement connector:portElement.getConnectionsElements())
								{
									connector.setVisible(false);
								}
							}
						}
					}
				}
			}
			if (oneElement instanceof ConnectorElement)
			{
					((ConnectorElement) oneElement).setCompletelyHidden(!editor.getShowConnections());
			}
		}
		// Hide InOut elements that are not relevant
		for (Element oneElement:diagram.getElements())
		{
			if (oneElement instanceof InOutElement)
			{
				InOutElement inOutElement = (InOutElement) oneElement;
				boolean visibile = false;
				for (ConnectorElement connector:inOutElement.getConnectionsElements())
				{
					if (connector.isVisible())
					{
						visibile = true;
						break;
					}
				}
				inOutElement.setVisible(visibile);
			}
		}
	}

	public float[] getReferencePoint()
	{
		// Origin, so inner diagram coordinates are used unchanged.
		return new float[] {0,0};
	}

	@Override
	public void getBounds(float[] boundingRectangle, DisplayingContext context)
	{
		// The layer's extent is whatever the inner elements cover, written into the caller's
		// array.
		Geometry.copyPoints(diagram.getElementsBounds(context), boundingRectangle);
	}

	@Override
	public void display(GC gc, DisplayingContext context)
	{
		// Initialize GC with all diagram properties
		diagram.initializeGc(gc, localContext);
		for (Element element:diagram.getElements())
		{
			diagram.resetGc(gc, localContext);
			element.display(gc, localContext);
		}
	}

	@Override
	public void hitTesting(
			float[] detectionPoint, float[] detectionRectangle, int type,
			List<Element> resultList, EditingContext context) 
	{
		// Only detection type 0 is handled; for any other type nothing is added and the inner
		// selection stays as it was.
		if (type == 0)
		{
			// The hits become the new inner selection, replacing the old one; a miss clears it and
			// the layer itself is not reported to the outer result.
			List<Element> localTesting = new ArrayList<Element>();
			for (Element element:diagram.getElements())
			{
				element.hitTesting(detectionPoint, detectionRectangle, type, localTesting, context);
			}
			// Process result
			List<Element> oldSelectedElements = new ArrayList<Element>(localContext.getSelectedElements());
			localContext.setSelectedElements(localTesting);
			if (!localTesting.isEmpty())
			{
				resultList.add(this);
			}
			if (context instanceof EcuMappingDiagramController)
			{
				((EcuMappingDiagramController) context).updateSelectionChange(oldSelectedElements, localContext.getSelectedElements());
			}
		}
	}

	public <T> T findElement(Class<T> elementClass, Object model, Object model2)
	{
		// Unchecked cast: the caller must pass a class matching the element the inner diagram
		// returns, or a ClassCastException appears at the call site.
		return (T) diagram.findElement(elementClass, model, model2);
	}

	public <T> T findElement(Class<T> elementClass, Object model)
	{
		return (T) diagram.findElement(elementClass, model);
	}

	public Element getLayeredDiagramPrimarySelection()
	{
		return localContext.getPrimarySelection();
	}

	public List<Element> getLayeredDiagramSelection()
	{
		return localContext.getSelectedElements();
	}

	@Override
	public void click(Handle handle, float[] point, EditingContext context)
	{
		super.click(handle, point, context);
	}

	@Override
	public List<Action> getActions(EditingContext context)
	{
		// The last element of the inner selection decides: components and ports get their own
		// action lists, anything else falls back to the default actions.
		if (localContext.getSelectedElements().size() >= 1)
		{
			Element selectedElement = localContext.getSelectedElements().get(localContext.getSelectedElements().size()-1);
			if (selectedElement instanceof ComponentElement)
			{
				return ComponentElementActions.getActions((ComponentElement) selectedElement, context);
			}
			if (selectedElement instanceof PortElement)
			{
				return PortElementActions.getActions((PortElement) selectedElement, context, editor);
			}
		}
		return super.getActions(context);
	}

	public void getSelectionFeedback(List<Displayable> result,
			EditingContext context)
	{
		if (localContext.getSelectedElements().size() >= 1)
		{
			Element selectedElement = localContext.getSelectedElements().get(localContext.getSelectedElements().size()-1);
			if (selectedElement instanceof ComponentElement)
			{
				// Handles are owned by this layer but sized from the selected inner element's
				// geometry, so they line up with what display draws.
				List<Handle> handles = ABSimpleHandle.createRectangleHandles(this, ((ComponentElement) selectedElement).getRectangle(), true, false);
				result.addAll(handles);
			}
			if (selectedElement instanceof InOutElement)
			{
				InOutElement inOutElement = (InOutElement) selectedElement;
				inOutElement.getSelectionFeedback(result, context);
			}
			if (selectedElement instanceof MultiPortElement)
			{
				List<Handle> handles = ABSimpleHandle.createRectangleHandles(this, ((MultiPortElement) selectedElement).getRectangle(), true, false);
				result.addAll(handles);
			}
			if (selectedElement instanceof PortElement)
			{
				List<Handle> handles = ABSimpleHandle.createRectangleHandles(this, ((PortElement) selectedElement).getRectangle(), true, false);
				result.addAll(handles);
			}
			if (selectedElement instanceof ConnectorElement)
			{
				// Connectors get polyline handles along their points instead of a bounding
				// rectangle.
				List<Handle> handles = ABSimpleHandle.createPolylineHandles(this, ((ConnectorElement) selectedElement).getPoints(), true, false);
				result.addAll(handles);
			}
		}
	}

	/**
	 * Builds a balloon for the last selected port rather than for the point given: short name,
	 * mapped signals for sender-receiver ports, the interface name, then one line per data
	 * element, operation or calibration element. Example: port P1 on sender-receiver interface If
	 * with data element speed of type UInt16 shows "P1", the mapped signals, "- Interface: If" and
	 * "    speed: UInt16". Returns true only when a balloon was shown.
	 */
	public boolean toolTipRequest(float[] point, EditingContext context)
	{
		if (localContext.getSelectedElements().size() >= 1)
		{
			Element selectedElement = localContext.getSelectedElements().get(localContext.getSelectedElements().size()-1);
			if (selectedElement instanceof PortElement)
			{
				PortElement portelt = (PortElement) selectedElement;
				PortInterface portInterface = PortPrototype_ExtendedApi.getInterface(portelt.getModel());
				String str = portelt.getModel().getShortName() + "\n";
				if (portInterface instanceof SenderReceiverInterface)
				{
					str += "- Mapped signals:\n";
					str += "    " + portelt.getMappedSignalsString() + "\n";
				}
				str += "- Interface: " + portInterface.getShortName() + "\n";
				if (portInterface instanceof SenderReceiverInterface)
				{
					for (DataElementPrototype dep:((SenderReceiverInterface) portInterface).getDataElements())
					{
						str += "    " + dep.getShortName() + ": " + dep.getType().getShortName() + "\n";
					}
				}
				if (portInterface instanceof ClientServerInterface)
				{
					for (OperationPrototype op:((ClientServerInterface) portInterface).getOperations())
					{
						str += "    " + PrintService.instance.print(op)+"\n";
					}
				}
				if (portInterface instanceof CalprmInterface)
				{
					for (CalprmElementPrototype cep:((CalprmInterface) portInterface).getCalprmElements())
					{
						str += "    " + PrintService.instance.print(cep)+"\n";
					}
				}
				context.showBalloon(str);
				return true;
			}
		}
		return false;
	}
}
