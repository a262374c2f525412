/* Stand-in for Artop's AUTOSAR 3.x metamodel: DataReceiveErrorEvent (EMF). */
package autosar3x.swcomponent.swcinternalbehavior.rteevents;

import static autosar3x.util.Autosar3xPackage.get;

import autosar3x.swcomponent.swcinternalbehavior.rteevents.instanceref.DataReceiveErrorEventData;
import org.artop.aal.common.metamodel.Contained;

public interface DataReceiveErrorEvent extends RTEEvent {

	@Contained
	default DataReceiveErrorEventData getData() {
		return get(this, "data");
	}
}
