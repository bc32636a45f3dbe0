/*
 * Callbacks for a layout host: filter selection, border value, theme, filter and photo bitmaps,
 * and photo icons.
 */
package com.example.interfaceClass;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface LayoutManager {

	void ImageFilerSelction(int selectionFilerID);
	
	void SeekBorder(int borderVariable);
	
	void SetBackgroundTheme(Drawable bitmapTheme);
	
	void SetFilterBitmap(Bitmap filterBMP);
	
	void SetBitmapPhoto(Bitmap photoBmp);
	
	Bitmap[] GetPhotoIcons();
}
