/*
 * Reads diagram display settings from this plugin's preference store. Per-element settings live in
 * one string under "swc_element_properties": it is split into entries on "#@swc_ele@#", and each
 * entry is split into fields on "#@prop@#". Field 0 is an element label, and fixed positions hold
 * the font (1), text colour (2), foreground colour (3), background (4), first size (5), second
 * size (7) and title height (9). getSpecificPrefValues parses that once and caches the table. Each
 * getter maps the model to a label with getModelTypeName and takes the first row with that label
 * and enough fields; otherwise it returns its default. Zoom and grid flags come from the common
 * diagram store when "inherit_common" is set.
 */
package com.calveria.autosar.diagram.swcomponent21.utils;

import autosar21.swcomponent.components.AtomicSoftwareComponentType;
import autosar21.swcomponent.components.CalprmComponentType;
import autosar21.swcomponent.components.PPortPrototype;
import autosar21.swcomponent.components.RPortPrototype;
import autosar21.swcomponent.components.SensorActuatorSoftwareComponentType;
import autosar21.swcomponent.components.ServiceComponentType;
import autosar21.swcomponent.measurementandcalibration.characteristic.CalprmInterface;
import autosar21.swcomponent.portinterface.ClientServerInterface;
import autosar21.swcomponent.portinterface.SenderReceiverInterface;
import autosar21.swcomponent.internalbehavior.InternalBehavior;

import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.swcomponent21.elements.ConnectorElement;
import com.calveria.autosar.diagram.swcomponent21.internal.Activator;
import com.calveria.autosar.diagram.swcomponent21.preferences.PreferenceMessages;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

public class PreferenceValueUtils {
	/**
	 * Eager singleton: the store field below is read while this class initializes, so
	 * Activator.getDefault() must already return the plugin at that point.
	 */
	public static final PreferenceValueUtils eINSTANCE = new PreferenceValueUtils();
	private IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
	/**
	 * Parsed table; it is null until the first getSpecificPrefValues call, and again after
	 * setSpecificPrefValues(null).
	 */
	private String[][] specificPrefValues = null;
	
	private PreferenceValueUtils() {
	}

	public String[][] getSpecificPrefValues() {
		if (specificPrefValues == null) {
			// Example: "A#@prop@#f#@prop@#c#@swc_ele@#B#@prop@#g" becomes the rows {"A","f","c"}
			// and {"B","g"}. The separators are passed to String.split, so they act as regular
			// expressions.
			String allValues = preferenceStore.getString("swc_element_properties");
			String[] valueArr = allValues.split("#@swc_ele@#");
			specificPrefValues = new String[valueArr.length][];
			for (int i = 0; i < valueArr.length; i++) {
				String[] eleProp = valueArr[i].split("#@prop@#");
				specificPrefValues[i] = (String [])(eleProp.clone());
				
			}
		}
		return specificPrefValues;
	}
	

	/**
	 * Replaces the cached table as is. Every row must have at least one field because the getters
	 * read s[i][0]. Passing null makes the next read parse the store again.
	 */
	public void setSpecificPrefValues(String[][] specificPrefValues) {
		this.specificPrefValues = specificPrefValues;
	}
	
	
	/**
	 * get common preference setting value.
	 */
	// Get Zoom Value;
	public String getZoomValue() {
		String zoom ="1f";

		// inherit_common decides which store answers: the common diagram plugin's store when true,
		// this plugin's otherwise. isSnapToGrid and isShowGrid use the same switch.
		boolean isInheritCommonSetting = preferenceStore.getBoolean("inherit_common");
		if(isInheritCommonSetting){
			IPreferenceStore commonpreferenceStore = com.calveria.autosar.diagram.internal.Activator.getDefault().getPreferenceStore();
			zoom = commonpreferenceStore.getString("zoom");
		}else {
			zoom = preferenceStore.getString("zoom");
		}
		
		return zoom;
	}
	
	// Is Snap To Grid;
	public Boolean isSnapToGrid() {
		boolean snapToGrid = true;

		boolean isInheritCommonSetting = preferenceStore.getBoolean("inherit_common");
		if(isInheritCommonSetting){
			IPreferenceStore commonpreferenceStore = com.calveria.autosar.diagram.internal.Activator.getDefault().getPreferenceStore();
			snapToGrid = commonpreferenceStore.getBoolean("snap_to_grid");
		}else {
			snapToGrid = preferenceStore.getBoolean("snap_to_grid");
		}
		
		return snapToGrid;
	}
	
	// Is Show Grid;
	public Boolean isShowGrid() {
		boolean showGrid = true;

		boolean isInheritCommonSetting = preferenceStore.getBoolean("inherit_common");		
		if(isInheritCommonSetting){
			IPreferenceStore commonpreferenceStore = com.calveria.autosar.diagram.internal.Activator.getDefault().getPreferenceStore();

			showGrid = commonpreferenceStore.getBoolean("show_grid");
		}else {
			showGrid = preferenceStore.getBoolean("show_grid");
		}
			
		
		return showGrid;
	}
	
	/**
	 * get specific preference setting value of  Element.
	 */
	// Get font data;
	public FontData getFontData(Object model) {
		// The default is used when the model has no label or no row matches. A matching row with
		// fewer than two fields is skipped, and the scan goes on to later rows.
		FontData fontData = ConfigSetting21.FONTDATA_FOR_DEFAULT_COMPONENTTYPE;
		int index = 1; // position of the font property in an element entry
		String modelType = getModelTypeName(model);
		if(modelType != null) {
			String[][] s = getSpecificPrefValues();
			for(int i = 0; i < s.length; i ++) {
				if(modelType.equals(s[i][0]) && index < s[i].length) {
					// The field is parsed by SWT's FontData string constructor.
					fontData = new FontData(s[i][index]);
					break;
				}
			}
		}
		return fontData;
	}
	
	// Get Component type border color;
	public RGB getForeGrColor(Object model) {
		// The default is used when the model maps to no label or no row with that label has at
		// least four fields.
		RGB color = ConfigSetting21.BORDER_COLOR_FOR_DEFAULT_COMPONENTTYPE;
		int index = 3; // position of the foreground color property
		
		String modelType = getModelTypeName(model);
		if(modelType != null) {
			String[][] s = getSpecificPrefValues();
			for(int i = 0; i < s.length; i ++) {
				if(modelType.equals(s[i][0]) && index < s[i].length) {
					color = Utils.RGBOfString(s[i][index]);
					break;
				}
			}
		}
		return color;
	}
	
	// Get Text Color;
	public RGB getTextColor(Object model) {
		// Falls back to the same border-colour default as getForeGrColor when nothing matches.
		RGB color = ConfigSetting21.BORDER_COLOR_FOR_DEFAULT_COMPONENTTYPE;
		int index = 2; // position of the text color property
		
		String modelType = getModelTypeName(model);
		if(modelType != null) {
			String[][] s = getSpecificPrefValues();
			for(int i = 0; i < s.length; i ++) {
				if(modelType.equals(s[i][0]) && index < s[i].length) {
					color = Utils.RGBOfString(s[i][index]);
					break;
				}
			}
		}
		return color;
	}
	
	// Get Background Color;
	public RGB getBkColor(Object model) {
		RGB color = ConfigSetting21.BORDER_COLOR_FOR_DEFAULT_COMPONENTTYPE;
		int index = 4; // position of the background color property
		
		String modelType = getModelTypeName(model);
		if(modelType != null) {
			
			String[][] s = getSpecificPrefValues();
			for(int i = 0; i < s.length; i ++) {
				if(modelType.equals(s[i][0]) && index < s[i].length) {
					color = Utils.RGBOfString(s[i][index]);
					break;
				}
			}
		}
		return color;
	}

	// Get size of component Type, default width;
	public int getFirstDirectionSize(Object model) {
		// An unrecognised model gives a null label, so the String overload returns 0.
		return getFirstDirectionSize(getModelTypeName(model));
	}

	// Get size of component Type, default width;
	public int getFirstDirectionSize(String modelType) {
		int value = 0;
		int index = 5; // position of the first direction size property
		
		if(modelType != null) {
			String[][] s = getSpecificPrefValues();
			for(int i = 0; i < s.length; i ++) {
				if(modelType.equals(s[i][0]) && index < s[i].length) {
					// "NONE" marks an unset size and yields 0. Any other text is parsed as a
					// decimal int, and text that is not a number throws NumberFormatException.
					if(!"NONE".equals(s[i][index])){
						value = Integer.parseInt(s[i][index], 10);
					}
					// Stops at the first matching row even when it holds NONE, so a later row with
					// the same label is never consulted.
					break;
				}
			}
		}
		return value;
	}
	
	// Get size of component Type, default height;
	public int getSecondDirectionSize(Object model) {
		return getSecondDirectionSize(getModelTypeName(model));
	}

	// Get size of component Type, default height;
	public int getSecondDirectionSize(String modelType) {
		int value = 0;
		int index = 7; // position of the second direction size property
		
		if(modelType != null) {
			String[][] s = getSpecificPrefValues();
			for(int i = 0; i < s.length; i ++) {
				if(modelType.equals(s[i][0]) && index < s[i].length) {
					if(!"NONE".equals(s[i][index])){
						value = Integer.parseInt(s[i][index], 10);
					}
					
					break;
				}
			}
		}
		return value;
	}
	
	// Get Title Height in Component Type Level;
	public int getTitleHeight(Object model) {
		return getTitleHeight(getModelTypeName(model));
	}

	// Get Title Height in Component Type Level;
	public int getTitleHeight(String modelType) {
		int value = 0;
		int index = 9; // position of the title area height property
		
		if(modelType != null) {
			String[][] s = getSpecificPrefValues();
			for(int i = 0; i < s.length; i ++) {
				if(modelType.equals(s[i][0]) && index < s[i].length) {
					if(!"NONE".equals(s[i][index])){
						value = Integer.parseInt(s[i][index], 10);
					}
					break;
				}
			}
		}
		return value;
	}
	
	
	// get model type name;
	private String getModelTypeName(Object model) {
		// Branches are tried in order and the first instanceof that holds decides the label, so a
		// model implementing several of these types gets the earliest one. Null and unlisted types
		// give null.
		String modelTypeName = null;
		if(model instanceof CalprmComponentType) {
			modelTypeName = PreferenceMessages.Element_CALPCT_label;
		}else if(model instanceof SensorActuatorSoftwareComponentType) {
			modelTypeName = PreferenceMessages.Element_SASCT_label;
		}else if(model instanceof ServiceComponentType) {
			modelTypeName = PreferenceMessages.Element_SCT_label;
		}else if(model instanceof AtomicSoftwareComponentType) {
			modelTypeName = PreferenceMessages.Element_ASCT_label;
		}else if(model instanceof InternalBehavior) {
			modelTypeName = PreferenceMessages.Element_IB_label;
		}else if(model instanceof ClientServerInterface) {
			modelTypeName = PreferenceMessages.Element_ClientServerInterface_label;
		}else if(model instanceof SenderReceiverInterface) {
			modelTypeName = PreferenceMessages.Element_SenderReceiverInterface_label;
		}else if(model instanceof CalprmInterface) {
			modelTypeName = PreferenceMessages.Element_CalpInterface_label;
		}else if(model instanceof ConnectorElement) {
			modelTypeName = PreferenceMessages.Element_Connection_label;
		}else if(model instanceof PPortPrototype) {
			modelTypeName = PreferenceMessages.Element_PPortPrototype_label;
		}else if(model instanceof RPortPrototype) {
			modelTypeName = PreferenceMessages.Element_RPortPrototype_label;
		}
		return modelTypeName;
	}
	
	// get Max of Default Width of ComponentType;
	public int getMaxDefaultWidthOfComponentType() {
		// Widest configured default width over the four component-type labels. A missing or NONE
		// entry counts as 0; for example 120, NONE, 150 and no row give 150.
		int max = 0;
		
		max = Math.max(max, getFirstDirectionSize(PreferenceMessages.Element_ASCT_label));
		max = Math.max(max, getFirstDirectionSize(PreferenceMessages.Element_CALPCT_label));
		max = Math.max(max, getFirstDirectionSize(PreferenceMessages.Element_SASCT_label));
		max = Math.max(max, getFirstDirectionSize(PreferenceMessages.Element_SCT_label));
		
		return max;
		
	}
	
	// get Max of Default Width of PortInterface;
	public int getMaxDefaultWidthOfPortInterface() {
		// Same maximum over the three port-interface labels; the result is 0 when none of them has
		// a size set.
		int max = 0;
		
		max = Math.max(max, getFirstDirectionSize(PreferenceMessages.Element_ClientServerInterface_label));
		max = Math.max(max, getFirstDirectionSize(PreferenceMessages.Element_SenderReceiverInterface_label));
		max = Math.max(max, getFirstDirectionSize(PreferenceMessages.Element_CalpInterface_label));
		
		return max;
	}
	
}
