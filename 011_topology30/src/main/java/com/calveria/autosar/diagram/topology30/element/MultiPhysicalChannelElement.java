/*
 * Represents a communication cluster on the topology diagram as one collapsed element that stands
 * for a group of physical channel elements. On its first display it picks its icon from the
 * cluster type and caches it. It saves and restores its position, colour, visibility and repack
 * flag through the SElement. It offers a Dispack action that hides the group and shows its member
 * channels. Channel elements added into it start hidden, and deleting the group deletes every
 * member first.
 */
package com.calveria.autosar.diagram.topology30.element;

import autosar3x.system.fibex.fibex4can.cantopology.CanCluster;
import autosar3x.system.fibex.fibex4flexray.flexraytopology.FlexrayCluster;
import autosar3x.system.fibex.fibex4lin.lintopology.LinCluster;
import autosar3x.system.fibex.fibexcore.coretopology.CommunicationCluster;

import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABDiagramEditor;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.topology30.editors.TopologyDiagramController;
import com.calveria.autosar.diagram.topology30.simulation.ISimulationBridge;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.graphics.GC;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.graphics.Image;

public class MultiPhysicalChannelElement extends PhysicalChannelElement {
	 @Override
	public void display(GC gc, DisplayingContext context) {
		// The icon is chosen once, on the first display, from the concrete cluster type, with the
		// generic cluster icon for any other CommunicationCluster; later calls reuse the cached
		// image, so the icon does not follow a later change of model.
		if(image == null)
	        {
	            Image img;
	            if(model instanceof CanCluster)
	                img = context.getResources().getImage("/icons/CanCluster.gif");
	            else if(model instanceof LinCluster)
	                img = context.getResources().getImage("/icons/LinCluster.gif");
	            else if(model instanceof FlexrayCluster)
	                img = context.getResources().getImage("/icons/FlexrayCluster.gif");
	            else
	                img = context.getResources().getImage("/icons/CommunicationCluster.gif");
	            image = img;
	        }
        super.display(gc, context);
	}

	/**
	 * Cached icon; it stays null until display has run once, so getImage returns null before the
	 * first paint.
	 */
	private Image image = null;
	@Override
	public Image getImage() {
		return image;
	}
	
    /**
     * Saved under the "repack" property of the SElement; Dispack sets it back to false.
     */
    private boolean isRepack=false;
    
    public boolean isRepack() {
		return isRepack;
	}

	public void setRepack(boolean isRepack) {
		this.isRepack = isRepack;
	}



	public void delete(ABDiagram diagram)
    {
        // Each member channel element is deleted from the same diagram before the superclass
        // deletes the group itself.
        for(PhysicalChannelElement elem : getPhysicalChannelElements())
            elem.delete(diagram);

        super.delete(diagram);
    }

    public MultiPhysicalChannelElement(CommunicationCluster comCluster)
    {
        // Starts with an empty member list; setPhysicalChannelElements stores the given list
        // reference without copying it, so the caller's list becomes the group's state.
        physicalChannelElements = new ArrayList<PhysicalChannelElement>();
        model = comCluster;
        properties = getDefaultProperties();
    }

    public String getDisplayText()
    {
        return model.getShortName();
    }

    public Object getModel()
    {
        return model;
    }

    public void setPhysicalChannelElements(List<PhysicalChannelElement> physicalChannelElements)
    {
        this.physicalChannelElements = physicalChannelElements;
    }

    public List<PhysicalChannelElement> getPhysicalChannelElements()
    {
        return physicalChannelElements;
    }

    public List<Action> getActions(EditingContext context)
    {
        // While a simulation bridge is registered on the controller, only its simulation actions
        // are returned and none of the editing actions below.
        if(context instanceof DiagramController)
        {
            DiagramController controller = (DiagramController)context;
            ISimulationBridge data = (ISimulationBridge)controller.getData(com.calveria.autosar.diagram.topology30.simulation.ISimulationBridge.class);
            if(data != null)
                return data.getSimulationActions();
        }
        // Each add at index 0 pushes the earlier ones down, so the final order is the
        // horizontal/vertical action, then Dispack, then the stub built with 131, followed by the
        // superclass actions.
        List<Action> actions = super.getActions(context);
        actions.add(0, new Action.Stub(131));
        actions.add(0, new Action.Stub("Dispack", null, 3) {

            public void run()
            {
            	// The selection is copied so that groups can be swapped for their first member
            	// while the controller's own selection list is being iterated.
            	List<Element> selectedElements= new ArrayList<Element>();
            	selectedElements.addAll(context.getSelectedElements());
                for(Element selectedElement : context.getSelectedElements())
                {
                    if (selectedElement instanceof MultiPhysicalChannelElement){
                        MultiPhysicalChannelElement mpce = (MultiPhysicalChannelElement)selectedElement;
                        // Dispacking hides the group and shows every member. The first member then
                        // replaces the group in the selection and in the property view, so the
                        // group must hold at least one member or get(0) throws
                        // IndexOutOfBoundsException.
                        mpce.setInvisible(context.getDiagram());
                        MultiPhysicalChannelElement.this.setRepack(false);
                        for(PhysicalChannelElement pce : mpce.getPhysicalChannelElements())
                        {
                            pce.setVisible(context.getDiagram());
                        }
                        selectedElements.remove(selectedElement);
                        selectedElements.add(mpce.getPhysicalChannelElements().get(0));
                        ((TopologyDiagramController)context).updatePropertyView(mpce.getPhysicalChannelElements().get(0));
                    }
                }

                ((TopologyDiagramController)context).setSelectedElements(selectedElements);
                ((TopologyDiagramController)context).updateSelectionFeedback();
            }
        });
        actions.add(0, setHorizontalOrVerticalAction(context));
        return actions;
    }

    @Override
	public boolean toolTipRequest(float apoint[], EditingContext editingcontext)
    {
        // Counts the members: 1 gives "have 1 PhysicalChannel in group" and 3 gives "have 3
        // PhysicalChannels in group"; an empty group also uses the singular form.
        editingcontext.showBalloon("have " + physicalChannelElements.size() + (physicalChannelElements.size() <= 1 ? " PhysicalChannel in group" : " PhysicalChannels in group"));
        return true;
    }

    public List<String> getModelDescription()
    {
        return Arrays.asList(new String[] {
            AutosarURIFactory.getAbsoluteQualifiedName(model)
        });
    }
    
	@Override
	public void refreshDisplay(SElement selement) {
		// Restores state from the stored SElement. Boolean.valueOf reads any repack value other
		// than "true" (ignoring case), including null, as false.
		rectangle = Utils.readPosition(selement.getLocation());
		properties.setBkColor(Utils.RGBOfString(selement.getColor()));
		visible = selement.isVisible();
		isRepack = Boolean.valueOf(Utils.getProperty(selement, "repack"));
		properties.refreshDisplay_Text(selement);
	}

	@Override
	public void updateAdminData(SElement selement) {
		// Writes the same fields that refreshDisplay reads, under the same "repack" key, so the
		// two must change together.
		selement.setLocation(Utils.writePosition(rectangle));
		selement.setColor(Utils.stringOfRGB(properties.getBgColor()));
		selement.setVisible(visible);
		Utils.setProperty(selement, "repack", Boolean.toString(isRepack));
		properties.updateAdminData_Text(selement);
	}    
    
    @Override
	public boolean performDrop(ABElement<?> element, boolean cut, ABDiagramEditor editor, float gridOffsetFromTopLeftCorner[]) {
        // For a cut PhysicalChannelElement, that element's own points replace the passed offset
        // before the superclass handles the drop.
        if(element instanceof PhysicalChannelElement && cut)
            gridOffsetFromTopLeftCorner = element.getPoints();
        return super.performDrop(element, cut, editor, gridOffsetFromTopLeftCorner);
    }
    
    @Override
	protected void addElementToDiagram(ABDiagram abdiagram, ABElement<?> abelement, EObject eobject, float apoint[])
    {
        // A channel element added into the group starts hidden, because the group stands in for it
        // until Dispack shows it.
        if(abelement instanceof PhysicalChannelElement)
        {
            PhysicalChannelElement pce = (PhysicalChannelElement)abelement;
            pce.setVisible(false);
        }
        super.addElementToDiagram(abdiagram, abelement, eobject, apoint);
    }

    /**
     * Member channel elements; delete walks this list, Dispack shows them, and the tooltip counts
     * them.
     */
    private List<PhysicalChannelElement> physicalChannelElements;
}
