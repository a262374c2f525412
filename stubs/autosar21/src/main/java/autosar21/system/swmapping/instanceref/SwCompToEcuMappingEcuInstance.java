/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.system.swmapping.instanceref.SwCompToEcuMappingEcuInstance), built on EMF. */
package autosar21.system.swmapping.instanceref;

import static autosar21.util.Autosar21Package.get;

import autosar21.genericstructure.infrastructure.ARObject;
import autosar21.system.topology.ECUInstance;

public interface SwCompToEcuMappingEcuInstance extends ARObject {

	default ECUInstance getEcuInstance() {
		return get(this, "ecuInstance");
	}
}
