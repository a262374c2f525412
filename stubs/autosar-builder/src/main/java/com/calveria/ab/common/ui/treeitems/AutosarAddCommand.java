/* Stand-in for AUTOSAR Builder's add command: adds elements, renaming them so that short names stay unique among their siblings. */
package com.calveria.ab.common.ui.treeitems;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

public class AutosarAddCommand extends AddCommand {
	public AutosarAddCommand(EditingDomain domain, EObject owner, EStructuralFeature feature, Collection<?> collection, int index) {
		super(domain, owner, feature, collection, index);
	}

	public AutosarAddCommand(EditingDomain domain, EList<?> list, Collection<?> collection) {
		super(domain, list, collection);
	}

	public AutosarAddCommand(EditingDomain domain, EObject owner, EStructuralFeature feature, Object value, int index) {
		super(domain, owner, feature, value, index);
	}

	@Override
	public void doExecute() {
		Set<String> names = new HashSet<>();
		for (Object o : ownerList)
			names.add(shortName(o));
		for (Object o : collection) {
			String name = shortName(o);
			if (name == null)
				continue;
			String unique = name;
			for (int i = 1; names.contains(unique); i++)
				unique = name + "_" + i;
			names.add(unique);
			if (!unique.equals(name)) {
				EObject e = (EObject) o;
				e.eSet(e.eClass().getEStructuralFeature("shortName"), unique);
			}
		}
		super.doExecute();
	}

	private static String shortName(Object o) {
		if (!(o instanceof EObject e))
			return null;
		EStructuralFeature f = e.eClass().getEStructuralFeature("shortName");
		return f == null ? null : (String) e.eGet(f);
	}
}
