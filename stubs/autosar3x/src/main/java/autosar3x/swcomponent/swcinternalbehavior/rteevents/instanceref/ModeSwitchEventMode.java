/* Stand-in for Artop's AUTOSAR 3.x metamodel: ModeSwitchEventMode (EMF). */
package autosar3x.swcomponent.swcinternalbehavior.rteevents.instanceref;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import autosar3x.genericstructure.infrastructure.ARObject;
import autosar3x.swcomponent.components.RPortPrototype;
import autosar3x.swcomponent.modedeclaration.ModeDeclaration;
import autosar3x.swcomponent.portinterface.ModeDeclarationGroupPrototype;

public interface ModeSwitchEventMode extends ARObject {

	default ModeDeclaration getModeDeclaration() {
		return get(this, "modeDeclaration");
	}

	default void setModeDeclaration(ModeDeclaration value) {
		set(this, "modeDeclaration", value);
	}

	default ModeDeclarationGroupPrototype getModeDeclarationGroupPrototype() {
		return get(this, "modeDeclarationGroupPrototype");
	}

	default void setModeDeclarationGroupPrototype(ModeDeclarationGroupPrototype value) {
		set(this, "modeDeclarationGroupPrototype", value);
	}

	default RPortPrototype getRPortPrototype() {
		return get(this, "rPortPrototype");
	}

	default void setRPortPrototype(RPortPrototype value) {
		set(this, "rPortPrototype", value);
	}
}
