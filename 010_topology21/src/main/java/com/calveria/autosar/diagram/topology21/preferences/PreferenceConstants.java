package com.calveria.autosar.diagram.topology21.preferences;

import autosar21.system.topology.ECUInstance;
import autosar21.system.topology.PhysicalChannel;

import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.topology21.element.ConnectorElement;
import com.calveria.autosar.diagram.topology21.utils.ConfigSetting21;

import java.util.HashMap;

/**
 * Constant definitions for plug-in preferences
 */
public interface PreferenceConstants
{
	/**
     * ID for topology diagram (machine type) preference page.
     */
    public static final String TOPOLOGY21_DIAGRAM_PREFERENCE_PAGE_ID = "com.calveria.autosar.diagram.topology21.preferencePage";
	
	//the first tab in preference page is for inherit common setting or customize sub-element setting  
	public static final int COMMON_TAB = 0;
	//the second tab in preference page is to set sub-element properties
	public static final int SPECIFIC_TAB = 1;
	
	//if preference common setting is inherited then the customized setting in sub-element tabs is readonly and always display the same value as comman setting
	public static final String INHERIT_COMMON = "inherit_common";
	
	//is inherit common sub-element setting or use customize setting
	public static final boolean INHERIT_COMMON_DEFAULT_VALUE = false;
	
	//define zoom value in preference page
	public static final String PREF_ZOOM_DEFAULT_VALUE = "80";

	//save element properties' setting as string, elements are saved as a list, each element there are sub-settings such as font, color, size..
	public static final String TOPO21_ELEMENT_PROPERTIES = "topo21_element_properties";
	
	//the separator of each element for its properties when store the setting into preference store
	public static final String ELEMENT_SEPARATOR = "#@topo21_ele@#";
	//the separator of each sub-setting for property of an element, such as font data is from sub-setting 1, color
	public static final String PROPERTY_SEPARATOR = "#@prop@#";

	//define property NONE is excepted value
	public static final String PROPERTY_NONE = "NONE";
	
	//define separator for color string when read color from preference store, because there are multiple color defined for PHC in one line
	public static final String COLOR_SEPARATOR = "#CS#";
	
	//index number of sub-settings for an element
	// name, font data, font color, foreground color, background color, FirstDirectionSize, FirstDirectionSizeMin, SecondDirectionSize, SecondDirectionSizeMin, TitleHeight
	public static final int PREF_INDEX_NAME = 0;
	public static final int PREF_INDEX_FONTDATA = 1;
	public static final int PREF_INDEX_FONTCOLOR = 2;	
	public static final int PREF_INDEX_FOREGRCOLOR = 3;
	public static final int PREF_INDEX_BKCOLOR = 4;

	public static final int PREF_INDEX_FIRSTSIZE = 5;	
	public static final int PREF_INDEX_FIRSTSIZE_MIN = 6;
	public static final int PREF_INDEX_SECONDSIZE = 7;
	public static final int PREF_INDEX_SECONDSIZE_MIN = 8;
	public static final int PREF_INDEX_TITLE_HEIGHT = 9;

	public static final String[][] TOPO21_DIAGRAM_DEFAULT_PREFS = { 

			//---- ECU definition
			//ECU Instance 
			//name, font data, font color, foreground color, background color, FirstDirectionSize, FirstDirectionSizeMin, SecondDirectionSize, SecondDirectionSizeMin
			{PreferenceMessages.Element_EcuInstance_label, 
				ConfigSetting21.ECU_FONTDATA.toString(),Utils.stringOfRGB(ConfigSetting21.ECU_FONTCOLOR),
				PROPERTY_NONE,Utils.stringOfRGB(ConfigSetting21.ECU_BKCOLOR),
				Integer.toString(ConfigSetting21.ECU_WIDTH),Integer.toString(ConfigSetting21.ECU_WIDTH_MIN),Integer.toString(ConfigSetting21.ECU_HEIGHT),Integer.toString(ConfigSetting21.ECU_HEIGHT_MIN)
			},

			//---- Physical Channel definition
			// layer: name, font data, font color, foreground color(not used), background colors, width, width min, height, height min, distance
			{PreferenceMessages.Element_PhysicalChannel_label, 
				ConfigSetting21.PHC_FONTDATA.toString(),Utils.stringOfRGB(ConfigSetting21.PHC_FONTCOLOR),
				PROPERTY_NONE,
				Utils.stringOfRGB(ConfigSetting21.PHC_COLOR_1)+COLOR_SEPARATOR+Utils.stringOfRGB(ConfigSetting21.PHC_COLOR_2)+COLOR_SEPARATOR+Utils.stringOfRGB(ConfigSetting21.PHC_COLOR_3)+COLOR_SEPARATOR+
				Utils.stringOfRGB(ConfigSetting21.PHC_COLOR_4)+COLOR_SEPARATOR+Utils.stringOfRGB(ConfigSetting21.PHC_COLOR_5)+COLOR_SEPARATOR+Utils.stringOfRGB(ConfigSetting21.PHC_COLOR_6)+COLOR_SEPARATOR+
				Utils.stringOfRGB(ConfigSetting21.PHC_COLOR_7)+COLOR_SEPARATOR+Utils.stringOfRGB(ConfigSetting21.PHC_COLOR_8)+COLOR_SEPARATOR+Utils.stringOfRGB(ConfigSetting21.PHC_COLOR_9)+COLOR_SEPARATOR+
				Utils.stringOfRGB(ConfigSetting21.PHC_COLOR_10)+COLOR_SEPARATOR+Utils.stringOfRGB(ConfigSetting21.PHC_COLOR_11)+COLOR_SEPARATOR+Utils.stringOfRGB(ConfigSetting21.PHC_COLOR_12)+COLOR_SEPARATOR,
				
				Integer.toString(ConfigSetting21.PHC_WIDTH),Integer.toString(ConfigSetting21.PHC_WIDTH_MIN),Integer.toString(ConfigSetting21.PHC_HEIGHT),Integer.toString(ConfigSetting21.PHC_HEIGHT_MIN),Integer.toString(ConfigSetting21.PHC_DISTANCE)
			},
		
			//----
			//Connection definition
			{PreferenceMessages.Element_Connection_label, 
				PROPERTY_NONE,
				PROPERTY_NONE,
				Utils.stringOfRGB(ConfigSetting21.CONNECTION_COLOR)
			},			
		};
	
	public static final HashMap<String,Class<?>> elementMap = new HashMap<String, Class<?>>() {
		private static final long serialVersionUID = 2L;
		{
			put(PreferenceMessages.Element_EcuInstance_label,ECUInstance.class);
			put(PreferenceMessages.Element_PhysicalChannel_label, PhysicalChannel.class);
			put(PreferenceMessages.Element_Connection_label,ConnectorElement.class);
		}
	};	
}
