/*
 * Keeps the running plug-in instance in a static field for getDefault: start sets it after the
 * superclass starts and stop clears it first, so getDefault returns null outside that span.
 */
package com.calveria.autosar.diagram.composition21.internal;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the composition21 plug-in: it holds the plug-in's diagram preferences.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.calveria.autosar.diagram.composition21"; //$NON-NLS-1$

	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}
}
