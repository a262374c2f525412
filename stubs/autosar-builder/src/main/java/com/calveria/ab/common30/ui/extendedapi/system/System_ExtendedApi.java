/* Stand-in for AUTOSAR Builder's model service System_ExtendedApi (AUTOSAR 3.x): the system's software mapping of an ECU, its communication clusters, its unused implementation mappings. */
package com.calveria.ab.common30.ui.extendedapi.system;

import autosar3x.system.SystemMapping;
import autosar3x.system.swmapping.SwcToEcuMapping;
import com.calveria.ab.common.utils.ModelUtil;
import java.util.*;
import org.eclipse.emf.ecore.EObject;

@SuppressWarnings("unchecked")
public final class System_ExtendedApi {
	private System_ExtendedApi() {
	}

	public static <T> T getSwcToEcuMapping(EObject system, EObject ecu) {
		for (EObject m : ModelUtil.<EObject>list((EObject) ModelUtil.get(system, "mapping"), "swMappings"))
			if (ModelUtil.get(m, "ecuInstance") == ecu)
				return (T) m;
		return null;
	}

	/** Lets the user check the communication clusters among the system's FIBEX elements. */
	public static void modifyCommunicationClusters(EObject system) {
		List<EObject> clusters = ModelUtil.allOf(system, "CommunicationCluster");
		com.calveria.eclipse.dialogs.ListField<EObject> f = new com.calveria.eclipse.dialogs.ListField<>("Clusters", clusters) {
			@Override
			public String getText(EObject e) {
				return ModelUtil.name(e);
			}
		};
		List<EObject> used = ModelUtil.list(system, "fibexElements");
		f.setCheckable(true);
		f.getCheckedElements().addAll(used.stream().filter(clusters::contains).toList());
		new com.calveria.ab.common.ui.dialogs.DialogToolkit() {
		}.openDialog(0, "Communication clusters of the system", new com.calveria.eclipse.dialogs.IField[] { f });
		used.removeIf(c -> clusters.contains(c) && !f.getCheckedElements().contains(c));
		f.getCheckedElements().stream().filter(c -> !used.contains(c)).forEach(used::add);
	}

	/** Removes the implementation mappings none of whose component prototypes is mapped to an ECU any more. */
	public static void updateImplementations(EObject system) {
		SystemMapping mapping = ((autosar3x.system.System) system).getMapping();
		if (mapping == null)
			return;
		Set<EObject> mapped = new HashSet<>();
		for (SwcToEcuMapping m : mapping.getSwMappings()) {
			com.calveria.ab.common30.utils.IdentifiableUtil30.computeIdentifiers(m);
			m.getComponents().forEach(c -> mapped.add(c.getTargetComponentPrototype()));
		}
		mapping.getSwImplMappings().removeIf(m -> m.getComponents().stream().noneMatch(mapped::contains));
	}
}
