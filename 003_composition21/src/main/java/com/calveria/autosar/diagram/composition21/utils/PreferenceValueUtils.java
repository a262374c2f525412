/*
 * Reads the zoom, snap-to-grid and show-grid diagram settings through one shared instance. Each
 * getter first reads the inherit-common flag from this plug-in's store, then reads its key from
 * the common diagram plug-in's store when the flag is true, or from this plug-in's own store when
 * false. Both branches use the same key, so only the store changes.
 */
package com.calveria.autosar.diagram.composition21.utils;

import com.calveria.autosar.diagram.composition21.internal.Activator;
import com.calveria.autosar.diagram.composition21.preferences.Composition21DiagramPreferenceConstants;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Reads diagram preferences, from the common diagram store when the
 * inherit common setting is on, otherwise from this plug-in's store.
 */
public class PreferenceValueUtils {

	/** singleton */
	public static final PreferenceValueUtils eINSTANCE = new PreferenceValueUtils();

	/**
	 * Private constructor to enforce singleton pattern.
	 */
	private PreferenceValueUtils() {
		super();
	}

	/**
	 * @return the zoom preference value
	 */
	public String getZoomValue() {
		IPreferenceStore preferenceStore;
		// This initial value is overwritten on both branches, so an unset key yields the store's
		// own default instead.
		String zoom = "1f";
		preferenceStore = Activator.getDefault()
		.getPreferenceStore();
		boolean isInheritCommonSetting = preferenceStore.getBoolean(Composition21DiagramPreferenceConstants.INHERIT_COMMON);
		if(isInheritCommonSetting) {
			// The flag was already read from this plug-in's store, so replacing the store
			// reference here does not affect it.
			preferenceStore = com.calveria.autosar.diagram.internal.Activator.getDefault()
			.getPreferenceStore();
			zoom = preferenceStore.getString("zoom");
		}else {
			zoom = preferenceStore.getString("zoom");
		}
		return zoom;
	}
	
	/**
	 * @return the snap to grid preference value
	 */
	public Boolean isSnapToGrid() {
		IPreferenceStore preferenceStore;
		// Never returned; both branches assign the value read from the chosen store.
		boolean snapToGrid = true;
		preferenceStore = Activator.getDefault()
		.getPreferenceStore();
		boolean isInheritCommonSetting = preferenceStore.getBoolean(Composition21DiagramPreferenceConstants.INHERIT_COMMON);
		if(isInheritCommonSetting) {
			preferenceStore = com.calveria.autosar.diagram.internal.Activator.getDefault()
			.getPreferenceStore();
			snapToGrid = preferenceStore.getBoolean("snap_to_grid");
		}else {
			snapToGrid = preferenceStore.getBoolean("snap_to_grid");
		}
		return snapToGrid;
	}
	
	/**
	 * @return the show grid preference value
	 */
	public Boolean isShowGrid() {
		IPreferenceStore preferenceStore;
		boolean showGrid = true;
		preferenceStore = Activator.getDefault()
		.getPreferenceStore();
		// Same store selection as the other getters; it is repeated on every call, so a changed
		// flag takes effect on the next read.
		boolean isInheritCommonSetting = preferenceStore.getBoolean(Composition21DiagramPreferenceConstants.INHERIT_COMMON);
		if(isInheritCommonSetting) {
			preferenceStore = com.calveria.autosar.diagram.internal.Activator.getDefault()
			.getPreferenceStore();
			showGrid = preferenceStore.getBoolean("show_grid");
		}else {
			showGrid = preferenceStore.getBoolean("show_grid");
		}
		return showGrid;
	}
}
