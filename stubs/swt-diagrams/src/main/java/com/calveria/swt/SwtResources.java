/* Stand-in for the maker's SWT diagram library (com.calveria.swt): cache of the colours, fonts, images and cursors
 * a diagram uses, one shared instance per subclass. */
package com.calveria.swt;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

public class SwtResources {
	public static final String PLUGIN_ID = "com.calveria.swt.diagrams.rcp";
	private static final Map<Class<?>, SwtResources> SHARED = new HashMap<>();
	protected Device device;
	public Color drawColor, handleColor, paperColor;
	public Font standardFont;
	private final Map<Object, Object> cache = new HashMap<>();

	public SwtResources(Device device) {
		this.device = device;
		drawColor = device.getSystemColor(2);
		handleColor = device.getSystemColor(9);
		paperColor = device.getSystemColor(1);
		standardFont = device.getSystemFont();
	}

	@SuppressWarnings("unchecked")
	public static synchronized <T extends SwtResources> T getSharedInstance(Class<T> type) {
		SwtResources r = SHARED.get(type);
		if (r == null) {
			try {
				r = type.getConstructor(Device.class).newInstance(Display.getDefault());
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException(e);
			}
			SHARED.put(type, r);
		}
		return (T) r;
	}

	public static synchronized void releaseSharedInstance(Class<? extends SwtResources> type) {
		SwtResources r = SHARED.remove(type);
		if (r != null) {
			r.dispose();
		}
	}

	public Device getDevice() {
		return device;
	}

	public Color getColor(RGB rgb) {
		return rgb == null ? null : (Color) cache.computeIfAbsent(rgb, k -> new Color(device, rgb));
	}

	public Font getFont(FontData fontData) {
		return fontData == null ? null : (Font) cache.computeIfAbsent(fontData, k -> new Font(device, fontData));
	}

	public Color getSystemColor(int id) {
		return device.getSystemColor(id);
	}

	public Cursor getSystemCursor(int id) {
		return ((Display) device).getSystemCursor(id);
	}

	public Image getImage(String name) {
		if (name == null) {
			return null;
		}
		Object image = cache.get(name);
		if (image == null && !cache.containsKey(name)) {
			image = loadImage(name);
			cache.put(name, image);
		}
		return (Image) image;
	}

	/** Loads an image from this bundle (icons/...), or null. */
	protected Image loadImage(String imageName) {
		Bundle bundle = Platform.getBundle(PLUGIN_ID);
		URL url = bundle == null ? null : bundle.getEntry(imageName.startsWith("/") ? imageName : "/icons/" + imageName);
		if (url == null) {
			return null;
		}
		try (InputStream in = url.openStream()) {
			return new Image(device, in);
		} catch (Exception e) {
			return null;
		}
	}

	public void dispose() {
		for (Object o : cache.values()) {
			if (o instanceof org.eclipse.swt.graphics.Resource) {
				((org.eclipse.swt.graphics.Resource) o).dispose();
			}
		}
		cache.clear();
	}
}
