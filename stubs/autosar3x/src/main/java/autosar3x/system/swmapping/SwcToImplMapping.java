/* Stand-in for Artop's AUTOSAR 3.x metamodel: SwcToImplMapping (EMF), the component prototypes given an implementation. */
package autosar3x.system.swmapping;

import static autosar3x.util.Autosar3xPackage.get;

import org.eclipse.emf.common.util.EList;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.swcomponent.composition.ComponentPrototype;

public interface SwcToImplMapping extends Identifiable {

	default EList<ComponentPrototype> getComponents() {
		return get(this, "components");
	}
}
