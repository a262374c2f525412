/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.internalbehavior.rteevents.AsynchronousServerCallReturnsEvent), built on EMF. */
package autosar21.swcomponent.internalbehavior.rteevents;

import static autosar21.util.Autosar21Package.get;

import autosar21.swcomponent.internalbehavior.servercall.AsynchronousServerCallPoint;

public interface AsynchronousServerCallReturnsEvent extends RTEEvent {

	default AsynchronousServerCallPoint getEventSource() {
		return get(this, "eventSource");
	}
}
