/* Stand-in for the maker's Simulink modeler (not to be had): a block instance of an imported Simulink model. */
package com.geensoft.ab.simulink21.gpmodeller;

public interface GMInstance extends GMObject {
	GMModel getGmmodel();
}
