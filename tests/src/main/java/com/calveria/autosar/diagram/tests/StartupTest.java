/*
 * Checks inside the running platform that the diagram plugins are installed and resolved, and that
 * one of them contributes exactly one workbench startup extension. Running that extension must end
 * with its bundle active.
 */
package com.calveria.autosar.diagram.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/** Job "startup hook joined to its host" (001): the workbench runs 001's Startup, which activates its bundle. */
public class StartupTest {

	@Test
	public void everyPluginResolves() {
		// Each entry is only the suffix of a bundle's symbolic name, after the common prefix added
		// below.
		for (String id : new String[] { "emf", "composition30", "composition21", "ecumapping", "modemanagers30", "runnable21",
				"runnable30", "swcomponent21", "swcomponent30", "topology21", "topology30" }) {
			Bundle bundle = Platform.getBundle("com.calveria.autosar.diagram." + id);
			// OSGi state constants grow from INSTALLED through RESOLVED, STARTING and STOPPING to
			// ACTIVE, so this accepts a resolved bundle or any started one. A missing bundle fails
			// on null, and the id becomes the failure message.
			assertTrue(bundle != null && bundle.getState() >= Bundle.RESOLVED, id);
		}
	}

	@Test
	public void startupHookOf001IsRunByTheWorkbench() {
		String id = "com.calveria.autosar.diagram.composition30";
		// Keeps only the org.eclipse.ui.startup elements whose contributor name equals the
		// bundle's symbolic name.
		IConfigurationElement[] startups = Arrays.stream(Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.startup"))
				.filter(e -> id.equals(e.getContributor().getName())).toArray(IConfigurationElement[]::new);
		assertEquals(1, startups.length);
		assertEquals("Startup", startups[0].getAttribute("class"));
		Bundle bundle = Platform.getBundle(id);
		// Activation may come after this test begins, so UI events are pumped for up to 30 seconds
		// until the state is ACTIVE.
		assertTrue(Workbench.waitUntil(() -> bundle.getState() == Bundle.ACTIVE, 30000), "bundle not started by the workbench");
	}
}
