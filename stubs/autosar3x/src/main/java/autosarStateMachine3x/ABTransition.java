/* Stand-in for AUTOSAR Builder's state machine model: ABTransition (EMF). */
package autosarStateMachine3x;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import org.artop.aal.common.metamodel.Contained;

public interface ABTransition extends ABStateMachineEntity {

	@Contained
	default ABStateMachineAction getAction() {
		return get(this, "action");
	}

	default void setAction(ABStateMachineAction value) {
		set(this, "action", value);
	}

	default ABState getSource() {
		return get(this, "source");
	}

	default void setSource(ABState value) {
		set(this, "source", value);
	}

	default ABState getTarget() {
		return get(this, "target");
	}

	default void setTarget(ABState value) {
		set(this, "target", value);
	}
}
