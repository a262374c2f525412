/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.internalbehavior.InternalBehavior), built on EMF. */
package autosar21.swcomponent.internalbehavior;

import static autosar21.util.Autosar21Package.get;
import static autosar21.util.Autosar21Package.set;

import autosar21.genericstructure.infrastructure.ARElement;
import autosar21.swcomponent.components.AtomicSoftwareComponentType;
import autosar21.swcomponent.internalbehavior.interrunnablecommunication.InterRunnableVariable;
import autosar21.swcomponent.internalbehavior.rteevents.RTEEvent;
import org.artop.aal.common.metamodel.Contained;
import org.eclipse.emf.common.util.EList;

public interface InternalBehavior extends ARElement {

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
