/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.communication.ClientComSpec), built on EMF. */
package autosar21.swcomponent.communication;

import static autosar21.util.Autosar21Package.get;
import static autosar21.util.Autosar21Package.set;

import autosar21.swcomponent.communication.instanceref.ClientComSpecOperation;
import org.artop.aal.common.metamodel.Contained;

public interface ClientComSpec extends RPortComSpec {

	@Contained
	default ClientComSpecOperation getOperation() {
		return get(this, "operation");
	}

	default void setOperation(ClientComSpecOperation value) {
		set(this, "operation", value);
	}
}
