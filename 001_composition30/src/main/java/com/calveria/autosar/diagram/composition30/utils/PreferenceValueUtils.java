/*
 * Resolves the zoom, snap-to-grid and show-grid settings for composition diagrams through the
 * shared singleton eINSTANCE. Each getter first reads INHERIT_COMMON from this plug-in's
 * preference store. When it is true, the same key is read from the common diagram plug-in's store;
 * otherwise it is read from this plug-in's own store. The starting values such as "1f" and true
 * are overwritten on both branches, so they are never returned.
 */
package com.calveria.autosar.diagram.composition30.utils;

import com.calveria.autosar.diagram.composition30.internal.Activator;
import com.calveria.autosar.diagram.composition30.preferences.Composition30DiagramPreferenceConstants;

import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceValueUtils {
	
	public static final PreferenceValueUtils eINSTANCE = new PreferenceValueUtils();
	
	/**
	 * The private constructor means eINSTANCE is the only instance.
	 */
	private PreferenceValueUtils() {};
	
	public String getZoomValue() {
		String zoom = "1f";
		IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
		boolean isInheritCommonSetting = preferenceStore.getBoolean(Composition30DiagramPreferenceConstants.INHERIT_COMMON);
		if (isInheritCommonSetting) {
			IPreferenceStore commonpreferenceStore = com.calveria.autosar.diagram.internal.Activator.getDefault().getPreferenceStore();
			zoom = commonpreferenceStore.getString("zoom");
		} else {
			zoom = preferenceStore.getString("zoom");
		}
		return zoom;
	}

	/**
	 * Returns a boxed Boolean built from a primitive, so the result is never null.
	 */
	public Boolean isSnapToGrid() {
		boolean snapToGrid = true;
		IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
		boolean isInheritCommonSetting = preferenceStore.getBoolean(Composition30DiagramPreferenceConstants.INHERIT_COMMON);
		if (isInheritCommonSetting) {
			IPreferenceStore commonpreferenceStore = com.calveria.autosar.diagram.internal.Activator.getDefault().getPreferenceStore();
			snapToGrid = commonpreferenceStore.getBoolean("snap_to_grid");
		} else {
			snapToGrid = preferenceStore.getBoolean("snap_to_grid");
		}
		return snapToGrid;
	}
	
	/**
	 * Uses the same inherit rule as isSnapToGrid, with the "show_grid" key.
	 */
	public Boolean isShowGrid() {
		boolean showGrid = true;
		IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
		boolean isInheritCommonSetting = preferenceStore.getBoolean(Composition30DiagramPreferenceConstants.INHERIT_COMMON);
		if (isInheritCommonSetting) {
			IPreferenceStore commonpreferenceStore = com.calveria.autosar.diagram.internal.Activator.getDefault().getPreferenceStore();
			showGrid = commonpreferenceStore.getBoolean("show_grid");
		} else {
			showGrid = preferenceStore.getBoolean("show_grid");
		}
		return showGrid;
	}
	
	
}
