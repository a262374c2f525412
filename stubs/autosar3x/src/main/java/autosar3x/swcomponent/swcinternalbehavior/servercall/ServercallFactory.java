/* Stand-in for Artop's autosar3x.swcomponent.swcinternalbehavior.servercall.ServercallFactory (the factory of Autosar3xFactoryImpl): creates the server call points. */
package autosar3x.swcomponent.swcinternalbehavior.servercall;

import static autosar3x.util.Autosar3xPackage.make;

import autosar3x.util.Autosar3xFactoryImpl;
import org.eclipse.emf.ecore.EFactory;

public interface ServercallFactory extends EFactory {

	/**
	 * Unlike generated EMF's registry-looked-up eINSTANCE, this is a fresh Autosar3xFactoryImpl.
	 */
	ServercallFactory eINSTANCE = new Autosar3xFactoryImpl();

	default SynchronousServerCallPoint createSynchronousServerCallPoint() {
		return make(SynchronousServerCallPoint.class);
	}

	default AsynchronousServerCallPoint createAsynchronousServerCallPoint() {
		return make(AsynchronousServerCallPoint.class);
	}
}
