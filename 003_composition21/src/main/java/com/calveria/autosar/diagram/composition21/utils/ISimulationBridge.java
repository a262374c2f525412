/*
 * A one-method contract that reports a current time as text.
 */
package com.calveria.autosar.diagram.composition21.utils;

public interface ISimulationBridge {
	
	public String getCurrentTime();
}
