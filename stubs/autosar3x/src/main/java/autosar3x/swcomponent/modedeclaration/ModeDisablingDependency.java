/* Stand-in for Artop's AUTOSAR 3.x metamodel: ModeDisablingDependency (EMF). */
package autosar3x.swcomponent.modedeclaration;

import static autosar3x.util.Autosar3xPackage.get;

import org.eclipse.emf.common.util.EList;

import autosar3x.genericstructure.infrastructure.ARObject;
import autosar3x.swcomponent.modedeclaration.instanceref.ModeDisablingDependencyDependentOnMode;
import org.artop.aal.common.metamodel.Contained;

public interface ModeDisablingDependency extends ARObject {

	@Contained
	default EList<ModeDisablingDependencyDependentOnMode> getDependentOnModes() {
		return get(this, "dependentOnModes");
	}
}
