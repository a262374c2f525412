/* Stand-in for AUTOSAR Builder's state machine model: ABStateMachine (EMF). */
package autosarStateMachine3x;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import org.eclipse.emf.common.util.EList;

import autosar3x.swcomponent.portinterface.ModeDeclarationGroupPrototype;
import org.artop.aal.common.metamodel.Contained;

public interface ABStateMachine extends ABStateMachineEntity {

	@Contained
	default EList<ABState> getStates() {
		return get(this, "states");
	}

	@Contained
	default EList<ABTransition> getTransitions() {
		return get(this, "transitions");
	}

	default ModeDeclarationGroupPrototype getModeDeclarationGroupPrototype() {
		return get(this, "modeDeclarationGroupPrototype");
	}

	default void setModeDeclarationGroupPrototype(ModeDeclarationGroupPrototype value) {
		set(this, "modeDeclarationGroupPrototype", value);
	}
}
