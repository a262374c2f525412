/*
 * Contract for an element store grouped into layers looked up by string key, with single and bulk
 * adds, clearing, and a reset flag that callers set and read.
 */
package com.calveria.autosar.diagram.layout;

import com.calveria.swt.diagrams.Element;

import java.util.Collection;
import java.util.List;

/**
 * Interface that provide access to Layers collection.
 */
public interface IElementCollection {
	
	public void addElement(Element element);
	
	public void addElements(Collection<Element> elements);
	
	public List<Element> getLayer(String key);
	
	public void clearElements();
	
	public void setReset(boolean flag);
	
	public boolean isReset();

}
