package com.jabistudio.androidjhlabs.filter.util;

import android.graphics.Bitmap;

/**
 * Stand-in for com.jabistudio.androidjhlabs.filter.util.AndroidUtils (not served).
 */
public class AndroidUtils {

	public static int[] bitmapToIntArray(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		return pixels;
	}
}
