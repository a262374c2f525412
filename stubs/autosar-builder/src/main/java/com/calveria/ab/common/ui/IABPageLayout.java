/* Stand-in for the host product's (AUTOSAR Builder) page layout: the explorer view ids, and which explorer is the active part. */
package com.calveria.ab.common.ui;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public interface IABPageLayout {
	String SOFTWARE_EXPLORER = "com.calveria.ab.aat.project.ui.software.logical";
	String SYSTEM_EXPLORER = "com.calveria.ab.aat.project.ui.system.logical";
	String MAPPING_EXPLORER = "com.calveria.ab.aat.project.ui.mapping.logical";

	static boolean isAATSoftwareExplorer() {
		return isActive(SOFTWARE_EXPLORER);
	}

	static boolean isAATSystemExplorer() {
		return isActive(SYSTEM_EXPLORER);
	}

	static boolean isAATMappingExplorer() {
		return isActive(MAPPING_EXPLORER);
	}

	private static boolean isActive(String viewId) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		IWorkbenchPart part = page == null ? null : page.getActivePart();
		return part != null && viewId.equals(part.getSite().getId());
	}
}
