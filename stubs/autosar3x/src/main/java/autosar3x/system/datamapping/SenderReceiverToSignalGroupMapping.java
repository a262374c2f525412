/* Stand-in for Artop's AUTOSAR 3.x metamodel: SenderReceiverToSignalGroupMapping (EMF). */
package autosar3x.system.datamapping;

import static autosar3x.util.Autosar3xPackage.get;

import autosar3x.system.datamapping.instanceref.SenderReceiverToSignalGroupMappingDataElement;
import autosar3x.system.fibex.fibexcore.corecommunication.SystemSignalGroup;
import org.artop.aal.common.metamodel.Contained;

public interface SenderReceiverToSignalGroupMapping extends DataMapping {

	@Contained
	default SenderReceiverToSignalGroupMappingDataElement getDataElement() {
		return get(this, "dataElement");
	}

	default SystemSignalGroup getSignalGroup() {
		return get(this, "signalGroup");
	}
}
