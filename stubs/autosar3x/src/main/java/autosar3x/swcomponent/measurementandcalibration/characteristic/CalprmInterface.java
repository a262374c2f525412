/* Stand-in for Artop's AUTOSAR 3.x metamodel: CalprmInterface (EMF). */
package autosar3x.swcomponent.measurementandcalibration.characteristic;

import static autosar3x.util.Autosar3xPackage.get;

import org.eclipse.emf.common.util.EList;

import autosar3x.swcomponent.portinterface.PortInterface;
import org.artop.aal.common.metamodel.Contained;

public interface CalprmInterface extends PortInterface {

	@Contained("calprmInterface")
	default EList<CalprmElementPrototype> getCalprmElements() {
		return get(this, "calprmElements");
	}
}
