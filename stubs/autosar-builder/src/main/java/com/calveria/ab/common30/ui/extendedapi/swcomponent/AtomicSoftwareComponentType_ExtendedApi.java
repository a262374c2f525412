/* Stand-in for AUTOSAR Builder's model service AtomicSoftwareComponentType_ExtendedApi (AUTOSAR 3.x; the 2.1 service inherits it): component types: creation (asking number and names), deletion with their behaviors, behaviors of a type. */
package com.calveria.ab.common30.ui.extendedapi.swcomponent;

import com.calveria.ab.common.utils.ModelUtil;
import java.util.*;
import org.eclipse.emf.ecore.EObject;

@SuppressWarnings("unchecked")
public class AtomicSoftwareComponentType_ExtendedApi {
	protected AtomicSoftwareComponentType_ExtendedApi() {
	}

	public static <T> List<T> getInternalBehaviors(EObject type) {
		List<T> result = new ArrayList<>();
		for (EObject ib : ModelUtil.allOf(type, "InternalBehavior"))
			if (ModelUtil.get(ib, "component") == type)
				result.add((T) ib);
		return result;
	}

	public static List<EObject> createSeveralApplicationSoftwareComponentTypes(EObject pkg, com.calveria.ab.common.ui.dialogs.DialogToolkit toolkit) {
		return ModelUtil.createSeveral(pkg, "elements", "ApplicationSoftwareComponentType", null, null);
	}

	public static List<EObject> createSeveralSensorActuatorSoftwareComponentTypes(EObject pkg, com.calveria.ab.common.ui.dialogs.DialogToolkit toolkit) {
		return ModelUtil.createSeveral(pkg, "elements", "SensorActuatorSoftwareComponentType", null, null);
	}

	public static List<EObject> createSeveralServiceComponentTypes(EObject pkg, com.calveria.ab.common.ui.dialogs.DialogToolkit toolkit) {
		return ModelUtil.createSeveral(pkg, "elements", "ServiceComponentType", null, null);
	}

	public static List<EObject> createSeveralCalprmComponentTypes(EObject pkg, com.calveria.ab.common.ui.dialogs.DialogToolkit toolkit) {
		return ModelUtil.createSeveral(pkg, "elements", "CalprmComponentType", null, null);
	}

	public static List<EObject> createSeveralEcuAbstractionComponentTypes(EObject pkg, com.calveria.ab.common.ui.dialogs.DialogToolkit toolkit) {
		return ModelUtil.createSeveral(pkg, "elements", "EcuAbstractionComponentType", null, null);
	}

	public static List<EObject> createSeveralComplexDeviceDriverComponentTypes(EObject pkg, com.calveria.ab.common.ui.dialogs.DialogToolkit toolkit) {
		return ModelUtil.createSeveral(pkg, "elements", "ComplexDeviceDriverComponentType", null, null);
	}

	public static void delete(EObject type) {
		for (Object ib : getInternalBehaviors(type))
			ModelUtil.delete((EObject) ib);
		ModelUtil.delete(type);
	}
}
