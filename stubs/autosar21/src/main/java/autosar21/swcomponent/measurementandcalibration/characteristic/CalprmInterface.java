/* Stand-in for the AUTOSAR 2.1 metamodel (Artop's autosar21.swcomponent.measurementandcalibration.characteristic.CalprmInterface), built on EMF. */
package autosar21.swcomponent.measurementandcalibration.characteristic;

import static autosar21.util.Autosar21Package.get;

import autosar21.swcomponent.portinterface.PortInterface;
import org.artop.aal.common.metamodel.Contained;
import org.eclipse.emf.common.util.EList;

public interface CalprmInterface extends PortInterface {

	@Contained("calprmInterface")
	default EList<CalprmElementPrototype> getCalprmElements() {
		return get(this, "calprmElements");
	}
}
