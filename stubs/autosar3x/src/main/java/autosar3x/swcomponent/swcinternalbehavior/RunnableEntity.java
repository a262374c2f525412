/* Stand-in for Artop's AUTOSAR 3.x metamodel: RunnableEntity (EMF). */
package autosar3x.swcomponent.swcinternalbehavior;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import org.eclipse.emf.common.util.EList;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.swcomponent.swcinternalbehavior.dataelements.DataReadAccess;
import autosar3x.swcomponent.swcinternalbehavior.dataelements.DataReceivePoint;
import autosar3x.swcomponent.swcinternalbehavior.interrunnablecommunication.InterRunnableVariable;
import autosar3x.util.Contained;

public interface RunnableEntity extends Identifiable {

	default String getSymbol() {
		return get(this, "symbol");
	}

	default void setSymbol(String value) {
		set(this, "symbol", value);
	}

	@Contained
	default EList<DataReadAccess> getDataReadAccess() {
		return get(this, "dataReadAccess");
	}

	@Contained
	default EList<DataReceivePoint> getDataReceivePoints() {
		return get(this, "dataReceivePoints");
	}

	default EList<InterRunnableVariable> getReadVariables() {
		return get(this, "readVariables");
	}

	default EList<InterRunnableVariable> getWrittenVariables() {
		return get(this, "writtenVariables");
	}

	default InternalBehavior getInternalBehavior() {
		return get(this, "internalBehavior");
	}

	default void setInternalBehavior(InternalBehavior value) {
		set(this, "internalBehavior", value);
	}
}
