/* Stand-in for Artop's AUTOSAR 3.x metamodel: ModeDeclarationGroup (EMF). */
package autosar3x.swcomponent.modedeclaration;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import org.eclipse.emf.common.util.EList;

import autosar3x.genericstructure.infrastructure.identifiable.PackageableElement;
import org.artop.aal.common.metamodel.Contained;

public interface ModeDeclarationGroup extends PackageableElement {

	@Contained("modeDeclarationGroupForModeDeclarations")
	default EList<ModeDeclaration> getModeDeclarations() {
		return get(this, "modeDeclarations");
	}

	default ModeDeclaration getInitialMode() {
		return get(this, "initialMode");
	}

	default void setInitialMode(ModeDeclaration value) {
		set(this, "initialMode", value);
	}
}
