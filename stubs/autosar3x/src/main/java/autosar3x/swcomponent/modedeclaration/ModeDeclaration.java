/* Stand-in for Artop's AUTOSAR 3.x metamodel: ModeDeclaration (EMF). */
package autosar3x.swcomponent.modedeclaration;

import static autosar3x.util.Autosar3xPackage.get;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;

public interface ModeDeclaration extends Identifiable {

	default ModeDeclarationGroup getModeDeclarationGroupForModeDeclarations() {
		return get(this, "modeDeclarationGroupForModeDeclarations");
	}
}
