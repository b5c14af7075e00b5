package com.alsadex.utils;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class DrawableUtils {

	private DrawableUtils() {
	}

	public static void setBackground(View view, Drawable drawable) {
		view.setBackground(drawable);
	}

	/**
	 * Tints the given drawable itself (after mutate, so drawables of the same resource keep their
	 * colour) and returns it. Null stays null.
	 */
	public static Drawable tint(Drawable drawable, int color) {
		if (drawable == null)
			return null;
		drawable.mutate().setTint(color);
		return drawable;
	}
}
