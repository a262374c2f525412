/* Stand-in for AUTOSAR Builder's state machine model: ABState (EMF). */
package autosarStateMachine3x;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import org.eclipse.emf.common.util.EList;

import autosar3x.swcomponent.modedeclaration.ModeDeclaration;
import org.artop.aal.common.metamodel.Contained;

public interface ABState extends ABStateMachineEntity {

	@Contained
	default EList<ABStateMachineAction> getActions() {
		return get(this, "actions");
	}

	@Contained
	default EList<ABStateMachineAction> getInitialAction() {
		return get(this, "initialAction");
	}

	default ModeDeclaration getModeDeclaration() {
		return get(this, "modeDeclaration");
	}

	default void setModeDeclaration(ModeDeclaration value) {
		set(this, "modeDeclaration", value);
	}
}
