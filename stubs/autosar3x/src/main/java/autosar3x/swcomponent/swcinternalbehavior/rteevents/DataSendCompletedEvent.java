/* Stand-in for Artop's AUTOSAR 3.x metamodel: DataSendCompletedEvent (EMF). */
package autosar3x.swcomponent.swcinternalbehavior.rteevents;

import static autosar3x.util.Autosar3xPackage.get;

import autosar3x.swcomponent.swcinternalbehavior.dataelements.DataSendPoint;

public interface DataSendCompletedEvent extends RTEEvent {

	default DataSendPoint getEventSource() {
		return get(this, "eventSource");
	}
}
