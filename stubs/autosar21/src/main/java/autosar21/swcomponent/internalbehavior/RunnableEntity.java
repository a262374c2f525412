/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.internalbehavior.RunnableEntity), built on EMF. */
package autosar21.swcomponent.internalbehavior;

import static autosar21.util.Autosar21Package.get;
import static autosar21.util.Autosar21Package.set;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import autosar21.swcomponent.internalbehavior.dataelements.DataReadAccess;
import autosar21.swcomponent.internalbehavior.dataelements.DataReceivePoint;
import autosar21.swcomponent.internalbehavior.dataelements.DataSendPoint;
import autosar21.swcomponent.internalbehavior.dataelements.DataWriteAccess;
import autosar21.swcomponent.internalbehavior.interrunnablecommunication.InterRunnableVariable;
import autosar21.swcomponent.internalbehavior.servercall.ServerCallPoint;
import org.artop.aal.common.metamodel.Contained;
import org.eclipse.emf.common.util.EList;

public interface RunnableEntity extends Identifiable {

	default InternalBehavior getInternalBehavior() {
		return get(this, "internalBehavior");
	}

	default void setInternalBehavior(InternalBehavior value) {
		set(this, "internalBehavior", value);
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

	default String getSymbol() {
		return get(this, "symbol");
	}

	default void setSymbol(String value) {
		set(this, "symbol", value);
	}
}
