/* Stand-in for Artop's AUTOSAR 3.x metamodel: DataReceivedEvent (EMF). */
package autosar3x.swcomponent.swcinternalbehavior.rteevents;

import static autosar3x.util.Autosar3xPackage.get;

import autosar3x.swcomponent.swcinternalbehavior.rteevents.instanceref.DataReceivedEventData;
import org.artop.aal.common.metamodel.Contained;

public interface DataReceivedEvent extends RTEEvent {

	@Contained
	default DataReceivedEventData getData() {
		return get(this, "data");
	}
}
