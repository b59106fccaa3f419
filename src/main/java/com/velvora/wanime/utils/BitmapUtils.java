package com.velvora.wanime.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class BitmapUtils {
	/**
	 * A grey, faded copy of the icon: the look of an anime that is not a favourite.
	 */
	public static Bitmap createInactiveBitmap(Bitmap source) {
		Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix grey = new ColorMatrix();
		grey.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(grey));
		paint.setAlpha(90);
		new Canvas(result).drawBitmap(source, 0, 0, paint);
		return result;
	}

	/**
	 * Scales a loaded image down to the screen's width, keeping its proportions; a narrower one is
	 * returned as it is.
	 */
	public static Bitmap processBitmap(Context context, Bitmap source) {
		int maxWidth = context.getResources().getDisplayMetrics().widthPixels;
		if (source == null || source.getWidth() <= maxWidth) {
			return source;
		}
		int height = Math.max(1, source.getHeight() * maxWidth / source.getWidth());
		return Bitmap.createScaledBitmap(source, maxWidth, height, true);
	}
}
