/*
 * Contract for filtering a bitmap and pushing modified pixel arrays into an ImageView.
 */
package com.example.interfaceClass;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface FilterPhoto {
	
	public void SetFiler(Bitmap image);
	public void setModifyView(int pixels[], int width, int height, ImageView imgView);
}
