/* Stand-in for Artop's ExtendedPlatformUI: shows a view and selects given objects in it. */
package org.artop.ecl.platform.ui.util;

import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ISetSelectionTarget;

public final class ExtendedPlatformUI {

	private ExtendedPlatformUI() {
	}

	public static void showObjectsInView(List<?> objects, String viewId) {
		try {
			IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(viewId);
			StructuredSelection selection = new StructuredSelection(objects);
			ISelectionProvider provider = view.getSite().getSelectionProvider();
			if (view instanceof ISetSelectionTarget target) {
				target.selectReveal(selection);
			} else if (provider != null) {
				provider.setSelection(selection);
			}
		} catch (PartInitException e) {
			Platform.getLog(ExtendedPlatformUI.class).error("Cannot show view " + viewId, e);
		}
	}
}
