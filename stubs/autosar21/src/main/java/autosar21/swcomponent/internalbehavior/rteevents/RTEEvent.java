/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.internalbehavior.rteevents.RTEEvent), built on EMF. */
package autosar21.swcomponent.internalbehavior.rteevents;

import static autosar21.util.Autosar21Package.get;
import static autosar21.util.Autosar21Package.set;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import autosar21.swcomponent.internalbehavior.InternalBehavior;
import autosar21.swcomponent.internalbehavior.RunnableEntity;
import autosar21.swcomponent.modedeclaration.ModeDisablingDependency;
import org.artop.aal.common.metamodel.Contained;

/**
 * Has no setModeDependency, which Artop's generated interface declares for this containment.
 */
public interface RTEEvent extends Identifiable {

	default InternalBehavior getInternalBehavior() {
		return get(this, "internalBehavior");
	}

	default RunnableEntity getStartOnEvent() {
		return get(this, "startOnEvent");
	}

	default void setStartOnEvent(RunnableEntity value) {
		set(this, "startOnEvent", value);
	}

	@Contained
	default ModeDisablingDependency getModeDependency() {
		return get(this, "modeDependency");
	}
}
