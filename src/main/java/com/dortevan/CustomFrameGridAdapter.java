/*
 * Turns an array of asset file names into grid cells. Each getView call builds a new
 * 150-pixel-high LinearLayout holding an ImageView, decoded from folderName/name in the app's
 * assets. getItem returns the name and the id is the position. If the asset can't be opened, the
 * error is logged and the cell is left without an image.
 */
package com.dortevan;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

public class CustomFrameGridAdapter extends BaseAdapter {
	String  list[];
	Context c;
	String  folderName;
	int     colorCode;

	public CustomFrameGridAdapter(Context context, String[] file_list, String foldername, int color) {
		list   = file_list;
		c = context;
		this.folderName = foldername;
		this.colorCode = color;
	}

	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object getItem(int pos) {
		return list[pos];
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		Log.d("main", "ListAdapter");
		LinearLayout l = new LinearLayout(c);
		l.setGravity(Gravity.CENTER);
		ImageView iv = new ImageView(c);
		l.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 150));
		l.setPadding(10, 5, 10, 5);
		l.setBackgroundColor(colorCode);

		
		try {
			// Decoding runs on the calling thread for each cell, at the image's full size.
			InputStream in = c.getAssets().open(folderName + "/" + list[pos]);
			iv.setImageBitmap(BitmapFactory.decodeStream(in));
			in.close();
		} catch (IOException e) {
			Log.d("main", "Exception: "+e);
		}
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		l.addView(iv);
		return l;

	}
}
