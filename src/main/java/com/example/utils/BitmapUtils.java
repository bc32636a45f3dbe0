package com.example.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class BitmapUtils {

	/**
	 * Returns a copy of photo, the same size, with the paper texture stretched over it and blended
	 * in multiply mode, so the paper's grain and tint show while the photo stays readable.
	 */
	public Bitmap mergeBitmapEffect(Bitmap photo, Bitmap paper) {
		Bitmap result = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		// The photo has to be drawn first: MULTIPLY then blends the paper with what is already
		// there.
		canvas.drawBitmap(photo, 0, 0, null);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		// A null source rectangle takes the whole paper, scaled to the photo, with bitmap
		// filtering smoothing the result.
		canvas.drawBitmap(paper, null, new Rect(0, 0, photo.getWidth(), photo.getHeight()), paint);
		return result;
	}
}
