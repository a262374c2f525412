/*
 * Declares a single callback that returns the current simulation time as text.
 */
package com.calveria.autosar.diagram.composition30.utils;

public interface ISimulationBridge {
	
	public String getCurrentTime();

}
