/* Stand-in for Artop's AUTOSAR 3.x metamodel: SenderReceiverToSignalMapping (EMF). */
package autosar3x.system.datamapping;

import static autosar3x.util.Autosar3xPackage.get;

import autosar3x.system.datamapping.instanceref.SenderReceiverToSignalMappingDataElement;
import autosar3x.system.fibex.fibexcore.corecommunication.SystemSignal;
import org.artop.aal.common.metamodel.Contained;

public interface SenderReceiverToSignalMapping extends DataMapping {

	@Contained
	default SenderReceiverToSignalMappingDataElement getDataElement() {
		return get(this, "dataElement");
	}

	default SystemSignal getSignal() {
		return get(this, "signal");
	}
}
