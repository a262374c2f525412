/* Stand-in for the maker's ECU instances/connectors/controllers mapping editor script (not to be had): registered as the
 * script project "EcuInstancesConnectorsControllersMappingEdit"; it edits nothing. */
package com.geensoft.ab.system.ecumappingedit;

import autosar3x.system.System;
import com.calveria.ecl.pluglet.scripting.iscript.IScript;

public class EcuInstancesConnectorsControllersMappingEdit implements IScript {
	public void editMapping(System system) {
	}
}
