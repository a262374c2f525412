/* Stand-in for Artop's autosar3x.swcomponent.swcinternalbehavior.dataelements.instanceref.InstancerefFactory (the factory of Autosar3xFactoryImpl): creates the data element references of the data accesses and points. */
package autosar3x.swcomponent.swcinternalbehavior.dataelements.instanceref;

import static autosar3x.util.Autosar3xPackage.make;

import autosar3x.util.Autosar3xFactoryImpl;
import org.eclipse.emf.ecore.EFactory;

public interface InstancerefFactory extends EFactory {

	InstancerefFactory eINSTANCE = new Autosar3xFactoryImpl();

	default DataReadAccessDataElement createDataReadAccessDataElement() {
		return make(DataReadAccessDataElement.class);
	}

	default DataWriteAccessDataElement createDataWriteAccessDataElement() {
		return make(DataWriteAccessDataElement.class);
	}

	default DataReceivePointDataElement createDataReceivePointDataElement() {
		return make(DataReceivePointDataElement.class);
	}

	default DataSendPointDataElement createDataSendPointDataElement() {
		return make(DataSendPointDataElement.class);
	}
}
