/* Stand-in for Artop's AUTOSAR 3.x metamodel: UnqueuedReceiverComSpec (EMF). */
package autosar3x.swcomponent.communication;

import static autosar3x.util.Autosar3xPackage.get;

import autosar3x.swcomponent.datatype.constants.ValueSpecification;
import org.artop.aal.common.metamodel.Contained;

public interface UnqueuedReceiverComSpec extends ReceiverComSpec {

	/**
	 * No setInitValue here, unlike Artop.
	 */
	@Contained
	default ValueSpecification getInitValue() {
		return get(this, "initValue");
	}
}
