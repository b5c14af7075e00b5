/*
 * Converts density-independent pixels to whole pixels, rounded, using the system display's
 * density.
 */
package com.alsadex.utils;

import android.content.res.Resources;

public final class DimensionUtils {

	private DimensionUtils() {
	}

	public static int dpToPx(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
