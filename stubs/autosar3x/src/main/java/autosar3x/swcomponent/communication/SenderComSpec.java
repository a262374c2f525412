/* Stand-in for Artop's AUTOSAR 3.x metamodel: SenderComSpec (EMF). */
package autosar3x.swcomponent.communication;

import static autosar3x.util.Autosar3xPackage.get;
import static autosar3x.util.Autosar3xPackage.set;

import autosar3x.swcomponent.portinterface.DataElementPrototype;

public interface SenderComSpec extends PPortComSpec {

	default DataElementPrototype getDataElement() {
		return get(this, "dataElement");
	}

	default void setDataElement(DataElementPrototype value) {
		set(this, "dataElement", value);
	}
}
