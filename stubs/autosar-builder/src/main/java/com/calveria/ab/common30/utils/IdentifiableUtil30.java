/* Stand-in for AUTOSAR Builder's identifiable utilities (AUTOSAR 3.0): short names and paths. */
package com.calveria.ab.common30.utils;

import com.calveria.ab.common.utils.ModelUtil;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

public final class IdentifiableUtil30 {
	private IdentifiableUtil30() {
	}

	/** The name made unique among the elements' short names. */
	public static String computeValidShortname(String name, Collection<?> elements) {
		return ModelUtil.uniqueName(name, elements);
	}

	/** Gives the element a short name unique among its siblings. */
	public static void computeIdentifiers(Identifiable element) {
		List<Identifiable> siblings = element.eContainer() == null ? new ArrayList<>() : getIdentifiables(element.eContainer());
		siblings.remove(element);
		String name = ModelUtil.name(element);
		ModelUtil.set(element, "shortName", ModelUtil.uniqueName(name != null ? name : element.eClass().getName(), siblings));
	}

	/** The identifiables directly contained in the element. */
	public static List<Identifiable> getIdentifiables(EObject element) {
		List<Identifiable> result = new ArrayList<>();
		for (EObject o : element.eContents())
			if (o instanceof Identifiable i)
				result.add(i);
		return result;
	}

	/** The path of the element's container ("/pkg/sub"). */
	public static String getPath(EObject element) {
		StringBuilder b = new StringBuilder();
		for (EObject o = element.eContainer(); o != null; o = o.eContainer())
			if (o instanceof Identifiable i)
				b.insert(0, "/" + ModelUtil.name(i));
		return b.toString();
	}

	public static String getFullyQualifiedName(Identifiable element) {
		return getPath(element) + "/" + ModelUtil.name(element);
	}

	public static String getNameAndPath(Identifiable element) {
		return element == null ? "?" : ModelUtil.name(element) + " [" + getPath(element) + "]";
	}
}
