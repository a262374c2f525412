/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.internalbehavior.servercall.ServerCallPoint), built on EMF. */
package autosar21.swcomponent.internalbehavior.servercall;

import static autosar21.util.Autosar21Package.get;
import static autosar21.util.Autosar21Package.set;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import autosar21.swcomponent.internalbehavior.RunnableEntity;
import autosar21.swcomponent.internalbehavior.servercall.instanceref.ServerCallPointOperation;
import org.artop.aal.common.metamodel.Contained;
import org.eclipse.emf.common.util.EList;

public interface ServerCallPoint extends Identifiable {

	@Contained
	default EList<ServerCallPointOperation> getOperations() {
		return get(this, "operations");
	}

	default RunnableEntity getRunnableEntity() {
		return get(this, "runnableEntity");
	}

	default void setRunnableEntity(RunnableEntity value) {
		set(this, "runnableEntity", value);
	}

	default Double getTimeout() {
		return get(this, "timeout");
	}

	default void setTimeout(Double value) {
		set(this, "timeout", value);
	}
}
