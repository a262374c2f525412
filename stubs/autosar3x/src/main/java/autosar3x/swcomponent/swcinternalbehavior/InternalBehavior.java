/* Stand-in for Artop's AUTOSAR 3.x metamodel: InternalBehavior (EMF). */
package autosar3x.swcomponent.swcinternalbehavior;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import org.eclipse.emf.common.util.EList;

import autosar3x.genericstructure.infrastructure.identifiable.PackageableElement;
import autosar3x.swcomponent.components.AtomicSoftwareComponentType;
import autosar3x.swcomponent.swcinternalbehavior.interrunnablecommunication.InterRunnableVariable;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.RTEEvent;
import org.artop.aal.common.metamodel.Contained;

public interface InternalBehavior extends PackageableElement {

	default AtomicSoftwareComponentType getComponent() {
		return get(this, "component");
	}

	default void setComponent(AtomicSoftwareComponentType value) {
		set(this, "component", value);
	}

	@Contained("internalBehavior")
	default EList<RTEEvent> getEvents() {
		return get(this, "events");
	}

	@Contained("internalBehavior")
	default EList<InterRunnableVariable> getInterRunnableVariables() {
		return get(this, "interRunnableVariables");
	}

	@Contained("internalBehavior")
	default EList<RunnableEntity> getRunnables() {
		return get(this, "runnables");
	}
}
