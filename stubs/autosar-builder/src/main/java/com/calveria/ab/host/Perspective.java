/* Stand-in for the host product (AUTOSAR Builder): its perspective, the three explorers beside the editor area. */
package com.calveria.ab.host;

import com.calveria.ab.common.ui.IABPageLayout;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory {
	public static final String ID = "com.calveria.ab.perspective";

	@Override
	public void createInitialLayout(IPageLayout layout) {
		IFolderLayout left = layout.createFolder("explorers", IPageLayout.LEFT, 0.25f, layout.getEditorArea());
		left.addView(IABPageLayout.SOFTWARE_EXPLORER);
		left.addView(IABPageLayout.SYSTEM_EXPLORER);
		left.addView(IABPageLayout.MAPPING_EXPLORER);
		layout.addView(IPageLayout.ID_PROP_SHEET, IPageLayout.BOTTOM, 0.75f, layout.getEditorArea());
	}
}
