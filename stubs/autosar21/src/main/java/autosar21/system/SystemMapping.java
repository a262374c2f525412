/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.system.SystemMapping), built on EMF. */
package autosar21.system;

import static autosar21.util.Autosar21Package.get;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import autosar21.system.swmapping.SwCompToEcuMapping;
import org.artop.aal.common.metamodel.Contained;
import org.eclipse.emf.common.util.EList;

public interface SystemMapping extends Identifiable {

	@Contained
	default EList<SwCompToEcuMapping> getSwMappings() {
		return get(this, "swMappings");
	}
}
