/*
 * Holds diagram elements in five named layers, each an element list under a fixed key, together
 * with a reset flag that callers set and read. The constructor creates the empty layers. getLayer
 * hands out the live list itself, so changes made through it show in the collection.
 */
package com.calveria.autosar.diagram.runnable30.layout;

import com.calveria.autosar.diagram.layout.IElementCollection;
import com.calveria.swt.diagrams.Element;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class RunnableElementCollection implements IElementCollection {

	/**
	 * Only the keys added in initLayers exist, so getLayer returns null for any other name.
	 */
	private HashMap<String,List<Element>> layers = new HashMap<String,List<Element>>();
	private boolean isReset = false;
		
	public RunnableElementCollection() {
		initLayers();
	}
	
	private void initLayers() {
		layers.put("runnable", new ArrayList<Element>());
		layers.put("irv", new ArrayList<Element>());
		layers.put("port", new ArrayList<Element>());
		layers.put("runnable_irv", new ArrayList<Element>());
		layers.put("ap_dep", new ArrayList<Element>());
		
	}
		        
	public void addElement(Element el) {
	}

	public void addElements(Collection<Element> els) {
	}

	public List<Element> getLayer( String layerName ) {
		return layers.get(layerName);
	}

	/**
	 * Each list is emptied in place rather than replaced, so lists already handed out by getLayer
	 * stay attached to the collection.
	 */
	public void clearElements() {
		for(String layer : layers.keySet()) {
			layers.get(layer).clear();
		}
	}

	public void setReset(boolean b) {
		isReset = b;		
	}

	public boolean isReset() {
		return isReset;
	}
}
