package com.calveria.autosar.diagram.emf.diagram.util;

import org.eclipse.swt.graphics.RGB;

/**
 * Derives related colours from a base colour, e.g. a text colour readable next to an icon of that colour.
 */
public class ColorUtilities {

	/** Returns a deeper tone of rgb: each component moved percent % of the way towards black. */
	public static RGB adjustRGBTone(RGB rgb, float percent) {
		return mix(rgb, 0, percent);
	}

	/** Returns a lighter rgb: each component moved percent % of the way towards white. */
	public static RGB adjustRGBLuminance(RGB rgb, float percent) {
		return mix(rgb, 255, percent);
	}

	private static RGB mix(RGB rgb, int target, float percent) {
		float f = Math.max(0f, Math.min(100f, percent)) / 100f;
		return new RGB(Math.round(rgb.red + (target - rgb.red) * f), Math.round(rgb.green + (target - rgb.green) * f),
				Math.round(rgb.blue + (target - rgb.blue) * f));
	}
}
