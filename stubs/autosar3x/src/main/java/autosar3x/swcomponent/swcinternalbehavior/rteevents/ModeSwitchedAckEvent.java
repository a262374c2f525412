/* Stand-in for Artop's AUTOSAR 3.x metamodel: ModeSwitchedAckEvent (EMF). */
package autosar3x.swcomponent.swcinternalbehavior.rteevents;

import static autosar3x.util.Autosar3xPackage.get;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;

public interface ModeSwitchedAckEvent extends RTEEvent {

	default Identifiable getEventSource() {
		return get(this, "eventSource");
	}
}
