/*
 * Stand-in for Artop's BasicExplorerLabelProvider: labels AUTOSAR objects by shortName (else type name); the
 * product's icons are not to be had, so every object gets the same blank image.
 */
package org.artop.ecl.emf.explorer;

import org.artop.aal.common.util.IdentifiableUtil;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class BasicExplorerLabelProvider extends LabelProvider {

	private static Image blank;

	@Override
	public String getText(Object element) {
		String name = IdentifiableUtil.getShortName(element);
		return name != null ? name : element instanceof EObject eObject ? eObject.eClass().getName() : super.getText(element);
	}

	@Override
	public Image getImage(Object element) {
		if (blank == null) {
			ImageData data = new ImageData(16, 16, 1, new PaletteData(new RGB(255, 255, 255), new RGB(0, 0, 0)));
			data.transparentPixel = 0;
			blank = new Image(Display.getDefault(), data);
		}
		return blank;
	}
}
