package com.calveria.autosar.diagram.ecumapping.utils;

import com.calveria.autosar.diagram.internal.Activator;

public class PreferenceValueUtils {
	
	public static final PreferenceValueUtils eINSTANCE = new PreferenceValueUtils();
	
	private PreferenceValueUtils() {};
	
	/** The ECU mapping diagram has no preference page of its own: it takes the common diagram zoom. */
	public String getZoomValue() {
		return Activator.getDefault().getPreferenceStore().getString("zoom");
	}
}
