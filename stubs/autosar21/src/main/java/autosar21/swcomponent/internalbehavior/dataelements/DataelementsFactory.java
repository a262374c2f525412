/* Stand-in for Artop's autosar21.swcomponent.internalbehavior.dataelements.DataelementsFactory: creates the AUTOSAR 2.1 metaclasses of its package. */
package autosar21.swcomponent.internalbehavior.dataelements;

import static autosar21.util.Autosar21Package.create;

/**
 * A plain class here; Artop's factory is an EFactory interface.
 */
public class DataelementsFactory {

	public static final DataelementsFactory eINSTANCE = new DataelementsFactory();

	public DataReadAccess createDataReadAccess() {
		return create(DataReadAccess.class);
	}

	public DataWriteAccess createDataWriteAccess() {
		return create(DataWriteAccess.class);
	}

	public DataReceivePoint createDataReceivePoint() {
		return create(DataReceivePoint.class);
	}

	public DataSendPoint createDataSendPoint() {
		return create(DataSendPoint.class);
	}
}
