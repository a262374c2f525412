/* Stand-in for Artop's AUTOSAR 3.x metamodel: ARPackage (EMF). */
package autosar3x.genericstructure.infrastructure.autosar;

import static autosar3x.util.Autosar3xPackage.get;

import org.eclipse.emf.common.util.EList;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.genericstructure.infrastructure.identifiable.PackageableElement;
import org.artop.aal.common.metamodel.Contained;

public interface ARPackage extends Identifiable {

	@Contained("aRPackage")
	default EList<PackageableElement> getElements() {
		return get(this, "elements");
	}

	@Contained("aRPackage")
	default EList<ARPackage> getSubPackages() {
		return get(this, "subPackages");
	}

	default ARPackage getARPackage() {
		return get(this, "aRPackage");
	}
}
