/* Stand-in for AUTOSAR Builder's model service ComponentType_ExtendedApi (AUTOSAR 3.x): the icon name of a component type. */
package com.calveria.ab.common30.ui.extendedapi.swcomponent;

import org.eclipse.emf.ecore.EObject;

public final class ComponentType_ExtendedApi {
	private ComponentType_ExtendedApi() {
	}

	/** Icon name of a component type: its metamodel class. */
	public static String getImageName(EObject type) {
		return type.eClass().getName();
	}
}
