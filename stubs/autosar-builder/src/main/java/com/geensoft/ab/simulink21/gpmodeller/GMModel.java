/* Stand-in for the maker's Simulink modeler (not to be had): an imported Simulink (sub)system. */
package com.geensoft.ab.simulink21.gpmodeller;

public interface GMModel extends GMObject {
	String getName();

	GMObject findGMelement(String path);

	GMInstance getUniqInstance();

	GMModel getTopModel();
}
