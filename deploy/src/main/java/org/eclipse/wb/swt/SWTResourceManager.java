package org.eclipse.wb.swt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Colors, fonts and images for the screens, each made once and kept for the life of the program.
 */
public class SWTResourceManager {
	private static final Map<Integer, Color> colors = new HashMap<Integer, Color>();
	private static final Map<String, Font> fonts = new HashMap<String, Font>();
	private static final Map<String, Image> images = new HashMap<String, Image>();

	/**
	 * A system color (SWT.COLOR_*), owned by the display.
	 */
	public static Color getColor(int systemColorId) {
		return colors.computeIfAbsent(systemColorId, id -> Display.getDefault().getSystemColor(id));
	}

	public static Font getFont(String name, int height, int style) {
		return fonts.computeIfAbsent(name + '|' + height + '|' + style,
				k -> new Font(Display.getDefault(), name, height, style));
	}

	/**
	 * The image at a path relative to the working directory, or null (no image, which the screens'
	 * setImage accepts) when it cannot be read.
	 */
	public static Image getImage(String path) {
		Image image = images.get(path);
		if (image == null) {
			try {
				image = new Image(Display.getDefault(), path);
				images.put(path, image);
			} catch (SWTException e) {
				System.err.println("Image not loaded: " + path + " (" + e.getMessage() + ")");
			}
		}
		return image;
	}
}
