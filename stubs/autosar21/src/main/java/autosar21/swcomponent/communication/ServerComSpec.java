/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.communication.ServerComSpec), built on EMF. */
package autosar21.swcomponent.communication;

import static autosar21.util.Autosar21Package.get;
import static autosar21.util.Autosar21Package.set;

import autosar21.swcomponent.communication.instanceref.ServerComSpecOperation;
import org.artop.aal.common.metamodel.Contained;

public interface ServerComSpec extends PPortComSpec {

	@Contained
	default ServerComSpecOperation getOperation() {
		return get(this, "operation");
	}

	default void setOperation(ServerComSpecOperation value) {
		set(this, "operation", value);
	}
}
