/* Stand-in for Artop's AUTOSAR 3.x metamodel: SwcToEcuMapping (EMF). */
package autosar3x.system.swmapping;

import static autosar3x.util.Autosar3xPackage.get;

import org.eclipse.emf.common.util.EList;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.system.SystemMapping;
import autosar3x.system.fibex.fibexcore.coretopology.EcuInstance;
import autosar3x.system.swmapping.instanceref.SwCompToEcuMappingComponent;
import org.artop.aal.common.metamodel.Contained;

public interface SwcToEcuMapping extends Identifiable {

	@Contained
	default EList<SwCompToEcuMappingComponent> getComponents() {
		return get(this, "components");
	}

	default EcuInstance getEcuInstance() {
		return get(this, "ecuInstance");
	}

	default SystemMapping getSystemMapping() {
		return get(this, "systemMapping");
	}
}
