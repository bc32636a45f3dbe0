/*
 * Shows a grid of stickers for one folder and returns the chosen one. The grid lists asset images
 * under stickers/<folder> and copies saved earlier in the app's files directory, both marked
 * available. Entries passed to onlistLoaded are added as remote entries. Picking an available
 * entry decodes it into the static bmp; picking a remote one downloads it, saves a PNG copy and
 * then sets bmp. Both cases finish with RESULT_OK for the caller to read bmp. When started with
 * fromPIP it instead returns only the clicked position.
 */
package com.elrivik;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.fotoeditor.HsItem;
import com.example.fotoeditor.R;
import com.example.interfaceClass.onDataLoad;
import com.example.mainapplication.PrefetchData;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class StickerGridActivity extends Activity implements AdapterView.OnItemClickListener , onDataLoad{
	GridView gv;
	/**
	 * Screen width and height in pixels; only w sizes the grid cells.
	 */
	int w,h;
	String folderName;
	String[] names;
	
	/**
	 * Read from the fromPIP extra; switches clicks from returning a bitmap to returning a
	 * position.
	 */
	boolean fromPIP;
	
	/**
	 * Hand-off of the chosen sticker to the caller; MultiStickersActivity reads it after RESULT_OK
	 * and then sets it to null.
	 */
	public static Bitmap bmp ;

	private ImageLoader imageLoader;
	
	DisplayImageOptions optsFull;
	DisplayImageOptions optsThumb;
	
	/**
	 * Grid entries in display order: assets, then saved files, then remote ones; a grid position
	 * is an index into this list.
	 */
	ArrayList<HsItem> list = new ArrayList<HsItem>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_sticker_grid);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		w = dm.widthPixels;h= dm.heightPixels;
		
		folderName = getIntent().getStringExtra("folderName");
		fromPIP =  getIntent().getBooleanExtra("fromPIP", false);
		names = getNames("stickers/"+folderName);
		for (String path : names) {
			list.add(new HsItem("assets://"+path, true));
		}
		// Creating the folder up front means listFiles gets an existing directory to read and
		// onItemClick has a place to save downloads.
		File root = new File(getFilesDir() + "/Stickers/"+folderName);

		if(!root.exists())
			root.mkdirs();
		File localList[] = root.listFiles();
		for (File path : localList) {
			list.add(new HsItem("file://"+path.getAbsolutePath(), true));
		}
		// PrefetchData is given this activity as its onDataLoad listener, with the Stickers
		// category and the folder name.
		new PrefetchData(this, "Stickers", folderName).execute();
		// The loader is configured before getInstance is used and before the adapter asks for
		// images.
		initImageLoader();
		imageLoader = ImageLoader.getInstance();
		gv = (GridView) findViewById(R.id.gridView1);
		adapter = new ImageAdapter();
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(this);
		
		
	}
	/**
	 * Prefixes each asset file name with its folder, e.g. stickers/f and x.png give
	 * stickers/f/x.png.
	 */
	private String[] getNames(String stringExtra) {
		String[] names = null;
		try {
			names = getAssets().list(stringExtra);
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < names.length; i++) {
			names[i] = stringExtra+"/"+names[i];
		}
		return names;
	}
	
	private void initImageLoader() {
		// optsFull keeps images unscaled with a loading placeholder, optsThumb scales them exactly
		// to the view; both use ARGB_4444, half the memory of ARGB_8888 with less colour depth.
		optsFull = new DisplayImageOptions.Builder().cacheOnDisk(true).imageScaleType(ImageScaleType.NONE).showImageOnLoading(R.drawable.loading).
				bitmapConfig(Bitmap.Config.ARGB_4444).build();
		optsThumb = new DisplayImageOptions.Builder().cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_4444).build();
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(optsThumb)
                .memoryCache(new WeakMemoryCache());
        ImageLoaderConfiguration config = builder.build();
        ImageLoader.getInstance().init(config);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position,
			long id) {
		if(!fromPIP){
			HsItem item = list.get(position);
			File f = new File(item.path);
			final String fileName = f.getName();
			if(item.isAvailable) {
				try { InputStream in = getAssets().open(names[position]); bmp = BitmapFactory.decodeStream(in); in.close();}catch(Exception e) {
					bmp = BitmapFactory.decodeFile(item.path.replace("file://", ""));
				}
				setResult(RESULT_OK);
				finish();
			}else {
				// The remote image is loaded again at full size into the clicked cell's ImageView,
				// the first child of the LinearLayout built by getView.
				imageLoader.displayImage(item.path, (ImageView) ((LinearLayout)view).getChildAt(0), optsFull,new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						try {
							// The saved copy is what lists this sticker as local next time.
							FileOutputStream out = new FileOutputStream(getFilesDir()+"/Stickers/"+folderName+"/"+fileName);
							// PNG is lossless, so the quality value 100 has no effect here.
							loadedImage.compress(Bitmap.CompressFormat.PNG,100,out);
							out.close();
							// bmp is set only after the copy is written; if writing throws, the
							// activity stays open with no result.
							bmp = loadedImage;
							setResult(RESULT_OK);
							finish();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
			}
			
		}
		else {
			Intent result = new Intent();
			// The caller reads the chosen index from the position extra.
			result.putExtra("position", position);
			setResult(RESULT_OK, result);
			finish();
			// Called right after finish to replace the exit animation with dialog_close.
			overridePendingTransition(0, R.anim.dialog_close);
		}
	}
	
	private class ImageAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each cell is built fresh; its ImageView is the first child, which onItemClick relies
			// on.
			LinearLayout llOut = new LinearLayout(getApplicationContext());
			llOut.setBackgroundResource(R.drawable.sticker_bg_unpresed);
			llOut.setPadding(5, 5, 5, 5);
			ImageView iv = new ImageView(getApplicationContext());
			// Cells are square at 150/480 of the screen width, e.g. 150 px on a 480 px screen and
			// 225 px on 720 px.
			iv.setLayoutParams(new LinearLayout.LayoutParams(w*150/480, w*150/480));
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			HsItem item = list.get(position);
			// Local entries load at full size, remote ones as exactly scaled thumbnails.
			if(item.isAvailable)
				imageLoader.displayImage(item.path, iv, optsFull);
			else 
				imageLoader.displayImage(item.path, iv, optsThumb);
			llOut.addView(iv);
			return llOut;
		}
		
	}
	ImageAdapter adapter;
	// Adds remote stickers whose file names are not already in the list
	@Override
	public void onlistLoaded(String[] paths) {
		boolean addItem = false;
		for (String st : paths) {
			for (HsItem localItem : list) {
				File f1 = new File(localItem.path);
				// Matching is by file name only, so a remote name equal to any asset or saved file
				// name is skipped.
				if(f1.getName().equals(st)) {
					addItem = false;
					break;
				}
				addItem = true;
			}
			if(addItem) {
				// Remote entries get a server address under this folder and are marked not
				// available, so clicking them downloads the image.
				st = "http://www.sticker-server.example/PhotoEditor/Stickers/"+folderName+"/"+st;
				list.add(new HsItem(st, false));
			}
		}
		// Redraws the grid with the appended entries.
		adapter.notifyDataSetChanged();
		
	}
	@Override
	public void isInternetAvailable(boolean isAvailble) {

		
	}
	
}
