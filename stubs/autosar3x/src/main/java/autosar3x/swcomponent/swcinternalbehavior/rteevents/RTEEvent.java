/* Stand-in for Artop's AUTOSAR 3.x metamodel: RTEEvent (EMF). */
package autosar3x.swcomponent.swcinternalbehavior.rteevents;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.swcomponent.modedeclaration.ModeDisablingDependency;
import autosar3x.swcomponent.swcinternalbehavior.InternalBehavior;
import autosar3x.swcomponent.swcinternalbehavior.RunnableEntity;
import org.artop.aal.common.metamodel.Contained;

public interface RTEEvent extends Identifiable {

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

	default void setModeDependency(ModeDisablingDependency value) {
		set(this, "modeDependency", value);
	}

	default InternalBehavior getInternalBehavior() {
		return get(this, "internalBehavior");
	}
}
