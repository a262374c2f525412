/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.genericstructure.infrastructure.autosar.ARPackage), built on EMF. */
package autosar21.genericstructure.infrastructure.autosar;

import static autosar21.util.Autosar21Package.get;

import autosar21.genericstructure.infrastructure.ARElement;
import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import org.artop.aal.common.metamodel.Contained;
import org.eclipse.emf.common.util.EList;

public interface ARPackage extends Identifiable {

	default ARPackage getARPackage() {
		return get(this, "aRPackage");
	}

	@Contained("aRPackage")
	default EList<ARElement> getElements() {
		return get(this, "elements");
	}

	@Contained("aRPackage")
	default EList<ARPackage> getSubPackages() {
		return get(this, "subPackages");
	}
}
