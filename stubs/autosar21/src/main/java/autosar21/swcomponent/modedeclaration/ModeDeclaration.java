/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.modedeclaration.ModeDeclaration), built on EMF. */
package autosar21.swcomponent.modedeclaration;

import static autosar21.util.Autosar21Package.get;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;

public interface ModeDeclaration extends Identifiable {

	default ModeDeclarationGroup getModeDeclarationGroupForModeDeclarations() {
		return get(this, "modeDeclarationGroupForModeDeclarations");
	}
}
