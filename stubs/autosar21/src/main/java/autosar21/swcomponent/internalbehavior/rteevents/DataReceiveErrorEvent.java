/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.internalbehavior.rteevents.DataReceiveErrorEvent), built on EMF. */
package autosar21.swcomponent.internalbehavior.rteevents;

import static autosar21.util.Autosar21Package.get;

import autosar21.swcomponent.internalbehavior.rteevents.instanceref.DataReceiveErrorEventData;
import org.artop.aal.common.metamodel.Contained;

public interface DataReceiveErrorEvent extends RTEEvent {

	@Contained
	default DataReceiveErrorEventData getData() {
		return get(this, "data");
	}
}
