/* Stand-in for AUTOSAR Builder's model service ComSpecs_ExtendedApi (AUTOSAR 3.x; the 2.1 service inherits it): adds the missing communication specifications of a port, one per data element of its interface (referred to directly in 3.x, through a contained instance reference in 2.1). */
package com.calveria.ab.common30.ui.extendedapi.swcomponent;

import com.calveria.ab.common.utils.ModelUtil;
import java.util.*;
import org.eclipse.emf.ecore.EObject;

@SuppressWarnings("unchecked")
public class ComSpecs_ExtendedApi {
	protected ComSpecs_ExtendedApi() {
	}

	public static void updateCommSpecs(EObject port) {
		boolean p = ModelUtil.provides(port);
		List<EObject> specs = ModelUtil.list(port, p ? "providedComSpecs" : "requiredComSpecs");
		EObject itf = ModelUtil.portInterface(port);
		for (EObject de : ModelUtil.<EObject>list(itf, "dataElements"))
			if (specs.stream().noneMatch(s -> dataElement(s) == de)) {
				EObject spec = org.eclipse.emf.ecore.util.EcoreUtil.create((org.eclipse.emf.ecore.EClass) port.eClass().getEPackage().getEClassifier(p ? "UnqueuedSenderComSpec" : "UnqueuedReceiverComSpec"));
				if (((org.eclipse.emf.ecore.EReference) spec.eClass().getEStructuralFeature("dataElement")).isContainment())
					ModelUtil.set(ModelUtil.createChild(spec, "dataElement"), "dataElementPrototype", de);
				else
					ModelUtil.set(spec, "dataElement", de);
				specs.add(spec);
			}
	}

	private static Object dataElement(EObject spec) {
		Object d = ModelUtil.get(spec, "dataElement");
		Object instanceRef = d instanceof EObject ref ? ModelUtil.get(ref, "dataElementPrototype") : null;
		return instanceRef != null ? instanceRef : d;
	}
}
