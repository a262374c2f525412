/*
 * Contract a simulation provider fulfils for the diagram: its actions, per-object tooltip and
 * display text, current time text, per-bus busy state, and disposal.
 */
package com.calveria.autosar.diagram.topology30.simulation;

import autosar3x.genericstructure.infrastructure.ARObject;

import com.calveria.swt.actions.Action;

import java.util.List;

public interface ISimulationBridge
{
	public List<Action> getSimulationActions();

	public String getToolTip(ARObject object);

    public String getDisplay(ARObject object);
    
    public String getTime();

    public boolean busIsBusy(String busName);

    public void dispose();
}
