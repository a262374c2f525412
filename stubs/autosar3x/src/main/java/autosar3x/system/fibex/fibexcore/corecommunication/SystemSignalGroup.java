/* Stand-in for Artop's AUTOSAR 3.x metamodel: SystemSignalGroup (EMF). */
package autosar3x.system.fibex.fibexcore.corecommunication;

import static autosar3x.util.Autosar3xPackage.get;

import org.eclipse.emf.common.util.EList;

public interface SystemSignalGroup extends AbstractSignal {

	default EList<SystemSignal> getSystemSignals() {
		return get(this, "systemSignals");
	}
}
