/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.internalbehavior.rteevents.OperationInvokedEvent), built on EMF. */
package autosar21.swcomponent.internalbehavior.rteevents;

import static autosar21.util.Autosar21Package.get;

import autosar21.swcomponent.internalbehavior.rteevents.instanceref.OperationInvokedEventOperation;
import org.artop.aal.common.metamodel.Contained;

/**
 * Unlike Artop, declares no setOperation.
 */
public interface OperationInvokedEvent extends RTEEvent {

	@Contained
	default OperationInvokedEventOperation getOperation() {
		return get(this, "operation");
	}
}
