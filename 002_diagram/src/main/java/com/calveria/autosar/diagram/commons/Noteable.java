package com.calveria.autosar.diagram.commons;

import java.util.List;

public interface Noteable {
	/**
	 * get the rectangle points
	 * @return float[]
	 */
	public float[] getRectangle();

	/**
	 * @return List<NoteElement>
	 */
	public List<NoteElement> getNoteElements();

	/**
	 * @return List<String>
	 */
	public List<String> getModelDescription();
	
	public boolean isVisible();
}
