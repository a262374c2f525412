/* Stand-in for AUTOSAR Builder's autosarStateMachine3x.AutosarStateMachine3xPackage (built with the AUTOSAR 3.x package). */
package autosarStateMachine3x;

import org.eclipse.emf.ecore.EPackage;

import autosar3x.util.Autosar3xPackage;

public interface AutosarStateMachine3xPackage {

	EPackage eINSTANCE = Autosar3xPackage.STATE_MACHINE;
}
