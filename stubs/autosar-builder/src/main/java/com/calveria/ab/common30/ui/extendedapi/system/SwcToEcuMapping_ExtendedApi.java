/* Stand-in for AUTOSAR Builder's model service SwcToEcuMapping_ExtendedApi (AUTOSAR 3.x): lets the user check the component prototypes of the system's software composition mapped to the mapping's ECU. */
package com.calveria.ab.common30.ui.extendedapi.system;

import autosar3x.swcomponent.composition.ComponentPrototype;
import autosar3x.system.SoftwareComposition;
import autosar3x.system.swmapping.SwcToEcuMapping;
import autosar3x.system.swmapping.instanceref.InstancerefFactory;
import autosar3x.system.swmapping.instanceref.SwCompToEcuMappingComponent;
import com.calveria.ab.common.utils.ModelUtil;
import com.calveria.eclipse.dialogs.ListField;
import java.util.*;
import org.eclipse.emf.ecore.EObject;

public final class SwcToEcuMapping_ExtendedApi {
	private SwcToEcuMapping_ExtendedApi() {
	}

	/** The outermost prototype of a mapped component (its enclosing prototypes run from the innermost to the outermost). */
	private static ComponentPrototype outermost(SwCompToEcuMappingComponent c) {
		List<ComponentPrototype> path = c.getComponentPrototypes();
		return path.isEmpty() ? c.getTargetComponentPrototype() : path.get(path.size() - 1);
	}

	public static void editSwCompToEcuMapping(EObject mapping) {
		SwcToEcuMapping m = (SwcToEcuMapping) mapping;
		SoftwareComposition sc = m.getSystemMapping().getSystem().getSoftwareComposition();
		List<ComponentPrototype> prototypes = new ArrayList<>(sc == null || sc.getSoftwareComposition() == null ? List.of() : sc.getSoftwareComposition().getComponents());
		ListField<ComponentPrototype> field = new ListField<>("Component prototypes mapped to " + ModelUtil.name(m.getEcuInstance()), prototypes) {
			@Override
			public String getText(ComponentPrototype p) {
				return ModelUtil.name(p);
			}
		};
		field.setCheckable(true);
		Set<ComponentPrototype> mapped = new HashSet<>();
		m.getComponents().forEach(c -> mapped.add(outermost(c)));
		prototypes.stream().filter(mapped::contains).forEach(field.getCheckedElements()::add);
		new com.calveria.ab.common.ui.dialogs.DialogToolkit() {
		}.openDialog(0, "Edit SwcToEcuMapping", new com.calveria.eclipse.dialogs.IField[] { field });
		List<ComponentPrototype> checked = field.getCheckedElements();
		m.getComponents().removeIf(c -> !checked.contains(outermost(c)));
		for (ComponentPrototype p : checked)
			if (!mapped.contains(p)) {
				SwCompToEcuMappingComponent c = InstancerefFactory.eINSTANCE.createSwCompToEcuMappingComponent();
				c.setSoftwareComposition(sc);
				c.setTargetComponentPrototype(p);
				m.getComponents().add(c);
			}
	}
}
