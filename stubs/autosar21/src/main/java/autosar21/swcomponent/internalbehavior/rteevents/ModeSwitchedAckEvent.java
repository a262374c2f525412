/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.internalbehavior.rteevents.ModeSwitchedAckEvent), built on EMF. */
package autosar21.swcomponent.internalbehavior.rteevents;

import static autosar21.util.Autosar21Package.get;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;

public interface ModeSwitchedAckEvent extends RTEEvent {

	default Identifiable getEventSource() {
		return get(this, "eventSource");
	}
}
