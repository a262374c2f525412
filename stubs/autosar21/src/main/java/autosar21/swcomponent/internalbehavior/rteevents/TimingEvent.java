/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.internalbehavior.rteevents.TimingEvent), built on EMF. */
package autosar21.swcomponent.internalbehavior.rteevents;

import static autosar21.util.Autosar21Package.get;

public interface TimingEvent extends RTEEvent {

	default Double getPeriod() {
		return get(this, "period");
	}
}
