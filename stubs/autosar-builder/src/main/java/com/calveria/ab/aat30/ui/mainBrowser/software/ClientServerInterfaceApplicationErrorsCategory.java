/* Stand-in for the host product's (AUTOSAR Builder) software explorer: the application errors category of a client-server
 * interface (3.x; the 2.1 category inherits it). */
package com.calveria.ab.aat30.ui.mainBrowser.software;

import com.calveria.ab.host.ExplorerItem;

import org.eclipse.emf.ecore.EObject;

public class ClientServerInterfaceApplicationErrorsCategory extends ExplorerItem {
	public void createApplicationError(EObject csi) {
		create(csi, "ApplicationError", "ApplicationError");
	}
}
