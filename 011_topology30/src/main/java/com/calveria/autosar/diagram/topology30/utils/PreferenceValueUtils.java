/*
 * Reads topology-diagram display settings from this plugin's preference store. Per-element
 * settings come from the TOPO3X_ELEMENT_PROPERTIES string, split into entries and then into fields
 * with the separators in PreferenceConstants. Field 0 is the element label, and the getters read
 * fixed positions. getSpecificPrefValues parses once and caches the table; when nothing matches,
 * font and colour getters return null and size getters return 0. getModelTypeName also accepts the
 * EcuInstance and PhysicalChannel Class objects and maps CommunicationCluster to the
 * PhysicalChannel label, whose background field holds several colours picked by index. Zoom and
 * grid flags come from the common diagram store when INHERIT_COMMON is set.
 */
package com.calveria.autosar.diagram.topology30.utils;

import autosar3x.system.fibex.fibexcore.coretopology.CommunicationCluster;
import autosar3x.system.fibex.fibexcore.coretopology.EcuInstance;
import autosar3x.system.fibex.fibexcore.coretopology.PhysicalChannel;

import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.topology30.element.ConnectorElement;
import com.calveria.autosar.diagram.topology30.internal.Activator;
import com.calveria.autosar.diagram.topology30.preferences.PreferenceConstants;
import com.calveria.autosar.diagram.topology30.preferences.PreferenceMessages;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

public class PreferenceValueUtils {

	public static final PreferenceValueUtils eINSTANCE = new PreferenceValueUtils();

	private IPreferenceStore preferenceStore;
	private String[][] specificPrefValues;

	private PreferenceValueUtils() {
		// Runs during class initialization through eINSTANCE, so the plugin's Activator must
		// already be available.
		preferenceStore = Activator.getDefault().getPreferenceStore();
		specificPrefValues = null;
	}

	public String[][] getSpecificPrefValues() {
		if (specificPrefValues == null) {
			String allValues = preferenceStore.getString(PreferenceConstants.TOPO3X_ELEMENT_PROPERTIES);
			// Both separators go through String.split and are therefore treated as regular
			// expressions.
			String[] valueArr = allValues.split(PreferenceConstants.ELEMENT_SEPARATOR);

			this.specificPrefValues = new String[valueArr.length][];
			for (int i = 0; i < valueArr.length; i++) {
				String[] eleProp = valueArr[i].split(PreferenceConstants.PROPERTY_SEPARATOR);
				this.specificPrefValues[i] = eleProp.clone();
			}
		}
		return specificPrefValues;
	}

	/**
	 * Replaces the cache as is. Rows must have at least one field because lookups read s[i][0],
	 * and null forces a fresh parse on the next read.
	 */
	public void setSpecificPrefValues(String[][] specificPrefValues) {
		this.specificPrefValues = specificPrefValues;
	}

	public String getZoomValue() {
		String zoom = "1f";
		// INHERIT_COMMON selects the common diagram plugin's store over this one; the zoom and
		// grid keys are the same literal names in both stores.
		boolean isInheritCommonSetting = preferenceStore.getBoolean(PreferenceConstants.INHERIT_COMMON);
		if (isInheritCommonSetting) {
			IPreferenceStore commonpreferenceStore = com.calveria.autosar.diagram.internal.Activator.getDefault().getPreferenceStore();
			zoom = commonpreferenceStore.getString("zoom");
		} else {
			zoom = preferenceStore.getString("zoom");
		}
		return zoom;
	}

	public Boolean isSnapToGrid() {
		boolean snapToGrid = true;
		boolean isInheritCommonSetting = preferenceStore.getBoolean(PreferenceConstants.INHERIT_COMMON);
		if (isInheritCommonSetting) {
			IPreferenceStore commonpreferenceStore = com.calveria.autosar.diagram.internal.Activator.getDefault().getPreferenceStore();
			snapToGrid = commonpreferenceStore.getBoolean("snap_to_grid");
		} else {
			snapToGrid = preferenceStore.getBoolean("snap_to_grid");
		}
		return snapToGrid;
	}

	public Boolean isShowGrid() {
		boolean showGrid = true;
		boolean isInheritCommonSetting = preferenceStore.getBoolean(PreferenceConstants.INHERIT_COMMON);
		if (isInheritCommonSetting) {
			IPreferenceStore commonpreferenceStore = com.calveria.autosar.diagram.internal.Activator.getDefault().getPreferenceStore();
			showGrid = commonpreferenceStore.getBoolean("show_grid");
		} else {
			showGrid = preferenceStore.getBoolean("show_grid");
		}
		return showGrid;
	}

	private String getModelTypeName(Object obj) {
		// obj is checked for null first because the Class comparisons below call obj.equals.
		String modelTypeName = null;

		if (obj == null)
			return null;

		// For element preference
		if (obj instanceof EcuInstance || obj.equals(EcuInstance.class)) {
			// Matches an instance or the Class object itself, so EcuInstance.class yields the same
			// label as an EcuInstance.
			modelTypeName = PreferenceMessages.Element_EcuInstance_label;
		} else if (obj instanceof PhysicalChannel || obj.equals(PhysicalChannel.class)) {
			modelTypeName = PreferenceMessages.Element_PhysicalChannel_label;
		} else
		// For connection preference
		if (obj instanceof CommunicationCluster) {
			// Clusters share the PhysicalChannel label, so they read the same row, including the
			// multi-colour background.
			modelTypeName = PreferenceMessages.Element_PhysicalChannel_label;
		} else if (obj instanceof ConnectorElement) {
			modelTypeName = PreferenceMessages.Element_Connection_label;
		}

		return modelTypeName;
	}

	/**
	 *
	 * @param model
	 *            (EcuInstance or PhysicalChannel specific)
	 * @return int (the second direction size set in preference)
	 */
	public int getSecondDirectionSize(Object model) {
		return getSecondDirectionSize(getModelTypeName(model));
	}
	/**
	 *
	 * @param modelType
	 *            (use PreferenceMessages.Element_xxx to describe)
	 * @return int
	 */
	public int getSecondDirectionSize(String modelType) {

		int value = 0;
		int index = 7;
		if (modelType != null) {

			String[][] s = getSpecificPrefValues();
			for (int i = 0; i < s.length; i++) {
				// Returns from the first row whose label matches and that has at least eight
				// fields; a shorter matching row is skipped and the scan continues. PROPERTY_NONE
				// yields 0. Other text is parsed as decimal, and non-numbers throw
				// NumberFormatException.
				if (modelType.equals(s[i][0])) {
					if (index < s[i].length) {

						if (!PreferenceConstants.PROPERTY_NONE.equals(s[i][index])) {
							value = Integer.parseInt(s[i][index], 10);
						}
						return value;
					}
				}
			}
			return value;
		} else {
			return value;
		}
	}

	/**
	 *
	 * @param obj
	 *            (EcuInstance or PhysicalChannel specific)
	 * @return int (the first direction size set in preference)
	 */
	public int getFirstDirectionSize(Object obj) {
		return getFirstDirectionSize(getModelTypeName(obj));
	}

	/**
	 *
	 * @param modelType
	 *            (use PreferenceMessages.Element_xxx to describe)
	 * @return int (the first direction size set in preference)
	 */
	public int getFirstDirectionSize(String modelType) {

		int value = 0;
		// Same lookup as getSecondDirectionSize, at field 5.
		int index = 5;
		if (modelType != null) {

			String[][] s = getSpecificPrefValues();
			for (int i = 0; i < s.length; i++) {
				if (modelType.equals(s[i][0])) {
					if (index < s[i].length) {

						if (!PreferenceConstants.PROPERTY_NONE.equals(s[i][index])) {
							value = Integer.parseInt(s[i][index], 10);
						}
						return value;
					}
				}
			}
			return value;
		} else {
			return value;
		}
	}

	public int getTitleHeight(Object model) {
		return getTitleHeight(getModelTypeName(model));
	}

	/**
	 *
	 * @param modelType
	 *            (use PreferenceMessages.Element_xxx to describe)
	 * @return int
	 */
	public int getTitleHeight(String modelType) {

		int value = 0;
		// Same lookup, at field 9.
		int index = 9;
		if (modelType != null) {

			String[][] s = getSpecificPrefValues();
			for (int i = 0; i < s.length; i++) {
				if (modelType.equals(s[i][0])) {
					if (index < s[i].length) {

						if (!PreferenceConstants.PROPERTY_NONE.equals(s[i][index])) {
							value = Integer.parseInt(s[i][index], 10);
						}
						return value;
					}
				}
			}
			return value;
		} else {
			return value;
		}
	}


	public RGB getBkColor(Object model) {
		RGB color = null;
		int index = 4;

		String modelType = getModelTypeName(model);

		// Ask for getBkColor(Object model, int colorStyleIndex) but colorStyleIndex of value is 0.
		if (PreferenceMessages.Element_PhysicalChannel_label.equals(modelType)) {
			// PhysicalChannel and CommunicationCluster models go to colour 0 of the multi-colour
			// field. The two-argument overload forwards only the other labels back here, so the
			// pair never loops.
			return getBkColor(model, 0);
		}

		if (modelType != null) {

			String[][] s = getSpecificPrefValues();
			for (int i = 0; i < s.length; i++) {
				if (modelType.equals(s[i][0])) {
					if (index < s[i].length) {

						// Other labels hold a single colour in this field; no matching row gives
						// null.
						color = Utils.RGBOfString(s[i][index]);
						return color;
					}
				}
			}
			return color;
		} else {
			return color;
		}
	}

	public RGB getBkColor(Object model, int colorStyleIndex) {
		RGB color = null;
		int index = 4;

		String modelType = getModelTypeName(model);
		// A null or non-PhysicalChannel label is handled by the single-colour overload, which
		// returns null for a null label.
		if (!PreferenceMessages.Element_PhysicalChannel_label.equals(modelType)) {
			return getBkColor(model);
		}

		if (modelType != null) {

			String[][] s = getSpecificPrefValues();
			for (int i = 0; i < s.length; i++) {
				if (modelType.equals(s[i][0])) {
					if (index < s[i].length) {

						String colorsStr = s[i][index];
						// Example: a field holding two colours joined by COLOR_SEPARATOR gives the
						// second colour for colorStyleIndex 1 and null for 2. The index must not
						// be negative.
						String[] colorArr = colorsStr.split(PreferenceConstants.COLOR_SEPARATOR);
						if (colorStyleIndex < colorArr.length) {
							color = Utils.RGBOfString(colorArr[colorStyleIndex]);
						}
						return color;
					}
				}
			}
			return color;
		} else {
			return color;
		}
	}

	public RGB getTextColor(Object model) {

		// Returns null when nothing matches, so callers must supply their own colour.
		RGB color = null;
		int index = 2;

		String modelType = getModelTypeName(model);

		if (modelType != null) {

			String[][] s = getSpecificPrefValues();
			for (int i = 0; i < s.length; i++) {
				if (modelType.equals(s[i][0])) {
					if (index < s[i].length) {

						color = Utils.RGBOfString(s[i][index]);
						return color;
					}
				}
			}
			return color;
		} else {
			return color;
		}
	}

	public FontData getFontData(Object model) {

		// Returns null when nothing matches; the field is parsed by SWT's FontData string
		// constructor.
		FontData fontData = null;
		int index = 1;

		String modelType = getModelTypeName(model);

		if (modelType != null) {

			String[][] s = getSpecificPrefValues();
			for (int i = 0; i < s.length; i++) {
				if (modelType.equals(s[i][0])) {
					if (index < s[i].length) {

						fontData = new FontData(s[i][index]);
						return fontData;
					}
				}
			}
			return fontData;
		} else {
			return fontData;
		}
	}

	public RGB getForeGrColor(Object model) {
		RGB color = null;
		int index = 3;

		String modelType = getModelTypeName(model);

		if (modelType != null) {

			String[][] s = getSpecificPrefValues();
			for (int i = 0; i < s.length; i++) {
				if (modelType.equals(s[i][0])) {
					if (index < s[i].length) {

						color = Utils.RGBOfString(s[i][index]);
						return color;
					}
				}
			}
			return color;
		} else {
			return color;
		}
	}
}
