/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.internalbehavior.interrunnablecommunication.InterRunnableVariable), built on EMF. */
package autosar21.swcomponent.internalbehavior.interrunnablecommunication;

import static autosar21.util.Autosar21Package.get;
import static autosar21.util.Autosar21Package.set;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import autosar21.swcomponent.datatype.datatypes.Datatype;
import autosar21.swcomponent.internalbehavior.InternalBehavior;

/**
 * Declares no setters for type or initValue, unlike Artop's generated interface, which has them.
 */
public interface InterRunnableVariable extends Identifiable {

	default CommunicationApproachType getCommunicationApproach() {
		return get(this, "communicationApproach");
	}

	default void setCommunicationApproach(CommunicationApproachType value) {
		set(this, "communicationApproach", value);
	}

	default Identifiable getInitValue() {
		return get(this, "initValue");
	}

	default InternalBehavior getInternalBehavior() {
		return get(this, "internalBehavior");
	}

	default Datatype getType() {
		return get(this, "type");
	}
}
