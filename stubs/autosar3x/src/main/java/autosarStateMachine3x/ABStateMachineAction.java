/* Stand-in for AUTOSAR Builder's state machine model: ABStateMachineAction (EMF). */
package autosarStateMachine3x;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import autosar3x.swcomponent.swcinternalbehavior.RunnableEntity;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.RTEEvent;
import org.artop.aal.common.metamodel.Contained;

public interface ABStateMachineAction extends ABStateMachineEntity {

	@Contained
	default ABActionCondition getGuard() {
		return get(this, "guard");
	}

	default void setGuard(ABActionCondition value) {
		set(this, "guard", value);
	}

	default RunnableEntity getTask() {
		return get(this, "task");
	}

	default void setTask(RunnableEntity value) {
		set(this, "task", value);
	}

	default RTEEvent getTrigger() {
		return get(this, "trigger");
	}

	default void setTrigger(RTEEvent value) {
		set(this, "trigger", value);
	}
}
