/*
 * Holds the localized texts for the composition preference page. When the class loads, the static
 * block fills each public static String field from the message bundle named by BUNDLE_NAME.
 */
package com.calveria.autosar.diagram.composition21.preferences;

import org.eclipse.osgi.util.NLS;

public class Composition21DiagramPreferenceMessages extends NLS {

	private static final String BUNDLE_NAME = "com.calveria.autosar.diagram.composition21.preferences.Composition21DiagramPreferenceMessages";

	// page description
	public static String Page_description;

	//common tab
	public static String CommonTab_label;
	public static String CustomizeCommonSetting_label;
	public static String InheritCommonSetting_label;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Composition21DiagramPreferenceMessages.class);
	}


}
