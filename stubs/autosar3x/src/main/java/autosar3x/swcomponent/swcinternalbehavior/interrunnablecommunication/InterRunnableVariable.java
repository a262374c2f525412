/* Stand-in for Artop's AUTOSAR 3.x metamodel: InterRunnableVariable (EMF). */
package autosar3x.swcomponent.swcinternalbehavior.interrunnablecommunication;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.swcomponent.datatype.constants.ValueSpecification;
import autosar3x.swcomponent.datatype.datatypes.Datatype;
import autosar3x.swcomponent.swcinternalbehavior.InternalBehavior;

public interface InterRunnableVariable extends Identifiable {

	default CommunicationApproachType getCommunicationApproach() {
		return get(this, "communicationApproach");
	}

	default void setCommunicationApproach(CommunicationApproachType value) {
		set(this, "communicationApproach", value);
	}

	default ValueSpecification getInitValue() {
		return get(this, "initValue");
	}

	default InternalBehavior getInternalBehavior() {
		return get(this, "internalBehavior");
	}

	default Datatype getType() {
		return get(this, "type");
	}
}
