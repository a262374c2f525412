/* Stand-in for Artop's AUTOSAR 3.x metamodel: SoftwareComposition (EMF). */
package autosar3x.system;

import static autosar3x.util.Autosar3xPackage.get;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.swcomponent.composition.CompositionType;

public interface SoftwareComposition extends Identifiable {

	default CompositionType getSoftwareComposition() {
		return get(this, "softwareComposition");
	}
}
