/* Stand-in for AUTOSAR Builder's model service DataMapping_ExtendedApi (AUTOSAR 3.x): maps signals on the data elements of ports (system data mappings) and answers from those mappings. */
package com.calveria.ab.common30.ui.extendedapi.system;

import com.calveria.ab.common.utils.ModelUtil;
import java.util.*;
import org.eclipse.emf.ecore.EObject;

@SuppressWarnings("unchecked")
public final class DataMapping_ExtendedApi {
	private DataMapping_ExtendedApi() {
	}

	public static final String PROPAGATION_LABEL = "Propagate mapping to ports with the same interface";
	public static final String PROPAGATION_LABEL_TOOLTIP = "Map the signal on the other ports of the component having the same sender-receiver interface";

	private static List<EObject> dataMappingsOf(EObject system) {
		return ModelUtil.list((EObject) ModelUtil.get(system, "mapping"), "dataMappings");
	}

	public static <T> List<T> getDataMappings(EObject port, EObject signal, List<? extends EObject> path, EObject composition) {
		List<T> result = new ArrayList<>();
		for (EObject sys : ModelUtil.allOf(composition, "System"))
			if (ModelUtil.get(sys, "softwareComposition") == composition)
				for (EObject dm : dataMappingsOf(sys)) {
					EObject iref = (EObject) ModelUtil.get(dm, "dataElement");
					Object s = ModelUtil.get(dm, "signal") != null ? ModelUtil.get(dm, "signal") : ModelUtil.get(dm, "signalGroup");
					if (iref != null && s == signal && portOf(iref) == port && ModelUtil.list(iref, "componentPrototypes").equals(path))
						result.add((T) dm);
				}
		return result;
	}

	private static EObject portOf(EObject iref) {
		for (String f : new String[] { "portPrototype", "pPortPrototype", "rPortPrototype" })
			if (ModelUtil.get(iref, f) != null)
				return (EObject) ModelUtil.get(iref, f);
		return null;
	}

	public static boolean isMappedSignal(EObject signal, EObject port, List<? extends EObject> path, EObject system) {
		return !getDataMappings(port, signal, path, (EObject) ModelUtil.get(system, "softwareComposition")).isEmpty();
	}

	public static <T> Set<T> getMappedSignals(EObject port, List<? extends EObject> path, EObject system) {
		Set<T> result = new HashSet<>();
		for (EObject dm : dataMappingsOf(system)) {
			EObject iref = (EObject) ModelUtil.get(dm, "dataElement");
			if (iref != null && portOf(iref) == port && ModelUtil.list(iref, "componentPrototypes").equals(path))
				result.add((T) (ModelUtil.get(dm, "signal") != null ? ModelUtil.get(dm, "signal") : ModelUtil.get(dm, "signalGroup")));
		}
		return result;
	}

	public static boolean canMap(EObject signal, EObject port, EObject system, EObject cluster) {
		EObject itf = ModelUtil.portInterface(port);
		return signal != null && itf != null && itf.eClass().getName().equals("SenderReceiverInterface") && !ModelUtil.list(itf, "dataElements").isEmpty();
	}

	public static void mapSignal(EObject signal, EObject port, List<? extends EObject> path, EObject swcToEcuMapping, boolean propagate) {
		EObject system = swcToEcuMapping.eContainer().eContainer();
		List<EObject> ports = new ArrayList<>(List.of(port));
		if (propagate && port.eContainer() != null)
			for (EObject other : ModelUtil.<EObject>list(port.eContainer(), "ports"))
				if (other != port && ModelUtil.portInterface(other) == ModelUtil.portInterface(port) && ModelUtil.provides(other) == ModelUtil.provides(port))
					ports.add(other);
		for (EObject p : ports)
			if (!isMappedSignal(signal, p, path, system) && canMap(signal, p, system, null)) {
				boolean group = signal.eClass().getName().equals("SystemSignalGroup");
				EObject dm = org.eclipse.emf.ecore.util.EcoreUtil.create((org.eclipse.emf.ecore.EClass) signal.eClass().getEPackage().getEClassifier(group ? "SenderReceiverToSignalGroupMapping" : "SenderReceiverToSignalMapping"));
				ModelUtil.set(dm, group ? "signalGroup" : "signal", signal);
				EObject iref = ModelUtil.createChild(dm, "dataElement");
				ModelUtil.set(iref, "softwareComposition", ModelUtil.get(system, "softwareComposition"));
				ModelUtil.list(iref, "componentPrototypes").addAll(path);
				ModelUtil.set(iref, iref.eClass().getEStructuralFeature("portPrototype") != null ? "portPrototype" : ModelUtil.provides(p) ? "pPortPrototype" : "rPortPrototype", p);
				ModelUtil.set(iref, "dataElementPrototype", ModelUtil.list(ModelUtil.portInterface(p), "dataElements").get(0));
				dataMappingsOf(system).add(dm);
			}
	}

	public static void mapSignalOnAnyPort(EObject signal, EObject port, List<? extends EObject> path, EObject swcToEcuMapping, boolean propagate) {
		mapSignal(signal, port, path, swcToEcuMapping, propagate);
	}

	public static void unmapSignal(EObject signal, EObject port, List<? extends EObject> path, EObject system) {
		for (Object dm : getDataMappings(port, signal, path, (EObject) ModelUtil.get(system, "softwareComposition")))
			ModelUtil.delete((EObject) dm);
	}
}
