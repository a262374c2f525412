/* Stand-in for Artop's AUTOSAR 3.x metamodel: AUTOSAR (EMF). */
package autosar3x.genericstructure.infrastructure.autosar;

import static autosar3x.util.Autosar3xPackage.get;

import org.eclipse.emf.common.util.EList;

import autosar3x.genericstructure.infrastructure.ARObject;
import org.artop.aal.common.metamodel.Contained;

public interface AUTOSAR extends ARObject {

	@Contained
	default EList<ARPackage> getTopLevelPackages() {
		return get(this, "topLevelPackages");
	}
}
