/* Stand-in for AUTOSAR Builder's model service ComponentPrototype_ExtendedApi (AUTOSAR 3.x): creates component prototypes of a chosen type (asking number, names, type) and deletes them with their connectors. */
package com.calveria.ab.common30.ui.extendedapi.swcomponent;

import com.calveria.ab.common.utils.ModelUtil;
import java.util.*;
import org.eclipse.emf.ecore.EObject;

@SuppressWarnings("unchecked")
public final class ComponentPrototype_ExtendedApi {
	private ComponentPrototype_ExtendedApi() {
	}

	public static List<EObject> createApplicationSoftwareComponentPrototype(EObject composition, EObject pkg) {
		return ModelUtil.createSeveral(composition, "components", "ComponentPrototype", "type", ModelUtil.allOf(composition, "ApplicationSoftwareComponentType"));
	}

	public static List<EObject> createCompositeSoftwareComponentPrototype(EObject composition, EObject pkg) {
		return ModelUtil.createSeveral(composition, "components", "ComponentPrototype", "type", ModelUtil.allOf(composition, "CompositionType"));
	}

	public static List<EObject> createSensorActuatorSoftwareComponentPrototype(EObject composition, EObject pkg) {
		return ModelUtil.createSeveral(composition, "components", "ComponentPrototype", "type", ModelUtil.allOf(composition, "SensorActuatorSoftwareComponentType"));
	}

	public static List<EObject> createServiceComponentPrototype(EObject composition, EObject pkg) {
		return ModelUtil.createSeveral(composition, "components", "ComponentPrototype", "type", ModelUtil.allOf(composition, "ServiceComponentType"));
	}

	public static List<EObject> createComplexDeviceDriverComponentPrototype(EObject composition, EObject pkg) {
		return ModelUtil.createSeveral(composition, "components", "ComponentPrototype", "type", ModelUtil.allOf(composition, "ComplexDeviceDriverComponentType"));
	}

	public static List<EObject> createEcuAbstractionComponentPrototype(EObject composition, EObject pkg) {
		return ModelUtil.createSeveral(composition, "components", "ComponentPrototype", "type", ModelUtil.allOf(composition, "EcuAbstractionComponentType"));
	}

	public static List<EObject> createCalprmComponentPrototype(EObject composition, EObject pkg) {
		return ModelUtil.createSeveral(composition, "components", "ComponentPrototype", "type", ModelUtil.allOf(composition, "CalprmComponentType"));
	}

	public static void delete(EObject prototype) {
		ModelUtil.delete(prototype);
	}
}
