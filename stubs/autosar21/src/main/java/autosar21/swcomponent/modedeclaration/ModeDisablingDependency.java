/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.modedeclaration.ModeDisablingDependency), built on EMF. */
package autosar21.swcomponent.modedeclaration;

import static autosar21.util.Autosar21Package.get;

import autosar21.genericstructure.infrastructure.ARObject;
import autosar21.swcomponent.modedeclaration.instanceref.ModeDisablingDependencyDependentOnMode;
import org.artop.aal.common.metamodel.Contained;
import org.eclipse.emf.common.util.EList;

public interface ModeDisablingDependency extends ARObject {

	@Contained
	default EList<ModeDisablingDependencyDependentOnMode> getDependentOnModes() {
		return get(this, "dependentOnModes");
	}
}
