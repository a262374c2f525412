/*
 * Editor for a single software component. Its title icon follows the concrete component type of
 * the diagram model. Its diagram is the one-component diagram variant, built from the editor
 * input's model and initialised before it is returned.
 */
package com.calveria.autosar.diagram.swcomponent21.editors;

import autosar21.swcomponent.components.CalprmComponentType;
import autosar21.swcomponent.components.ComponentType;
import autosar21.swcomponent.components.SensorActuatorSoftwareComponentType;
import autosar21.swcomponent.components.ServiceComponentType;

import com.calveria.autosar.diagram.commons.ABDiagramEditorInput;
import com.calveria.swt.diagrams.Diagram;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ComponentTypeEditor21ForOneSWC extends ComponentTypeEditor21 {

	/** The editor identifier for editor allowing to edit only one software component */
	public static final String EDITOR_ID_FOR_ONE_SWC = "com.calveria.autosar.diagram.swcomponent21.one"; //$NON-NLS-1$
	
	public Image getTitleImage() {

		String strIcon;
		// Each instanceof test picks a bundle icon. A model matching none of the three subtypes,
		// null included, gets the atomic component icon.
		Object model = diagram.getModel();
		if (model instanceof CalprmComponentType) {
			strIcon = "/icons/tr_CalprmComponentType.gif"; //$NON-NLS-1$
		} else if (model instanceof SensorActuatorSoftwareComponentType) {
			strIcon = "/icons/tr_SensorActuatorSoftwareComponentType.gif"; //$NON-NLS-1$
		} else if (model instanceof ServiceComponentType) {
			strIcon = "/icons/tr_ServiceComponentType.gif"; //$NON-NLS-1$
		} else {
			strIcon = "/icons/tr_AtomicSoftwareComponentType.gif"; //$NON-NLS-1$
		}
		ImageDescriptor imageDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin(getConfigurationElement().getNamespaceIdentifier(), strIcon);
		// When no descriptor is found for the icon path in this plug-in, the inherited title image
		// is used instead.
		if(imageDescriptor != null) {
			return JFaceResources.getResources().createImageWithDefault(imageDescriptor);
		}

		return super.getTitleImage();
	}

	public void updateTitleImage() {
		// Re-runs the type test, so the title follows a model whose concrete type has changed
		// since the editor opened.
		setTitleImage(getTitleImage());
	}
	
	/**
	 * Initialize the diagram, that means to:<ul>
	 * <li/>create the {@link Diagram} for the editor,
	 * <li/>initialize it.
	 */
	protected Diagram createDiagram() {
		// Unchecked cast: the input must be an ABDiagramEditorInput, or this line throws
		// ClassCastException.
		ABDiagramEditorInput<ComponentType> input = (ABDiagramEditorInput<ComponentType>)getEditorInput();
		diagram = new ComponentTypeDiagram21ForOneSWC(input.getModel());
		// init is called after the field is set, so the editor's diagram field already refers to
		// this diagram while it initialises.
		diagram.init();

		return diagram;
	}	

}
