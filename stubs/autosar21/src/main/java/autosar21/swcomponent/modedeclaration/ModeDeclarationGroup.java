/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.modedeclaration.ModeDeclarationGroup), built on EMF. */
package autosar21.swcomponent.modedeclaration;

import static autosar21.util.Autosar21Package.get;

import autosar21.genericstructure.infrastructure.ARElement;
import org.artop.aal.common.metamodel.Contained;
import org.eclipse.emf.common.util.EList;

public interface ModeDeclarationGroup extends ARElement {

	@Contained("modeDeclarationGroupForModeDeclarations")
	default EList<ModeDeclaration> getModeDeclarations() {
		return get(this, "modeDeclarations");
	}
}
