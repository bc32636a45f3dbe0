package com.escrow.BitmapUtils;

import android.graphics.Bitmap;

/**
 * State shared by the editor and its tools.
 */
public class Utils {

	/**
	 * The photo being edited: every tool reads it and, on RESULT_OK, leaves its result here.
	 */
	public static Bitmap tempbitmap;

	/**
	 * Screen height in pixels; below 1000 the tools shrink their thumbnails.
	 */
	public static int height;
}
