/*
 * Builds one callout bubble. The user picks a frame from the left list, a bubble image from the
 * grid, a font and a text size, and types the text shown over the bubble. Picking frame n loads
 * the bundled images from asset folder bbn, then the files saved under CallOuts/calloutn, and
 * starts a PrefetchData fetch; onlistLoaded appends names not yet listed as remote entries.
 * Tapping a remote entry downloads it, saves it as PNG into that folder and swaps the entry for
 * the local file. Apply snapshots fl_Bubble into the static bm_cache for CallOutActivity and
 * finishes.
 */
package com.dortevan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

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

public class CallOutEditorActivity extends Activity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, onDataLoad {

	ListView lv_frames;
	FrameLayout fl_Bubble;

	GridView gv_bubbles;
	EditText et_name;
	TextView tv_name;
	RelativeLayout rl_bitmap;
	SeekBar sb;
	String[] frameList;
	String[] b_list, font_list;
	/**
	 * Entries for the bubble grid, in this order: bundled assets, locally saved files, then remote
	 * URLs. Indexes here are grid positions.
	 */
	ArrayList<HsItem> list = new ArrayList<HsItem>();

	/**
	 * bubbleName and folderNo move together: frame n gives asset folder bbn and storage folder
	 * calloutn.
	 */
	String bubbleName  = "bb0";
	int    folderNo;

	/**
	 * It is static so CallOutActivity can read the snapshot after this activity finishes;
	 * CallOutActivity sets it back to null after use.
	 */
	public static Bitmap bm_cache;
	CustomFrameGridAdapter gridAdapter;

	DisplayImageOptions optsFull, optsThumb;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_callout_editor);

		// The loader singleton must be initialised before getInstance is called and before the
		// adapters ask it to display images.
		initImageLoader();
		imageLoader = ImageLoader.getInstance();

		sb = (SeekBar) findViewById(R.id.seekBar1);
		// The listener is attached after this call, so no size change fires here. The start size
		// comes from setTextSize(30f) below, which matches the bar.
		sb.setProgress(30);
		sb.incrementProgressBy(1);
		sb.setOnSeekBarChangeListener(seekbarListener);

		Button apply = (Button) findViewById(R.id.apply_btn);
		apply.setOnClickListener(this);

		et_name = (EditText) findViewById(R.id.person_name); // Editbox
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setTextSize(30f);

		lv_frames = (ListView) findViewById(R.id.listView_frames);
		lv_frames.setFastScrollEnabled(true);
		lv_frames.setScrollingCacheEnabled(true);

		gv_bubbles = (GridView) findViewById(R.id.gridView_bubbles);
		gv_bubbles.setFastScrollEnabled(true);
		gv_bubbles.setScrollingCacheEnabled(true);

		fl_Bubble = (FrameLayout) findViewById(R.id.fl_bubble);

		rl_bitmap = (RelativeLayout) findViewById(R.id.rl1);

		et_name.addTextChangedListener(this);

		try {
			frameList = getAssets().list("frames");
		} catch (IOException e) {
			Log.d("main", "Exce: " + e);
		}

		CustomFrameListAdapter adapter = new CustomFrameListAdapter(getApplicationContext(), frameList, "frames", 0x88000000);
		lv_frames.setAdapter(adapter);
		lv_frames.setOnItemClickListener(this);

		try {
			b_list = getAssets().list(bubbleName);
		} catch (IOException e) {
			Log.d("main", "Exce: " + e);
		}

		// The bundled bubbles of bb0 come first, so their grid positions equal their indexes in
		// b_list.
		for (String path : b_list)
			list.add(new HsItem("assets://" + bubbleName + "/" + path, true));

		// folderNo is still 0 here, so the first frame's saved downloads are added after its
		// assets.
		File root = new File(getFilesDir() + "/CallOuts/callout" + folderNo);
		if (!root.exists())
			root.mkdirs();

		File list_files[] = root.listFiles();

		for (File path : list_files)
			list.add(new HsItem("file://" + path.getAbsolutePath(), true));

		// Starts a fetch for the first frame's remote folder, callout0.
		new PrefetchData(CallOutEditorActivity.this, "Callouts", "callout0").execute();

		gridAdapter = new CustomFrameGridAdapter(getApplicationContext(), bubbleName, 0x88ffffff);
		gv_bubbles.setAdapter(gridAdapter);

		// The first bundled bubble is shown until the user picks another.
		try {
			InputStream in = getAssets().open(bubbleName + "/" + b_list[0]);
			fl_Bubble.setBackgroundDrawable(new BitmapDrawable(in));
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		AdapterView.OnItemClickListener bubbleClick = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				final HsItem item = list.get(position);
				File f = new File(item.path);
				final String fileName = f.getName();
				// The download is kept with the frame it was tapped in, even if another frame is
				// chosen before it completes.
				final int folder = folderNo;

				// For saved files the position runs past the end of b_list, so the asset lookup
				// throws and the catch decodes the file instead. For example, with 5 assets,
				// position 6 reads b_list[6] and falls through to the catch.
				if (item.isAvailable) {
					try {
						InputStream in = getAssets().open(bubbleName + "/" + b_list[position]);
						fl_Bubble.setBackgroundDrawable(new BitmapDrawable(in));
						in.close();
					} catch (Exception e) {
						// Not a bundled asset: load the locally stored copy instead
						Bitmap bmp = BitmapFactory.decodeFile(item.path.replace("file://", ""));
						fl_Bubble.setBackgroundDrawable(new BitmapDrawable(bmp));
					}

				} else {
					// The cell built by CustomFrameGridAdapter.getView is a LinearLayout whose
					// first child is the ImageView, so the download shows in the tapped cell.
					View childview= ((LinearLayout)v).getChildAt(0);
					imageLoader.displayImage(item.path, (ImageView)childview, optsFull, new ImageLoadingListener() {
						@Override public void onLoadingStarted(String imageUri, View view) {}
						@Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
						@Override public void onLoadingCancelled(String imageUri, View view) {}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							try {
								File dir = new File(getFilesDir() + "/CallOuts/callout" + folder);
								if (!dir.exists())
									dir.mkdirs();

								// The download is saved as PNG under the tapped frame's folder so it
								// loads from disk the next time that folder is opened.
								FileOutputStream out = new FileOutputStream(getFilesDir() + "/CallOuts/callout" + folder + "/" + fileName);
								// PNG is lossless, so the quality value 100 has no effect on the
								// file.
								loadedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
								out.close();
								fl_Bubble.setBackgroundDrawable(new BitmapDrawable(loadedImage));
								// The entry is replaced only while the list still holds it; a
								// frame change has rebuilt the list.
								int index = list.indexOf(item);
								if (index >= 0)
									list.set(index, new HsItem("file://" + getFilesDir() + "/CallOuts/callout" + folder + "/" + fileName, true));
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		};

		gv_bubbles.setOnItemClickListener(bubbleClick);

		Spinner sp = (Spinner) findViewById(R.id.spinner1);

		try {
			font_list = getAssets().list("fonts");

		} catch (IOException e) {
			Log.d("main", "asset error: " + e);
			e.printStackTrace();
		}

		sp.setAdapter(new fontAdapter());
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Position pos maps to font_list[pos], the same order the spinner rows use.
				Typeface face = Typeface.createFromAsset(getAssets(), "fonts/" + font_list[pos]);
				tv_name.setTypeface(face);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The bubble and its text are captured from the drawing cache and copied, because the
		// cache is released when it is disabled.
		fl_Bubble.setDrawingCacheEnabled(true);

		bm_cache = Bitmap.createBitmap(fl_Bubble.getDrawingCache());
		fl_Bubble.setDrawingCacheEnabled(false);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each edit copies the whole text into the bubble's label.
		tv_name.setText("" + s);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	SeekBar.OnSeekBarChangeListener seekbarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Progress is used directly as the text size, in scaled pixels.
			tv_name.setTextSize(progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The grid is rebuilt for the chosen frame in the same order as in onCreate: assets, saved
		// files, then the remote fetch. For example, tapping frame 2 reads bb2 and callout2.
		list.clear();
		bubbleName = "bb" + pos;
		folderNo  = pos;
		try {
			b_list = getAssets().list(bubbleName);

		} catch (IOException e) {
			Log.d("main", "Exce: " + e);
		}

		for (String path : b_list)
			list.add(new HsItem("assets://" + bubbleName + "/" + path, true));

		File root = new File(getFilesDir() + "/CallOuts/callout" + pos);
		if (!root.exists()) {
			root.mkdirs();
		}

		File list_files[] = root.listFiles();

		for (File path : list_files)
			list.add(new HsItem("file://" + path.getAbsolutePath(), true));


		new PrefetchData(CallOutEditorActivity.this, "Callouts", "callout" + pos).execute();

		try {
			InputStream in = getAssets().open(bubbleName + "/" + b_list[0]);
			fl_Bubble.setBackgroundDrawable(new BitmapDrawable(in));
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The adapter reads list directly, so one notify refreshes the whole grid.
		gridAdapter.notifyDataSetChanged();
	}

	private void initImageLoader() {
		// Full images keep their size and show a loading placeholder, while thumbnails are scaled
		// to fit the view. Both cache on disk and use ARGB_4444, two bytes per pixel.
		optsFull = new DisplayImageOptions.Builder()
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.NONE)
		.showImageOnLoading(R.drawable.loading)
		.bitmapConfig(Bitmap.Config.ARGB_4444)
		.build();

		optsThumb = new DisplayImageOptions.Builder()
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.ARGB_4444)
		.build();

		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this)
		.defaultDisplayImageOptions(optsThumb)
		.memoryCache(new WeakMemoryCache())
		;

		ImageLoaderConfiguration config = builder.build();
		// Configures the process-wide loader singleton, with the thumbnail options as its default.
		ImageLoader.getInstance().init(config);
	}


	/**
	 * Grid over the activity's list. folderName is stored, but cells are built from each entry's
	 * own path.
	 */
	public class CustomFrameGridAdapter extends BaseAdapter {
		Context c;
		String  folderName;
		int     colorCode;

		public CustomFrameGridAdapter(Context context, String foldername, int color) {
			c = context;
			this.folderName = foldername;
			this.colorCode = color;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int pos) {
			return list.get(pos).path;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		/**
		 * A fresh 150-pixel-high cell is built on every call; convertView is not reused.
		 */
		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			Log.d("main", "GridAdapter");
			LinearLayout l = new LinearLayout(c);
			l.setGravity(Gravity.CENTER);
			ImageView iv = new ImageView(c);
			l.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 150));
			l.setPadding(10, 5, 10, 5);
			l.setBackgroundColor(colorCode);

			HsItem item = list.get(pos);

			// Available entries load at full size; remote ones load as scaled thumbnails.
			if (item.isAvailable)
				imageLoader.displayImage(item.path, iv, optsFull);
			else 
				imageLoader.displayImage(item.path, iv, optsThumb);

			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			l.addView(iv);
			return l;

		}
	}

	@Override
	public void onlistLoaded(String[] new_FileList) {
		boolean found = false;
		int old_size = list.size();

		// Append remote entries whose file name is not already in the list
		for (String st : new_FileList) {
			for (HsItem item : list) {
				File f = new File(item.path);

				if (f.getName().equals(st)) {
					found = false;
					break;
				} else
					found = true;
			}

			if (found) {
				st = "http://www.photo-assets.example/PhotoEditor/Callouts/callout"+folderNo+"/"+ st;
				list.add(new HsItem(st, false));
			}
		}

		// Notifies only when something was appended.
		if (list.size() != old_size)
			gridAdapter.notifyDataSetChanged();
	}

	@Override
	public void isInternetAvailable(boolean isAvailble) {}

	/**
	 * Lists frame thumbnails, loaded by name from the given asset folder.
	 */
	public class CustomFrameListAdapter extends BaseAdapter {
		String  list[];
		Context c;
		String  folderName;
		int     colorCode;

		public CustomFrameListAdapter(Context context, String[] file_list, String foldername, int color) {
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
			l.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 100));
			l.setPadding(10, 5, 10, 5);
			l.setBackgroundColor(colorCode);
			imageLoader.displayImage("assets://"+folderName+ "/" + list[pos], iv, optsThumb);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			l.addView(iv);
			return l;

		}
	}

	class holder {
		LinearLayout ll;
		TextView tv;
	}
	/**
	 * Spinner rows show white text on black, each row drawn in its own font from assets/fonts.
	 */
	class fontAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return font_list.length;
		}

		@Override
		public Object getItem(int pos) {
			return font_list[pos];

		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			Log.d("main", "fontAdapter");
			LinearLayout ll = new LinearLayout(getApplicationContext());
			ll.setBackgroundColor(Color.BLACK);
			ll.setGravity(Gravity.CENTER);

			TextView tv = new TextView(CallOutEditorActivity.this);
			Typeface face = Typeface.createFromAsset(getAssets(), "fonts/" + font_list[pos]);
			tv.setTypeface(face);
			tv.setText(font_list[pos]);
			tv.setTextColor(Color.WHITE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 10, 0, 10);
			tv.setLayoutParams(lp);
			tv.setGravity(Gravity.CENTER);
			ll.addView(tv);
			return ll;
		}
	}



}
