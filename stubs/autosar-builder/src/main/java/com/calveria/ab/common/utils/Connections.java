/* Part of the stand-in for AUTOSAR Builder's composition connection wizards (both releases): candidate assembly and delegation connections, their creation. */
package com.calveria.ab.common.utils;

import com.calveria.ab.common.ui.dialogs.DialogToolkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.viewers.LabelProvider;

import static com.calveria.ab.common.utils.ModelUtil.*;

/**
 * A connection is {prototype, port, other prototype, other port}: assembly = provider then requester; delegation = inner
 * prototype and port, null, the composition's port (null too when that port is still to be created).
 */
public final class Connections {
	private Connections() {
	}

	/**
	 * Connections possible in the composition and not made yet; only those through the focus (a component prototype and
	 * optionally its port, or null and a port of the composition) when given.
	 */
	public static List<EObject[]> candidates(EObject composition, boolean assembly, EObject... focus) {
		EObject component = focus.length > 0 ? focus[0] : null, port = focus.length > 1 ? focus[1] : null;
		List<EObject[]> made = made(composition), result = new ArrayList<>();
		for (EObject cp : ModelUtil.<EObject>list(composition, "components"))
			for (EObject p : ports(cp)) {
				List<Object[]> others = new ArrayList<>();
				if (!assembly)
					for (EObject outer : ModelUtil.<EObject>list(composition, "ports"))
						if (connectable(p, outer, false))
							others.add(new Object[] { null, outer });
				if (assembly && provides(p))
					others = portRange(composition, cp, p, true);
				for (Object[] o : others) {
					EObject[] c = { cp, p, (EObject) o[0], (EObject) o[1] };
					boolean concerned = component == null && port == null || component == c[0] && (port == null || port == c[1])
							|| component == c[2] && (port == null || port == c[3]);
					if (concerned && made.stream().noneMatch(m -> Arrays.equals(m, c)))
						result.add(c);
				}
			}
		return result;
	}

	/** Delegations to new composition ports for the provided (or required) ports of the prototypes connected nowhere. */
	public static List<EObject[]> freePorts(EObject composition, boolean provided) {
		List<EObject[]> made = made(composition), result = new ArrayList<>();
		for (EObject cp : ModelUtil.<EObject>list(composition, "components"))
			for (EObject p : ports(cp))
				if (provides(p) == provided && made.stream().noneMatch(m -> m[0] == cp && m[1] == p || m[2] == cp && m[3] == p))
					result.add(new EObject[] { cp, p, null, null });
		return result;
	}

	/** Creates the connector in the composition (and the composition's port like the inner one when missing). */
	public static EObject connect(EObject composition, EObject[] c) {
		boolean assembly = c[2] != null;
		if (c[3] == null) {
			String f = provides(c[1]) ? "providedInterface" : "requiredInterface";
			c[3] = EcoreUtil.create(c[1].eClass());
			set(c[3], f, get(c[1], f));
			addNamed(ModelUtil.<EObject>list(composition, "ports"), c[3], name(c[1]));
		}
		EObject connector = EcoreUtil.create((EClass) composition.eClass().getEPackage().getEClassifier(assembly ? "AssemblyConnectorPrototype" : "DelegationConnectorPrototype"));
		addNamed(ModelUtil.<EObject>list(composition, "connectors"), connector, assembly || provides(c[1]) ? name(c[1]) + name(c[3]) : name(c[3]) + name(c[1]));
		EObject first = createChild(connector, assembly ? "provider" : "innerPort");
		set(first, "componentPrototype", c[0]);
		set(first, assembly ? "pPortPrototype" : "portPrototype", c[1]);
		if (assembly) {
			EObject requester = createChild(connector, "requester");
			set(requester, "componentPrototype", c[2]);
			set(requester, "rPortPrototype", c[3]);
		} else
			set(connector, "outerPort", c[3]);
		return connector;
	}

	/** Lets the user pick among the candidate connections and creates the chosen ones. */
	public static void wizard(String title, EObject composition, List<EObject[]> candidates) {
		DialogToolkit dialogs = new DialogToolkit() {
		};
		if (candidates.isEmpty()) {
			dialogs.info("No connection to create.");
			return;
		}
		for (Object c : dialogs.inputfrommlistp(candidates, title, LabelProvider.createTextProvider(o -> label((EObject[]) o))))
			connect(composition, (EObject[]) c);
	}

	private static String label(EObject[] c) {
		return name(c[0]) + "." + name(c[1]) + " -> " + (c[2] != null ? name(c[2]) + "." : "") + (c[3] != null ? name(c[3]) : "new port " + name(c[1]));
	}

	private static List<EObject> ports(EObject prototype) {
		return list((EObject) get(prototype, "type"), "ports");
	}

	/** The connections made by the composition's connectors. */
	private static List<EObject[]> made(EObject composition) {
		List<EObject[]> result = new ArrayList<>();
		for (EObject k : ModelUtil.<EObject>list(composition, "connectors")) {
			EObject p = (EObject) get(k, "provider"), r = (EObject) get(k, "requester"), i = (EObject) get(k, "innerPort");
			result.add(p != null || r != null
					? new EObject[] { (EObject) get(p, "componentPrototype"), (EObject) get(p, "pPortPrototype"), (EObject) get(r, "componentPrototype"), (EObject) get(r, "rPortPrototype") }
					: new EObject[] { (EObject) get(i, "componentPrototype"), (EObject) get(i, "portPrototype"), null, (EObject) get(k, "outerPort") });
		}
		return result;
	}
}
