/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.internalbehavior.rteevents.DataSendCompletedEvent), built on EMF. */
package autosar21.swcomponent.internalbehavior.rteevents;

import static autosar21.util.Autosar21Package.get;

import autosar21.swcomponent.internalbehavior.dataelements.DataSendPoint;

public interface DataSendCompletedEvent extends RTEEvent {

	default DataSendPoint getEventSource() {
		return get(this, "eventSource");
	}
}
