/*
 * Holds the localized strings for the runnable21 preference page; when the class loads, NLS fills
 * each public static String field from the bundle named by BUNDLE_NAME, matching each field name
 * to a key.
 */
package com.calveria.autosar.diagram.runnable21.preferences;

import org.eclipse.osgi.util.NLS;

public class Runnable21DiagramPreferenceMessages extends NLS {
	private static final String BUNDLE_NAME = "com.calveria.autosar.diagram.runnable21.preferences.Runnable21DiagramPreferenceMessages";//$NON-NLS-1$

	
	public static String Page_description;
	public static String CommonTab_label;
	public static String CustomizeCommonSetting_label;
	public static String InheritCommonSetting_label;
	/* ====== Static intializer ====== */
	static {
		// initialize resource bundle for this class
		NLS.initializeMessages(BUNDLE_NAME, Runnable21DiagramPreferenceMessages.class);
	}


}
