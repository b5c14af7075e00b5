package com.alsadex.utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public final class ColorUtils {

	private ColorUtils() {
	}

	/**
	 * Parses "#RRGGBB", "#AARRGGBB" or the same without "#" (RRGGBB is opaque). Anything else,
	 * null included, gives defaultColor.
	 */
	public static int parseColor(String color, int defaultColor) {
		if (color == null)
			return defaultColor;
		String hex = color.startsWith("#") ? color.substring(1) : color;
		if (!hex.matches("[0-9a-fA-F]{6}|[0-9a-fA-F]{8}"))
			return defaultColor;
		long value = Long.parseLong(hex, 16);
		return hex.length() == 6 ? (int) (value | 0xFF000000L) : (int) value;
	}

	public static void applyColorFilter(Drawable drawable, int color) {
		if (drawable != null)
			drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}
}
