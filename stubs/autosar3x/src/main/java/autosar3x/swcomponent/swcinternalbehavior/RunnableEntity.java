/* Stand-in for Artop's AUTOSAR 3.x metamodel: RunnableEntity (EMF). */
package autosar3x.swcomponent.swcinternalbehavior;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import org.eclipse.emf.common.util.EList;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.swcomponent.swcinternalbehavior.dataelements.DataReadAccess;
import autosar3x.swcomponent.swcinternalbehavior.dataelements.DataReceivePoint;
import autosar3x.swcomponent.swcinternalbehavior.dataelements.DataSendPoint;
import autosar3x.swcomponent.swcinternalbehavior.dataelements.DataWriteAccess;
import autosar3x.swcomponent.swcinternalbehavior.interrunnablecommunication.InterRunnableVariable;
import autosar3x.swcomponent.swcinternalbehavior.servercall.ServerCallPoint;
import org.artop.aal.common.metamodel.Contained;

public interface RunnableEntity extends Identifiable {

	default String getSymbol() {
		return get(this, "symbol");
	}

	default void setSymbol(String value) {
		set(this, "symbol", value);
	}

	@Contained("runnableEntity")
	default EList<DataReadAccess> getDataReadAccess() {
		return get(this, "dataReadAccess");
	}

	@Contained("runnableEntity")
	default EList<DataWriteAccess> getDataWriteAccess() {
		return get(this, "dataWriteAccess");
	}

	@Contained("runnableEntity")
	default EList<DataReceivePoint> getDataReceivePoints() {
		return get(this, "dataReceivePoints");
	}

	@Contained("runnableEntity")
	default EList<DataSendPoint> getDataSendPoints() {
		return get(this, "dataSendPoints");
	}

	@Contained("runnableEntity")
	default EList<ServerCallPoint> getServerCallPoints() {
		return get(this, "serverCallPoints");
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
