/* Stand-in for Artop's AUTOSAR 3.x metamodel: ServerCallPoint (EMF). */
package autosar3x.swcomponent.swcinternalbehavior.servercall;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import org.eclipse.emf.common.util.EList;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.swcomponent.swcinternalbehavior.RunnableEntity;
import autosar3x.swcomponent.swcinternalbehavior.servercall.instanceref.ServerCallPointOperation;
import org.artop.aal.common.metamodel.Contained;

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
