/*
 * Singleton that reads the zoom, snap-to-grid and show-grid preferences. Each getter first reads
 * this plugin's "inherit_common" flag. When it is true the value comes from the common diagram
 * plugin's store, otherwise from this plugin's store. Every call reads the stores afresh, so
 * nothing is cached.
 */
package com.calveria.autosar.diagram.runnable30.utils;

import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceValueUtils {
	/**
	 * The private constructor leaves this field as the only instance.
	 */
	public static final PreferenceValueUtils eINSTANCE = new PreferenceValueUtils();
	
	private PreferenceValueUtils(){}

	public String getZoomValue() {
		// Overwritten in both branches, so this initial value is never returned; an unset key
		// returns the store's empty-string default.
		String zoom = "1f";
		IPreferenceStore preferenceStore = com.calveria.autosar.diagram.runnable30.internal.Activator
				.getDefault().getPreferenceStore();
		boolean isInheritCommonSetting = preferenceStore
				.getBoolean("inherit_common");
		// JFace returns false for an unset boolean, so the common store is used only when
		// "inherit_common" is explicitly true.
		if (isInheritCommonSetting) {
			IPreferenceStore commonpreferenceStore = com.calveria.autosar.diagram.internal.Activator.getDefault().getPreferenceStore();
			zoom = commonpreferenceStore.getString("zoom"); //$NON-NLS-1$
		} else {
			zoom = preferenceStore.getString("zoom");
		}
		return zoom;
	}
	
	
	public Boolean isSnapToGrid() {
		// Never returned as is; an unset key yields false from getBoolean. The result is autoboxed
		// into Boolean.
		boolean snapToGrid = true;
		IPreferenceStore preferenceStore = com.calveria.autosar.diagram.runnable30.internal.Activator
				.getDefault().getPreferenceStore();
		boolean isInheritCommonSetting = preferenceStore
				.getBoolean("inherit_common");
		if (isInheritCommonSetting) {
			IPreferenceStore commonpreferenceStore = com.calveria.autosar.diagram.internal.Activator.getDefault().getPreferenceStore();
			snapToGrid = commonpreferenceStore.getBoolean("snap_to_grid"); //$NON-NLS-1$
		} else {
			snapToGrid = preferenceStore.getBoolean("snap_to_grid");
		}
		return snapToGrid;
	}


	public Boolean isShowGrid() {
		boolean showGrid = true;
		IPreferenceStore preferenceStore = com.calveria.autosar.diagram.runnable30.internal.Activator
				.getDefault().getPreferenceStore();
		boolean isInheritCommonSetting = preferenceStore
				.getBoolean("inherit_common");
		// Same inheritance rule as the zoom and snap-to-grid getters.
		if (isInheritCommonSetting) {
			IPreferenceStore commonpreferenceStore = com.calveria.autosar.diagram.internal.Activator.getDefault().getPreferenceStore();
			showGrid = commonpreferenceStore.getBoolean("show_grid"); //$NON-NLS-1$
		} else {
			showGrid = preferenceStore.getBoolean("show_grid");
		}
		return showGrid;
	}
}
