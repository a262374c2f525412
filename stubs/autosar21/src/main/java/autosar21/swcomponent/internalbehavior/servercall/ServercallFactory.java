/* Stand-in for Artop's autosar21.swcomponent.internalbehavior.servercall.ServercallFactory: creates the AUTOSAR 2.1 metaclasses of its package. */
package autosar21.swcomponent.internalbehavior.servercall;

import static autosar21.util.Autosar21Package.create;

/**
 * Plain class here; Artop's is an EFactory interface.
 */
public class ServercallFactory {

	public static final ServercallFactory eINSTANCE = new ServercallFactory();

	public SynchronousServerCallPoint createSynchronousServerCallPoint() {
		return create(SynchronousServerCallPoint.class);
	}

	public AsynchronousServerCallPoint createAsynchronousServerCallPoint() {
		return create(AsynchronousServerCallPoint.class);
	}
}
