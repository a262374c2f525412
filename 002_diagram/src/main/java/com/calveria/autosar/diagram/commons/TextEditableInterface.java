package com.calveria.autosar.diagram.commons;

import com.calveria.swt.validators.ValueValidator;

public interface TextEditableInterface {
	/**
	 * @return String
	 */
	public String getTextEditActionName();

	/**
	 * @return ValueValidator<String>
	 */
	public ValueValidator<String> getTextValidator();
	
	/**
	 * @param text String
	 */
	public void setText(String text);

	/**
	 * @return String
	 */
	public String getText();
	
	/**
	 * get the text rectangle
	 * @return float[]
	 */
	public float[] getTextRectangle();
	
	/**
	 * get the display properties
	 * @return ABElementProperties
	 */
	public ABElementProperties getProperties();
}
