/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.internalbehavior.rteevents.ModeSwitchEvent), built on EMF. */
package autosar21.swcomponent.internalbehavior.rteevents;

import static autosar21.util.Autosar21Package.get;

import autosar21.swcomponent.internalbehavior.rteevents.instanceref.ModeSwitchEventMode;
import org.artop.aal.common.metamodel.Contained;

public interface ModeSwitchEvent extends RTEEvent {

	@Contained
	default ModeSwitchEventMode getMode() {
		return get(this, "mode");
	}
}
