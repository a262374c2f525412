/* Stand-in for AUTOSAR Builder's state machine model: ABActionCondition (EMF). */
package autosarStateMachine3x;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import org.eclipse.emf.common.util.EList;

import autosar3x.genericstructure.infrastructure.ARObject;

public interface ABActionCondition extends ABStateMachineEntity {

	default String getCode() {
		return get(this, "code");
	}

	default void setCode(String value) {
		set(this, "code", value);
	}

	default EList<ARObject> getContext() {
		return get(this, "context");
	}
}
