/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.genericstructure.infrastructure.autosar.AUTOSAR), built on EMF. */
package autosar21.genericstructure.infrastructure.autosar;

import static autosar21.util.Autosar21Package.get;

import autosar21.genericstructure.infrastructure.ARObject;
import org.artop.aal.common.metamodel.Contained;
import org.eclipse.emf.common.util.EList;

public interface AUTOSAR extends ARObject {

	@Contained
	default EList<ARPackage> getTopLevelPackages() {
		return get(this, "topLevelPackages");
	}
}
