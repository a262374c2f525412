package com.calveria.autosar.diagram.commons;

import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

/**
 * The ABElementProperties class is used to store common properties to all drawable elements.
 * <p>
 * The common properties are :
 * <p>
 * - Set the default background color Set and get the background color of the ABElement Set and get if the backgroung
 * can be changed for the same type
 */
public class ABElementProperties implements Cloneable {
	public static final String	DEFAULT_STRING						= "same type elements";
	public static final RGB		DEFAULT_TEXT_COLOR					= new RGB(0, 0, 0);

	/* properties */
	public static final String	PROPERTY_TEXT_COLOR					= "text.color";
	/**
	 * These keys name the stored properties of an SElement. Changing one stops values saved under
	 * the old key from being read back.
	 */
	public static final String	PROPERTY_FONT_DATA					= "font.data";
	public static final String	PROPERTY_BG_COLOR					= "bg.color";
	public static final String	PROPERTY_TEXT_UNDERLINE				= "text.underline";
	public static final String	PROPERTY_TEXT_STRIKEOUT				= "text.strikeout";

	/** The Color of the background if can be changed */
	private RGB					bgColor								= null;
	/** the fondData of the text */
	private FontData			fontData							= null;
	/** the color of the text */
	private RGB					textColor							= null;
	/** Set the text have to be underline */
	private boolean 			underline							= false;
	/** Set the text have to be strick out */
	private boolean 			strikeout							= false;
	
	/** Indicate if the element as the capacity to change his backgroung */
	private boolean				canBeBkColorChanged					= false;

	/** Indicate if we have to apply the new background color to the other elements of the same kind */
	private boolean				canBeApplyToSameKind				= true;
	/** The label for applying to the elements of the same kind : "same type elements" by default */
	private String				applyToSameKind						= DEFAULT_STRING;

	/**************************************************************************************************************/
	/**
	 * Construct and initialize the properties of the ABElement.
	 * <p>
	 * 
	 * @param applyToSameKind
	 *            String the apply to same kind string
	 * @param canBeBkColorChanged
	 *            indicate if the element can change his backgroung color
	 * @param bkColor
	 *            the backgroung color
	 * @param fontData
	 *            the font data ( font size etc...)
	 * @param textColor
	 *            the color of the text
	 * @param undeline
	 *            to force the underline
	 * @param strikeout
	 *            to force the strike
	 */
	public ABElementProperties(String applyToSameKind, boolean canBeBkColorChanged, RGB bkColor, FontData fontData, RGB textColor, boolean undeline, boolean strikeout) {
		this.applyToSameKind = applyToSameKind;
		this.canBeBkColorChanged = canBeBkColorChanged;
		this.bgColor = bkColor;
		this.fontData = fontData;
		this.textColor = textColor;
		this.underline = undeline;
		this.strikeout = strikeout;
	}

	/**
	 * Construct and initialize the properties of ABElement.
	 * <p>
	 * 
	 * @param applyToSameKind
	 *            String the apply to same kind string
	 * @param canBeBkColorChanged
	 *            indicate if the element can change his backgroung color
	 * @param bkColor
	 *            the backgroung color
	 * @param fontData
	 *            the font data ( font size etc...)
	 * @param textColor
	 *            the color of the text
	 */
	public ABElementProperties(String applyToSameKind, boolean canBeBkColorChanged, RGB bkColor, FontData fontData, RGB textColor) {
	   this(applyToSameKind, canBeBkColorChanged, bkColor, fontData, textColor, false, false);
	}

	/**
	 * Construct and initialize the properties of default ABElement.
	 * <p>
	 */
	public ABElementProperties() {
		// The default has black text, no background color and no font. The background color cannot
		// be changed.
		this(DEFAULT_STRING, false, null, null, DEFAULT_TEXT_COLOR, false, false);
	}

	public boolean isCanBeBkColorChanged() {
		return canBeBkColorChanged;
	}

	public boolean isCanBeApplyToSameKind() {
		return canBeApplyToSameKind;
	}

	public void setCanBeApplyToSameKind(boolean canBeApplyToSameKind) {
		this.canBeApplyToSameKind = canBeApplyToSameKind;
	}

	public String getApplyToSameKind() {
		return applyToSameKind;
	}

	/**************************************************************************************************************/

	/**
	 * Get the text color.
	 * <p>
	 * 
	 * @return the color of the text
	 */
	public RGB getTextColor() {
		return textColor;
	}

	public void setTextColor(RGB fontColor) {
		this.textColor = fontColor;
	}

	/**************************************************************************************************************/
	/**
	 * Get the font data of the text. ( size, options, etc...)
	 * <p>
	 * 
	 * @return fontData the FontData
	 */
	public FontData getFontData() {
		return fontData;
	}

	/**
	 * Set the font data, the new data is saved in fontData.
	 * <p>
	 * 
	 * @param fontData
	 *            the new FontData
	 */
	public void setFontData(FontData fontData) {
		this.fontData = fontData;
	}

	/**************************************************************************************************************/
	/**
	 * Set the background color of this ABElement.
	 * <p>
	 * 
	 * @param new_color
	 *            the color to set
	 */
	public void setBkColor(RGB new_color) {
		bgColor = new_color;
	}

	/**
	 * Get the background color.
	 * <p>
	 * 
	 * @return the color
	 */
	public RGB getBgColor() {
		return bgColor;
	}

	public boolean isUnderline() {
		return underline;
	}

	public boolean isStrikeout() {
		return strikeout;
	}

	public void setUnderline(boolean b) {
		this.underline = b;
		
	}

	public void setStrikeout(boolean b) {
		this.strikeout = b;
	}
	/**
	 * Get the information about the properties in the SElement and update the element.
	 * <p>
	 * 
	 * @param sElement
	 *            the element containing the information to set.
	 */
	public void refreshDisplay_Text(SElement sElement) {
		// Get color of te text and set it
		setTextColor(Utils.RGBOfString(Utils.getProperty(sElement, PROPERTY_TEXT_COLOR)));
		// Without a stored font the current fontData is kept, not cleared.
		if (Utils.getProperty(sElement, PROPERTY_FONT_DATA) != null) {
			setFontData(new FontData(Utils.getProperty(sElement, PROPERTY_FONT_DATA)));
		} 
		// Only the exact string "true" sets underline. An absent or any other value clears it,
		// matching updateAdminData_Text, which writes null for false.
		if("true".equals(Utils.getProperty(sElement, PROPERTY_TEXT_UNDERLINE))) {
			setUnderline(true);
		} else {
			setUnderline(false);
		}
		if("true".equals(Utils.getProperty(sElement, PROPERTY_TEXT_STRIKEOUT))) {
			setStrikeout(true);
		} else {
			setStrikeout(false);
		}
	}

	/**
	 * Update the information in the SElement using the properties of the ABElement.
	 * <p>
	 * 
	 * @param sElement
	 *            the element receiving the information.
	 */
	public void updateAdminData_Text(SElement sElement) {
		// A null fontData writes nothing, so any previously stored font value stays in the
		// SElement.
		if (this.getFontData() != null) {
			// FontData.toString() gives the string form that new FontData(String) parses back in
			// refreshDisplay_Text.
			Utils.setProperty(sElement, PROPERTY_FONT_DATA, getFontData().toString());
		}
		String textColorStr = Utils.stringOfRGB(getTextColor());
		// The color is written only when it differs from the stored string, or when it is null.
		if (textColorStr == null || ! textColorStr.equals(Utils.getProperty(sElement, PROPERTY_TEXT_COLOR))) {
			// Update the text color only if needed
			Utils.setProperty(sElement, PROPERTY_TEXT_COLOR, textColorStr);
		}
		// False is stored as null rather than "false". The reading side treats both the same.
		String underlineStr = isUnderline() ? "true" : null;
		Utils.setProperty(sElement, PROPERTY_TEXT_UNDERLINE, underlineStr);
		String strikeoutStr = isStrikeout() ? "true" : null;
		Utils.setProperty(sElement, PROPERTY_TEXT_STRIKEOUT, strikeoutStr);
	}

	@Override
	public ABElementProperties clone()  {
		try {
			// RGB and FontData have public mutable state. New instances are built so that changing
			// the clone's colors or font cannot alter the original.
			ABElementProperties result = (ABElementProperties)super.clone();
			//for building the clone of element. Not really fined ...but enough for our needs
			if (fontData != null) {
				result.setFontData(new FontData(getFontData().toString()));
			}
			if (textColor != null) {
				result.setTextColor(new RGB (textColor.red, textColor.green, textColor.blue));
			}
			if (bgColor != null) {
				result.setBkColor(new RGB (bgColor.red, bgColor.green, bgColor.blue));
			}
			return result;
		} catch(CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
