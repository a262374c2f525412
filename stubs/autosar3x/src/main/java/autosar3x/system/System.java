/* Stand-in for Artop's AUTOSAR 3.x metamodel: System (EMF). */
package autosar3x.system;

import static autosar3x.util.Autosar3xPackage.get;

import org.eclipse.emf.common.util.EList;

import autosar3x.genericstructure.infrastructure.identifiable.PackageableElement;
import autosar3x.system.fibex.fibexcore.FibexElement;
import org.artop.aal.common.metamodel.Contained;

public interface System extends PackageableElement {

	default EList<FibexElement> getFibexElements() {
		return get(this, "fibexElements");
	}

	@Contained("system")
	default SystemMapping getMapping() {
		return get(this, "mapping");
	}

	@Contained
	default SoftwareComposition getSoftwareComposition() {
		return get(this, "softwareComposition");
	}
}
