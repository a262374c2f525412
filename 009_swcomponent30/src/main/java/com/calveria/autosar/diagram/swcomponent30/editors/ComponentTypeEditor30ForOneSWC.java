/*
 * Editor for a single software component that picks its title icon from the component's concrete
 * type and builds a ComponentTypeDiagram30ForOneSWC from the editor input. createDiagram stores
 * the diagram in the inherited diagram field, which getTitleImage reads, so the title icon can
 * only be computed once the diagram exists. updateTitleImage recomputes the icon and applies it to
 * the title.
 */
package com.calveria.autosar.diagram.swcomponent30.editors;

import autosar3x.swcomponent.components.ApplicationSoftwareComponentType;
import autosar3x.swcomponent.components.CalprmComponentType;
import autosar3x.swcomponent.components.ComplexDeviceDriverComponentType;
import autosar3x.swcomponent.components.ComponentType;
import autosar3x.swcomponent.components.EcuAbstractionComponentType;
import autosar3x.swcomponent.components.SensorActuatorSoftwareComponentType;
import autosar3x.swcomponent.components.ServiceComponentType;

import com.calveria.autosar.diagram.commons.ABDiagramEditorInput;
import com.calveria.swt.diagrams.Diagram;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ComponentTypeEditor30ForOneSWC extends ComponentTypeEditor30 {

	/** The editor identifier for editor allowing to edit only one software component */
	public static final String EDITOR_ID_FOR_ONE_SWC = "com.calveria.autosar.diagram.swcomponent30.one"; //$NON-NLS-1$
	
	public Image getTitleImage() {

		String strIcon;
		Object model = diagram.getModel();
		// The first type in this chain that the model matches decides the icon, and any other
		// model gets the atomic component icon.
		if (model instanceof ApplicationSoftwareComponentType) {
			strIcon = "/icons/tr_ApplicationSoftwareComponentType.gif"; //$NON-NLS-1$
		} else if (model instanceof CalprmComponentType) {
			strIcon = "/icons/tr_CalprmComponentType.gif"; //$NON-NLS-1$
		} else if (model instanceof ComplexDeviceDriverComponentType) {
			strIcon = "/icons/tr_ComplexDeviceDriverComponentType.gif"; //$NON-NLS-1$
		} else if (model instanceof EcuAbstractionComponentType) {
			strIcon = "/icons/tr_EcuAbstractionComponentType.gif"; //$NON-NLS-1$
		} else if (model instanceof SensorActuatorSoftwareComponentType) {
			strIcon = "/icons/tr_SensorActuatorSoftwareComponentType.gif"; //$NON-NLS-1$
		} else if (model instanceof ServiceComponentType) {
			strIcon = "/icons/tr_ServiceComponentType.gif"; //$NON-NLS-1$
		} else {
			strIcon = "/icons/tr_AtomicSoftwareComponentType.gif"; //$NON-NLS-1$
		}
        // The icon path is resolved inside the plug-in that declares this editor; a null
        // descriptor means no image was found there.
        ImageDescriptor imageDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin(getConfigurationElement().getNamespaceIdentifier(), strIcon);
        if(imageDescriptor != null) {
            return JFaceResources.getResources().createImageWithDefault(imageDescriptor);
        }

		// Reached only when no descriptor was found, so the superclass title image is kept.
		return super.getTitleImage();
	}

	public void updateTitleImage() {
		// Recomputes the icon from the current model instead of reusing an earlier image.
		setTitleImage(getTitleImage());
	}
	
	/**
	 * Initialize the diagram, that means to:<ul>
	 * <li/>create the {@link Diagram} for the editor,
	 * <li/>initialize it.
	 */
	protected Diagram createDiagram() {
		// Unchecked cast: any other kind of input fails here with a ClassCastException.
		ABDiagramEditorInput<ComponentType> input = (ABDiagramEditorInput<ComponentType>)getEditorInput();
		diagram = new ComponentTypeDiagram30ForOneSWC(input.getModel());
		// Initialised before it is returned, so callers never see an uninitialised diagram.
		diagram.init();

		return diagram;
	}	

}
