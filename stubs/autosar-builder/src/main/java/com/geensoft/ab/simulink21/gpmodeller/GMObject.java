/* Stand-in for the maker's Simulink modeler (not to be had): an element of an imported Simulink model. */
package com.geensoft.ab.simulink21.gpmodeller;

public interface GMObject {
}
