/* Stand-in for Artop's AUTOSAR 3.x metamodel: AsynchronousServerCallReturnsEvent (EMF). */
package autosar3x.swcomponent.swcinternalbehavior.rteevents;

import static autosar3x.util.Autosar3xPackage.get;

import autosar3x.swcomponent.swcinternalbehavior.servercall.AsynchronousServerCallPoint;

public interface AsynchronousServerCallReturnsEvent extends RTEEvent {

	default AsynchronousServerCallPoint getEventSource() {
		return get(this, "eventSource");
	}
}
