/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.system.swmapping.SwCompToEcuMapping), built on EMF. */
package autosar21.system.swmapping;

import static autosar21.util.Autosar21Package.get;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import autosar21.system.swmapping.instanceref.SwCompToEcuMappingEcuInstance;
import org.artop.aal.common.metamodel.Contained;

/**
 * Unlike Artop, declares no setEcuInstance.
 */
public interface SwCompToEcuMapping extends Identifiable {

	@Contained
	default SwCompToEcuMappingEcuInstance getEcuInstance() {
		return get(this, "ecuInstance");
	}
}
