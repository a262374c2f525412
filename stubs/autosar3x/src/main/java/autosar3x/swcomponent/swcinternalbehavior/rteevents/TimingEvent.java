/* Stand-in for Artop's AUTOSAR 3.x metamodel: TimingEvent (EMF). */
package autosar3x.swcomponent.swcinternalbehavior.rteevents;

import static autosar3x.util.Autosar3xPackage.get;

public interface TimingEvent extends RTEEvent {

	default Double getPeriod() {
		return get(this, "period");
	}
}
