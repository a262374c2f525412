/* Stand-in for Artop's AUTOSAR 3.x metamodel: ModeSwitchEvent (EMF). */
package autosar3x.swcomponent.swcinternalbehavior.rteevents;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import autosar3x.swcomponent.modedeclaration.ModeActivationKind;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.instanceref.ModeSwitchEventMode;
import org.artop.aal.common.metamodel.Contained;

public interface ModeSwitchEvent extends RTEEvent {

	default ModeActivationKind getActivation() {
		return get(this, "activation");
	}

	default void setActivation(ModeActivationKind value) {
		set(this, "activation", value);
	}

	@Contained
	default ModeSwitchEventMode getMode() {
		return get(this, "mode");
	}

	default void setMode(ModeSwitchEventMode value) {
		set(this, "mode", value);
	}
}
