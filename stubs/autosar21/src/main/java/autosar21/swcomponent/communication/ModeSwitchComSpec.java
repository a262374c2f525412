/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.communication.ModeSwitchComSpec), built on EMF. */
package autosar21.swcomponent.communication;

import static autosar21.util.Autosar21Package.get;

import org.artop.aal.common.metamodel.Contained;

public interface ModeSwitchComSpec extends PPortComSpec {

	@Contained
	default ModeSwitchedAckRequest getModeSwitchedAck() {
		return get(this, "modeSwitchedAck");
	}
}
