/* Stand-in for Artop's AUTOSAR 3.x metamodel: OperationInvokedEvent (EMF). */
package autosar3x.swcomponent.swcinternalbehavior.rteevents;

import static autosar3x.util.Autosar3xPackage.get;

import autosar3x.swcomponent.swcinternalbehavior.rteevents.instanceref.OperationInvokedEventOperation;
import org.artop.aal.common.metamodel.Contained;

public interface OperationInvokedEvent extends RTEEvent {

	@Contained
	default OperationInvokedEventOperation getOperation() {
		return get(this, "operation");
	}
}
