package com.alsadex.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;

import com.alsadex.Application;
import com.alsadex.data.dao.AppConfigHelper;

import java.io.File;

public final class FontUtils {

	private FontUtils() {
	}

	/** The font file named by the current event's config ("font"), or null when none is there. */
	public static Typeface getTypeface(Context context) {
		String font = AppConfigHelper.getInstance(Application.getInstance().getEventId()).getFont();
		if (TextUtils.isEmpty(font) || !"file".equals(Uri.parse(font).getScheme()))
			return null;
		File file = new File(Uri.parse(font).getPath());
		return file.isFile() ? Typeface.createFromFile(file) : null;
	}
}
