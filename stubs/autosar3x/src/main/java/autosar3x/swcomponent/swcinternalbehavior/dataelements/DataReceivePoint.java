/* Stand-in for Artop's AUTOSAR 3.x metamodel: DataReceivePoint (EMF). */
package autosar3x.swcomponent.swcinternalbehavior.dataelements;

import static autosar3x.util.Autosar3xPackage.get;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.swcomponent.swcinternalbehavior.dataelements.instanceref.DataReceivePointDataElement;
import autosar3x.util.Contained;

public interface DataReceivePoint extends Identifiable {

	@Contained
	default DataReceivePointDataElement getDataElement() {
		return get(this, "dataElement");
	}
}
