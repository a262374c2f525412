/* Stand-in for AUTOSAR Builder's state machine model: ABStateMachineEntity (EMF). */
package autosarStateMachine3x;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import org.eclipse.emf.ecore.EObject;

public interface ABStateMachineEntity extends EObject {

	default String getInternalId() {
		return get(this, "internalId");
	}

	default void setInternalId(String value) {
		set(this, "internalId", value);
	}
}
