package com.alsadex.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.alsadex.utils.ColorUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.RequestHandler;

/**
 * The app's one Picasso. Besides Picasso's own sources it loads {@code colors:<colour>} URIs as a
 * bitmap filled with that colour.
 */
public final class ImageLoader {

	private static Picasso picasso;
	private static Context appContext;

	private ImageLoader() {
	}

	/** Built once per application context (there is one in the app; tests get a new one each). */
	public static synchronized Picasso with(Context context) {
		Context app = context.getApplicationContext();
		if (picasso == null || appContext != app) {
			appContext = app;
			picasso = new Picasso.Builder(app).addRequestHandler(new ColorRequestHandler()).build();
		}
		return picasso;
	}

	public static RequestCreator with(Context context, String url) {
		return with(context).load(url);
	}

	/**
	 * {@code colors:<colour>} ("#RRGGBB", "#AARRGGBB", or a negative colour int in decimal): a bitmap
	 * of the requested size (1x1 without one) in that colour.
	 */
	static class ColorRequestHandler extends RequestHandler {

		@Override
		public boolean canHandleRequest(Request data) {
			return data.uri != null && "colors".equals(data.uri.getScheme());
		}

		@Override
		public Result load(Request request, int networkPolicy) {
			int width = request.hasSize() ? Math.max(1, request.targetWidth) : 1;
			int height = request.hasSize() ? Math.max(1, request.targetHeight) : 1;
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// Categories give their colour as a colour int in decimal (String.valueOf(Integer)):
			// an opaque one is negative, which no hex colour is.
			String colour = request.uri.getLastPathSegment();
			bitmap.eraseColor(colour != null && colour.matches("-\\d+") ? Integer.parseInt(colour)
					: ColorUtils.parseColor(colour, Color.TRANSPARENT));
			return new Result(bitmap, Picasso.LoadedFrom.MEMORY);
		}
	}
}
