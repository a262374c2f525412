/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.communication.SenderComSpec), built on EMF. */
package autosar21.swcomponent.communication;

import static autosar21.util.Autosar21Package.get;
import static autosar21.util.Autosar21Package.set;

import autosar21.swcomponent.communication.instanceref.SenderComSpecDataElement;
import org.artop.aal.common.metamodel.Contained;

public interface SenderComSpec extends PPortComSpec {

	@Contained
	default SenderComSpecDataElement getDataElement() {
		return get(this, "dataElement");
	}

	default void setDataElement(SenderComSpecDataElement value) {
		set(this, "dataElement", value);
	}
}
