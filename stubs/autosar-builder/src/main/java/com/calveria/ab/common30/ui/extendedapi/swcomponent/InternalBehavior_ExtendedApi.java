/* Stand-in for AUTOSAR Builder's model service InternalBehavior_ExtendedApi (AUTOSAR 3.x; the 2.1 service inherits it, both metamodels having the same features): deletes a behavior (after confirmation when asked), creates its implementation, sets the modes disabling its events. */
package com.calveria.ab.common30.ui.extendedapi.swcomponent;

import com.calveria.ab.common.utils.ModelUtil;
import com.calveria.eclipse.dialogs.ListField;
import java.util.*;
import org.eclipse.emf.ecore.EObject;

public class InternalBehavior_ExtendedApi {
	protected InternalBehavior_ExtendedApi() {
	}

	public static void delete(EObject internalBehavior, boolean confirm, com.calveria.ab.common.ui.dialogs.DialogToolkit toolkit) {
		if (!confirm || toolkit.confirm("Delete " + toolkit.print(internalBehavior) + " ?"))
			ModelUtil.delete(internalBehavior);
	}

	public static void createImplementation(EObject internalBehavior) {
		List<EObject> impl = ModelUtil.createSeveral(internalBehavior.eContainer(), "elements", "SwcImplementation", null, null);
		impl.forEach(i -> ModelUtil.set(i, "behavior", internalBehavior));
	}

	public static void createModeDisablingDependency(EObject event) {
		editModeDisablingDependency(event);
	}

	/** Lets the user check the modes (of the component's required ports) that disable the event; none checked removes the dependency. */
	public static void editModeDisablingDependency(EObject event) {
		EObject dependency = (EObject) ModelUtil.get(event, "modeDependency");
		List<EObject[]> modes = new ArrayList<>(), checked = new ArrayList<>();
		for (EObject port : ModelUtil.<EObject>list((EObject) ModelUtil.get(event.eContainer(), "component"), "ports"))
			for (EObject group : ModelUtil.<EObject>list((EObject) ModelUtil.get(port, "requiredInterface"), "modeGroups"))
				for (EObject mode : ModelUtil.<EObject>list((EObject) ModelUtil.get(group, "type"), "modeDeclarations")) {
					EObject[] m = { port, group, mode };
					modes.add(m);
					for (EObject ref : ModelUtil.<EObject>list(dependency, "dependentOnModes"))
						if (ModelUtil.get(ref, "rPortPrototype") == port && ModelUtil.get(ref, "modeDeclaration") == mode)
							checked.add(m);
				}
		ListField<EObject[]> field = new ListField<>("Modes disabling " + ModelUtil.name(event), modes) {
			@Override
			public String getText(EObject[] m) {
				return ModelUtil.name(m[0]) + "." + ModelUtil.name(m[1]) + "." + ModelUtil.name(m[2]);
			}
		};
		field.setCheckable(true);
		field.getCheckedElements().addAll(checked);
		new com.calveria.ab.common.ui.dialogs.DialogToolkit() {
		}.openDialog(0, "Edit ModeDisablingDependency", new com.calveria.eclipse.dialogs.IField[] { field });
		if (dependency != null)
			ModelUtil.delete(dependency);
		if (field.getCheckedElements().isEmpty())
			return;
		dependency = ModelUtil.createChild(event, "modeDependency");
		for (EObject[] m : field.getCheckedElements()) {
			EObject ref = ModelUtil.createChild(dependency, "dependentOnModes");
			ModelUtil.set(ref, "rPortPrototype", m[0]);
			if (ref.eClass().getEStructuralFeature("modeDeclarationGroupPrototype") != null)
				ModelUtil.set(ref, "modeDeclarationGroupPrototype", m[1]);
			ModelUtil.set(ref, "modeDeclaration", m[2]);
		}
	}
}
