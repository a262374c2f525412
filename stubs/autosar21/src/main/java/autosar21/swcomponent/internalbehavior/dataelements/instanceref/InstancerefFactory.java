/* Stand-in for Artop's autosar21.swcomponent.internalbehavior.dataelements.instanceref.InstancerefFactory: creates the AUTOSAR 2.1 metaclasses of its package. */
package autosar21.swcomponent.internalbehavior.dataelements.instanceref;

import static autosar21.util.Autosar21Package.create;

/**
 * Unlike Artop's, which is an EFactory interface, a plain class here.
 */
public class InstancerefFactory {

	public static final InstancerefFactory eINSTANCE = new InstancerefFactory();

	public DataReadAccessDataElement createDataReadAccessDataElement() {
		return create(DataReadAccessDataElement.class);
	}

	public DataWriteAccessDataElement createDataWriteAccessDataElement() {
		return create(DataWriteAccessDataElement.class);
	}

	public DataReceivePointDataElement createDataReceivePointDataElement() {
		return create(DataReceivePointDataElement.class);
	}

	public DataSendPointDataElement createDataSendPointDataElement() {
		return create(DataSendPointDataElement.class);
	}
}
