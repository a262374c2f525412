/* Stand-in for Artop's autosar3x.swcomponent.swcinternalbehavior.dataelements.DataelementsFactory (the factory of Autosar3xFactoryImpl): creates the data accesses and points. */
package autosar3x.swcomponent.swcinternalbehavior.dataelements;

import static autosar3x.util.Autosar3xPackage.make;

import autosar3x.util.Autosar3xFactoryImpl;
import org.eclipse.emf.ecore.EFactory;

public interface DataelementsFactory extends EFactory {

	/**
	 * Artop takes this from its own factory class; this stub constructs Autosar3xFactoryImpl.
	 */
	DataelementsFactory eINSTANCE = new Autosar3xFactoryImpl();

	default DataReadAccess createDataReadAccess() {
		return make(DataReadAccess.class);
	}

	default DataWriteAccess createDataWriteAccess() {
		return make(DataWriteAccess.class);
	}

	default DataReceivePoint createDataReceivePoint() {
		return make(DataReceivePoint.class);
	}

	default DataSendPoint createDataSendPoint() {
		return make(DataSendPoint.class);
	}
}
