/* Stand-in for AUTOSAR Builder's autosarStateMachine3x.AutosarStateMachine3xFactory: creates the state machine model's objects. */
package autosarStateMachine3x;

import static autosar3x.util.Autosar3xPackage.make;

import autosar3x.util.Autosar3xFactoryImpl;
import org.eclipse.emf.ecore.EFactory;

public interface AutosarStateMachine3xFactory extends EFactory {

	AutosarStateMachine3xFactory eINSTANCE = new Autosar3xFactoryImpl();

	default ABActionCondition createABActionCondition() {
		return make(ABActionCondition.class);
	}

	default ABState createABState() {
		return make(ABState.class);
	}

	default ABStateMachine createABStateMachine() {
		return make(ABStateMachine.class);
	}

	default ABStateMachineAction createABStateMachineAction() {
		return make(ABStateMachineAction.class);
	}

	default ABTransition createABTransition() {
		return make(ABTransition.class);
	}
}
