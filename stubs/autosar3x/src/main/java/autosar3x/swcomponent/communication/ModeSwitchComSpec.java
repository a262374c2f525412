/* Stand-in for Artop's AUTOSAR 3.x metamodel: ModeSwitchComSpec (EMF). */
package autosar3x.swcomponent.communication;

import static autosar3x.util.Autosar3xPackage.get;

import autosar3x.swcomponent.portinterface.ModeDeclarationGroupPrototype;

public interface ModeSwitchComSpec extends PPortComSpec {

	default ModeDeclarationGroupPrototype getModeGroup() {
		return get(this, "modeGroup");
	}
}
