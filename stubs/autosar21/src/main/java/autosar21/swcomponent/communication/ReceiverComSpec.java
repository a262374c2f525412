/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.communication.ReceiverComSpec), built on EMF. */
package autosar21.swcomponent.communication;

import static autosar21.util.Autosar21Package.get;
import static autosar21.util.Autosar21Package.set;

import autosar21.swcomponent.communication.instanceref.ReceiverComSpecDataElement;
import org.artop.aal.common.metamodel.Contained;

public interface ReceiverComSpec extends RPortComSpec {

	@Contained
	default ReceiverComSpecDataElement getDataElement() {
		return get(this, "dataElement");
	}

	default void setDataElement(ReceiverComSpecDataElement value) {
		set(this, "dataElement", value);
	}
}
