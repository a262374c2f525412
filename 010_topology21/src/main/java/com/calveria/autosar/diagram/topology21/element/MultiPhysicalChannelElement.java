/*
 * Shows a communication cluster as one packed bus symbol that stands for a group of physical
 * channel elements. The icon depends on the cluster type: CAN, LIN, FlexRay or generic. It is
 * loaded once on first display and then cached in the image field. The "Dispack" action hides the
 * packed symbol, shows every member channel and moves the selection to the first member. The
 * position, colour, visibility and "repack" flag are read from and written back to the SElement
 * through refreshDisplay and updateAdminData. Dropping a physical channel onto the group re-binds
 * it to the group's model object and adds it in hidden form.
 */
package com.calveria.autosar.diagram.topology21.element;

import autosar21.system.topology.CANBus;
import autosar21.system.topology.CommunicationCluster;
import autosar21.system.topology.FlexrayCluster;
import autosar21.system.topology.LINSubBus;

import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABDiagramEditor;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.topology21.editors.TopologyDiagram21;
import com.calveria.autosar.diagram.topology21.editors.TopologyDiagramController;
import com.calveria.swt.actions.Action;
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
	/**
	 * Kept separate from the superclass model; setModel stores only CommunicationCluster values
	 * here and hands anything else to the superclass.
	 */
	protected CommunicationCluster model;
	/**
	 * The member channels that this symbol packs; deleting or unpacking the group acts on each of
	 * them.
	 */
	private List<PhysicalChannelElement> physicalChannelElements = new ArrayList<PhysicalChannelElement>();
	/**
	 * Persisted as the "repack" property of the SElement; Dispack clears it.
	 */
	private boolean isRepack = false;
	private Image image = null;
	
	public Image getImage() {
		return image;
	}

	public boolean isRepack() {
		return isRepack;
	}

	public void setRepack(boolean isRepack) {
		this.isRepack = isRepack;
	}

	public MultiPhysicalChannelElement(CommunicationCluster model) {
		this.model = model;
		properties = getDefaultProperties();
	}

	public void display(GC gc, DisplayingContext context) {
		// The icon is picked only once, so a later change to the cluster's type would not change
		// the icon.
		if(image ==null){
			if(model instanceof CANBus){
				image=context.getResources().getImage("/icons/CanCluster.gif");
			} else {
				if(model instanceof LINSubBus){
					image=context.getResources().getImage("/icons/LinCluster.gif");
				} else {
					if(model instanceof FlexrayCluster){
						image=context.getResources().getImage("/icons/FlexrayCluster.gif");
					} else {
						image=context.getResources().getImage("/icons/CommunicationCluster.gif");
					}
				}
			}
		}
		super.display(gc, context);
	}

	public void delete(ABDiagram diagram) {
		// Members are deleted before the group itself.
		for (PhysicalChannelElement element : getPhysicalChannelElements()){
			element.delete(diagram);
		}
		super.delete(diagram);
	}

	@Override
	public String getDisplayText() {
		return model.getShortName();
	}

	public Object getModel() {
		return model;
	}

	public void setModel(Object model) {
		if (model instanceof CommunicationCluster) {
			this.model = (CommunicationCluster) model;
		} else {
			super.setModel(model);
		}
	}

	public void setPhysicalChannelElements(List<PhysicalChannelElement> physicalChannelElements) {
		this.physicalChannelElements = physicalChannelElements;
	}

	public List<PhysicalChannelElement> getPhysicalChannelElements() {
		return physicalChannelElements;
	}


	@Override
	public List<Action> getActions(final EditingContext context) {
		List<Action> actions = super.getActions(context);
		
		// Each add(0, ...) prepends, so the final menu order is: horizontal/vertical action,
		// Dispack, this stub, then the superclass actions.
		actions.add(0, new Action.Stub(131));
		
		actions.add(0, new Action.Stub("Dispack", null, 3) {
	
			@Override
			public void run() {
				List<Element> selectedElements=new ArrayList<Element>();
				// The new selection is built in a copy, because the loop below reads the live
				// selection while packed groups are swapped for their first member.
				selectedElements.addAll(context.getSelectedElements());
				for (Element selectedElement : context.getSelectedElements()) {
					if (selectedElement instanceof MultiPhysicalChannelElement){
						MultiPhysicalChannelElement mpce = (MultiPhysicalChannelElement) selectedElement;
						mpce.setInvisible(context.getDiagram());
						// Clears the flag on the element that offered the action, not on each
						// selected group.
						MultiPhysicalChannelElement.this.setRepack(false);
						for(PhysicalChannelElement pce:mpce.getPhysicalChannelElements()){
							pce.setVisible(context.getDiagram());
						}
						selectedElements.remove(selectedElement);
						// Assumes every selected group has at least one member; an empty member
						// list makes get(0) throw IndexOutOfBoundsException.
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

	public boolean toolTipRequest(float[] point, EditingContext context) {
		// The plural is used only above one, so both 0 and 1 give "PhysicalChannel in group",
		// while 3 gives "have 3 PhysicalChannels in group".
		context.showBalloon("have " + physicalChannelElements.size()
				+ (physicalChannelElements.size() > 1 ? " PhysicalChannels in group"
						: " PhysicalChannel in group"));

		return true;
	}

	public List<String> getModelDescription() {
		return Arrays.asList(AutosarURIFactory.getAbsoluteQualifiedName(model));
	}

	public void refreshDisplay(SElement element) {
		rectangle = Utils.readPosition(element.getLocation());
		properties.setBkColor(Utils.RGBOfString(element.getColor()));
		visible = element.isVisible();
		// Any stored value other than "true" (case ignored), including a missing one, reads as
		// false.
		isRepack = Boolean.valueOf(Utils.getProperty(element, "repack"));
		properties.refreshDisplay_Text(element);
	}

	public void updateAdminData(SElement element) {
		element.setLocation(Utils.writePosition(rectangle));
		element.setColor(Utils.stringOfRGB(properties.getBgColor()));
		element.setVisible(visible);
		Utils.setProperty(element, "repack", Boolean.toString(isRepack));
		properties.updateAdminData_Text(element);
	}

	@Override
	public boolean performDrop(ABElement<?> element, boolean cut,
			ABDiagramEditor editor, float[] newTopLeftPos) {
		// A pasted physical channel keeps the top-left point it had at its source, and the
		// caller's position is ignored.
		if (element instanceof PhysicalChannelElement && cut) {
			// In case of cut - past action, we must take the topLeft position
			// from the source element
			newTopLeftPos = element.getPoints();
		}
		return super.performDrop(element, cut, editor, newTopLeftPos);
	}

	@Override
	protected void addElementToDiagram(ABDiagram diagram, ABElement<?> element,
			EObject eObject, float[] newPos) {
		if (element instanceof PhysicalChannelElement) {
			PhysicalChannelElement pce = (PhysicalChannelElement) element;
			// The dropped channel becomes a hidden member, so only the packed symbol is drawn.
			pce.setVisible(false);
			pce.setModel(eObject);
			// The connectors are pointed at the new model object too, so their far end stays
			// consistent with the re-bound channel.
			for (ConnectorElement ce : pce.getConnectionsElements()) {
				ce.setModel2(eObject);
			}
			Utils.setPosition(pce, newPos);
			((TopologyDiagram21) diagram).rerouteConnections(pce.getConnectionsElements(),
					diagram);
			// The element is queued for adding to the diagram rather than added at once.
			diagram.addElementToAdd(pce);
		} else {
			super.addElementToDiagram(diagram, element, eObject, newPos);
		}
	}

}
