/* Stand-in for Artop's AUTOSAR 3.x metamodel: SystemMapping (EMF). */
package autosar3x.system;

import static autosar3x.util.Autosar3xPackage.get;

import org.eclipse.emf.common.util.EList;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.system.datamapping.DataMapping;
import autosar3x.system.swmapping.SwcToEcuMapping;
import autosar3x.system.swmapping.SwcToImplMapping;
import org.artop.aal.common.metamodel.Contained;

public interface SystemMapping extends Identifiable {

	@Contained
	default EList<DataMapping> getDataMappings() {
		return get(this, "dataMappings");
	}

	@Contained("systemMapping")
	default EList<SwcToEcuMapping> getSwMappings() {
		return get(this, "swMappings");
	}

	@Contained
	default EList<SwcToImplMapping> getSwImplMappings() {
		return get(this, "swImplMappings");
	}

	default System getSystem() {
		return get(this, "system");
	}
}
