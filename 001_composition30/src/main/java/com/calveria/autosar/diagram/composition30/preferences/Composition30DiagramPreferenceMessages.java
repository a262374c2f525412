/*
 * Holds the localized strings for the composition diagram preference page: the static initializer
 * has NLS fill each public static String field from the properties bundle named by BUNDLE_NAME,
 * matching keys to field names.
 */
package com.calveria.autosar.diagram.composition30.preferences;

import org.eclipse.osgi.util.NLS;

public class Composition30DiagramPreferenceMessages extends NLS {
	
	private static final String BUNDLE_NAME = "com.calveria.autosar.diagram.composition30.preferences.Composition30DiagramPreferenceMessages"; //$NON-NLS-1$
	
	public static String Page_description;
	public static String CommonTab_label;
	public static String CustomizeCommonSetting_label;
	public static String InheritCommonSetting_label;
	
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Composition30DiagramPreferenceMessages.class);
	}
	

}
