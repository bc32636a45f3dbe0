/*
 * Lets the user lay a paper texture over the photo passed in through Utils.tempbitmap and brush
 * where it shows, then returns the composed picture through the same field. onCreate shows the
 * photo and starts a background task that fills a strip with circular thumbnails of bundled asset
 * papers and papers saved under the app's files directory. It also starts PrefetchData, and
 * onlistLoaded appends remote papers not yet in the strip. Tapping a thumbnail merges that paper
 * with the photo and hands both bitmaps to the drawing view; remote papers are first downloaded
 * and saved locally. The HsItem list is shared state, and each thumbnail's tag is its index into
 * it.
 */
package com.example.fotoeditor;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.escrow.BitmapUtils.BitmapCompression;
import com.escrow.BitmapUtils.Utils;
import com.escrow.editorpack.PhotoThumb;
import com.example.interfaceClass.onDataLoad;
import com.example.mainapplication.PrefetchData;
import com.example.utils.BitmapUtils;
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
import java.util.ArrayList;

public class PaperFilterActivity extends Activity implements OnClickListener, OnSeekBarChangeListener, onDataLoad {

	private FrameLayout fl_main;
	ImageView iv;
	private LinearLayout llPaperResult;
	private Bitmap bitmap;
	TestInverseDrawingView dv;
	/**
	 * Last size slider progress, put back on the slider each time the size dialog opens.
	 */
	int brushSize = 20;
	/**
	 * Stored as 21 minus the slider progress, so slider 0 gives 21 and slider 20 gives 1.
	 */
	int hardnessSize = 20;
	Bitmap merged;
	/**
	 * Thumbnail edge in pixels, taken from the border drawable's width and made 15 smaller when
	 * Utils.height is under 1000.
	 */
	int hMinus;
	/**
	 * Folder that downloaded papers are written to; a downloaded entry's path is rewritten to
	 * point here.
	 */
	String fileDirFramePath;
	DisplayImageOptions optsFull, optsThumb;
	PhotoThumb photoThumb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paper_filter);

		initImageLoader();
		fileDirFramePath = getFilesDir().getAbsolutePath() + "/Papers";
		findViewById(R.id.close_btn).setOnClickListener(this);
		Button brush = (Button) findViewById(R.id.brush_btn);
		brush.setOnClickListener(this);
		findViewById(R.id.undo_btn).setOnClickListener(this);
		findViewById(R.id.redo_btn).setOnClickListener(this);
		findViewById(R.id.apply_btn).setOnClickListener(this);
		iv = (ImageView) findViewById(R.id.ivpaper);

		llPaperResult = (LinearLayout) findViewById(R.id.llpaperthumbs);
		llPaperResult.removeAllViews();

		// The photo arrives through the static Utils.tempbitmap, set before this screen starts.
		bitmap = Utils.tempbitmap;
		iv.setImageBitmap(bitmap);

		photoThumb = new PhotoThumb(PaperFilterActivity.this, ThumbnailUtils.extractThumbnail(bitmap, 100, 100));
		// Thumbnails are decoded off the UI thread, and each one is attached through
		// runOnUiThread.
		new addPaperThumbToHs().execute();

		dv = new TestInverseDrawingView(this);
		dv.setScaleType(ScaleType.CENTER_CROP);
		fl_main = (FrameLayout) findViewById(R.id.fl_main);
		fl_main.addView(dv);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		dv.setLayoutParams(lp);
		// The drawing view draws strokes at 1:1 from its origin, so a photo larger than the picture
		// area is scaled down, keeping its shape, to fit it once the area is laid out.
		fl_main.post(new Runnable() {

			@Override
			public void run() {
				// Example: a 1080x1500 area and a 2160x1500 photo give min(0.5, 1.0) = 0.5, so
				// 1080x750. The outer cap of 1 means a smaller photo is never enlarged. Later
				// merges scale each paper to this fitted size.
				float scale = Math.min(1f, Math.min((float) fl_main.getWidth() / bitmap.getWidth(), (float) fl_main.getHeight() / bitmap.getHeight()));
				bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
				iv.setImageBitmap(bitmap);
			}
		});
		SeekBar sb = (SeekBar) findViewById(R.id.seekBar1);
		sb.setOnSeekBarChangeListener(this);
		// Moving the bar fires onProgressChanged, which pushes the starting alpha into the drawing
		// view; the value is clamped to the bar's max.
		sb.setProgress(255);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.close_btn) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (id == R.id.apply_btn) {
			// The caller reads the composed picture from Utils.tempbitmap, so it is replaced
			// before finish.
			setResult(RESULT_OK);
			// Captures whatever fl_main shows, which includes the drawing view stacked over the
			// photo.
			Utils.tempbitmap = getFrameBitmap();
			finish();
		} else if (id == R.id.undo_btn) {
			dv.onClickUndo();
		} else if (id == R.id.redo_btn) {
			dv.onClickRedo();
		} else if (id == R.id.brush_btn) {
			showPopup(v);
		}

	}

	/**
	 * Builds a drop-down under the brush button. Its first row opens the size and hardness dialog,
	 * and its second toggles the drawing view's inverse paint mode.
	 */
	private void showPopup(View v) {
		PopupWindow pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.popup_line_popup, null);
		pop.setContentView(view);
		pop.setWidth(LayoutParams.WRAP_CONTENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		// A background drawable is set so a focusable popup can be dismissed by touching outside
		// it.
		pop.setBackgroundDrawable(new BitmapDrawable());

		LinearLayout ll1 = (LinearLayout) view.findViewById(R.id.ll1);
		LinearLayout ll2 = (LinearLayout) view.findViewById(R.id.ll2);

		ll1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDialog();

			}
		});

		ll2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dv.inversePaint();

			}
		});

		int[] popS = new int[2];
		v.getLocationOnScreen(popS);
		pop.showAsDropDown(v, -35, 5);

	}

	private Bitmap getFrameBitmap() {
		fl_main.setDrawingCacheEnabled(true);
		// The cache is enabled only for this copy; createBitmap copies it before the cache is
		// released on the next line.
		Bitmap bm = Bitmap.createBitmap(fl_main.getDrawingCache());
		fl_main.setDrawingCacheEnabled(false);
		return bm;
	}

	/**
	 * Size Dialog
	 */
	public void openDialog() {
		final Dialog d = new Dialog(PaperFilterActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		final View v = getLayoutInflater().inflate(R.layout.size_dialog, null);
		d.setContentView(v);
		final SeekBar size = (SeekBar) v.findViewById(R.id.size_seekBar);
		final SeekBar hardness = (SeekBar) v.findViewById(R.id.hardness_seekBar);
		// The hardness slider is shown reversed: a stored hardness of 20 puts the slider at 1.
		hardness.setProgress(21 - hardnessSize);

		size.setOnSeekBarChangeListener(sizeListener);
		hardness.setOnSeekBarChangeListener(hardnessListener);
		// Setting progress fires sizeListener, which sends the remembered size to the drawing view
		// again.
		size.setProgress(brushSize);
		hardness.setMax(20);

		Button ok = (Button) v.findViewById(R.id.buttonOk);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();

			}
		});
		d.show();
	}

	SeekBar.OnSeekBarChangeListener sizeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar arg0) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0) {

		}

		@Override
		public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
			// The slider progress is used directly as the brush size and kept for the next time
			// the dialog opens.
			brushSize = progress;
			dv.setBrushSize(progress);

		}
	};
	SeekBar.OnSeekBarChangeListener hardnessListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar arg0) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0) {

		}

		@Override
		public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
			// Example: slider progress 5 gives a hardness of 16.
			hardnessSize = 21 - progress;
			dv.setHardnessSize(hardnessSize);

		}
	};

	@Override
	public void onProgressChanged(SeekBar seekBarAlpha, int progress, boolean arg2) {
		// The main slider's value goes three places: the view's paintAlpha field, the view's own
		// alpha, and updatePaintAlpha.
		dv.paintAlpha = progress;
		dv.setAlpha(progress);
		dv.updatePaintAlpha();

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Entries appear in this order: asset papers, then locally saved papers, then remote ones.
	 * Entry 0 is shown as the plain photo, not as a paper.
	 */
	ArrayList<HsItem> list = new ArrayList<HsItem>();

	/**
	 * Gathers paper entries and builds one circular thumbnail per entry, adding each to the strip
	 * as soon as it is made.
	 */
	private class addPaperThumbToHs extends AsyncTask<Void, Void, Bitmap> {
		Bitmap thumb = null;
		ArrayList<Bitmap> listBmp = new ArrayList<Bitmap>();
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// inJustDecodeBounds reads only the border drawable's size, without decoding its
			// pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), R.drawable.hs_image_border, opts);
			// Clearing first keeps a rerun from duplicating entries.
			list.clear();
			String[] files = null;
			try {
				files = getAssets().list("papers");
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Asset papers are stored by bare name; the "papers/" prefix is added when they are
			// opened.
			for (String path : files) {
				list.add(new HsItem(path, true));
			}
			// begin load from internal storage

			String mnPath = getFilesDir() + "/Papers";
			File dMainPath = new File(mnPath);
			if (!dMainPath.exists()) {
				dMainPath.mkdirs();
			}

			File[] file = dMainPath.listFiles();
			for (File path : file) {
				// Local papers are stored by absolute path, which is also the form the local
				// fallback decoders receive.
				list.add(new HsItem(path.getAbsolutePath(), true));
			}
			// The prefetch is given this activity, which implements onDataLoad, so remote names
			// come back through onlistLoaded.
			new PrefetchData(PaperFilterActivity.this, "Papers", "Papers").execute();
			hMinus = opts.outWidth;
			if (Utils.height < 1000) {
				hMinus = hMinus - 15;
			}
			for (int j = 0; j < list.size(); j++) {
				final int pos = j;
				if (j == 0) {
					// Position 0 uses the photo itself, so tapping it later hides the drawing view
					// and leaves the bare photo.
					thumb = BitmapCompression.getCircularBitmap(ThumbnailUtils.extractThumbnail(bitmap, hMinus, hMinus));
					listBmp.add(thumb);
				} else {
					// The asset path is tried first; an IOException means the entry is a local
					// file, so the catch loads it by its stored path.
					try {
						thumb = photoThumb.getPaperSketchThumb("papers/" + list.get(j).path);
						thumb = BitmapCompression.getCircularBitmap(thumb);
					} catch (IOException e) {
						thumb = photoThumb.getPaperSketchThumbFromLocal(list.get(j).path);
						thumb = BitmapCompression.getCircularBitmap(thumb);
					}
					listBmp.add(thumb);
				}
				// View creation must run on the UI thread; pos is a final copy so each runnable
				// reads its own slot of listBmp.
				PaperFilterActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						LinearLayout layout = new LinearLayout(getApplicationContext());
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(hMinus, hMinus);
						lp.setMargins(5, 5, 5, 5);
						layout.setLayoutParams(lp);
						layout.setGravity(Gravity.CENTER);

						ImageView imageView = new ImageView(getApplicationContext());
						ViewGroup.LayoutParams imdWh = new ViewGroup.LayoutParams(hMinus, hMinus);
						imageView.setLayoutParams(imdWh);
						imageView.setScaleType(ScaleType.FIT_XY);
						imageView.setImageBitmap(listBmp.get(pos));
						imageView.setTag(pos);
						layout.addView(imageView);

						imageView.setOnClickListener(onPaperclickListener);
						llPaperResult.addView(layout);
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

		}

	}

	OnClickListener onPaperclickListener = new OnClickListener() {

		@Override
		public void onClick(final View v) {
			// The tag holds the entry's index in list.
			final int id = Integer.parseInt(v.getTag() + "");
			final HsItem item = list.get(id);
			File f = new File(item.path);
			final String fileName = f.getName();
			// An unavailable entry is a remote paper that has not been saved locally yet.
			if (item.isAvailable == false) {
				// optsFull loads the paper without scaling, so the copy saved below keeps its full
				// resolution.
				ImageLoader.getInstance().displayImage(item.path, (ImageView) v, optsFull, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					}

					@Override
					public void onLoadingComplete(String arg0, View view, Bitmap arg2) {
						((ImageView) view).setImageBitmap(BitmapCompression.getCircularBitmap(arg2));

						try {
							// The download is saved as PNG under its own file name, so later taps
							// take the local branch and the next launch lists it from storage.
							FileOutputStream out = new FileOutputStream(getFilesDir() + "/Papers/" + fileName);
							arg2.compress(Bitmap.CompressFormat.PNG, 100, out);
							out.close();
							int id = Integer.parseInt(view.getTag() + "");
							// The entry now points at the saved file and is marked available.
							list.get(id).path = fileDirFramePath + "/" + fileName;
							list.get(id).isAvailable = true;
							BitmapUtils bu = new BitmapUtils();
							// The saved paper is decoded back, scaled to exactly the photo's size,
							// and merged with the photo.
							merged = bu.mergeBitmapEffect(bitmap,
									Bitmap.createScaledBitmap(
											BitmapCompression.decodeSampledBitmapFromLocal(PaperFilterActivity.this, getFilesDir() + "/Papers/" + fileName, bitmap.getWidth(),
													bitmap.getHeight()), bitmap.getWidth(), bitmap.getHeight(), false));

							dv.setVisibility(View.VISIBLE);
							// In inverse mode the plain photo is the base; otherwise the merged
							// picture is. setBitmaps hands over both so strokes can reveal the
							// other one.
							if (dv.isInverse) {
								dv.setImageBitmap(bitmap);
							} else {
								dv.setImageBitmap(merged);
							}
							dv.setBitmaps(bitmap, merged);

						} catch (IOException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
			} else {
				BitmapUtils bu = new BitmapUtils();
				// Entry 0 is the plain photo, so the drawing view is hidden and only the photo
				// shows.
				if (id == 0) {
					dv.setVisibility(View.INVISIBLE);
				} else {
					dv.setVisibility(View.VISIBLE);
				}
				// Same asset-first, local-fallback order as the thumbnails.
				try {
					merged = bu.mergeBitmapEffect(bitmap,
							Bitmap.createScaledBitmap(BitmapCompression.decodeSampledBitmapFromAssets(PaperFilterActivity.this, "papers/" + item.path, bitmap.getWidth(), bitmap.getHeight()),
									bitmap.getWidth(), bitmap.getHeight(), false));

				} catch (IOException e) {
					merged = bu.mergeBitmapEffect(bitmap,
							Bitmap.createScaledBitmap(BitmapCompression.decodeSampledBitmapFromLocal(PaperFilterActivity.this, item.path, bitmap.getWidth(), bitmap.getHeight()), bitmap.getWidth(), bitmap.getHeight(),
									false));
				}

				if (dv.isInverse) {
					dv.setImageBitmap(bitmap);
				} else {
					dv.setImageBitmap(merged);
				}
				dv.setBitmaps(bitmap, merged);
			}
		}

	};

	/**
	 * Rounds each remote thumbnail once the image loader delivers it.
	 */
	ImageLoadingListener thumbListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String arg0, View arg1) {
		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
		}

		@Override
		public void onLoadingComplete(String arg0, View view, Bitmap arg2) {
			((ImageView) view).setImageBitmap(BitmapCompression.getCircularBitmap(arg2));

		}

		@Override
		public void onLoadingCancelled(String arg0, View arg1) {
		}
	};

	@Override
	public void onlistLoaded(String[] pathArray) {
		// New tags start at the current list size so they match the indices of the entries
		// appended below.
		int pos = list.size();

		boolean addItem = false;
		// A remote name is skipped when an existing entry has the same file name, so a paper
		// already saved locally is not listed twice.
		for (String st : pathArray) {
			for (HsItem localItem : list) {
				File f1 = new File(localItem.path);
				if (f1.getName().equals(st)) {
					addItem = false;
					break;
				} else {
					addItem = true;
				}
			}
			if (addItem == true) {
				// The bare name becomes the full address on the paper server, and isAvailable
				// false marks it for download on tap.
				st = "http://www.paperstore.example/PhotoEditor/Papers/" + st;
				list.add(new HsItem(st, false));
				LinearLayout layout = new LinearLayout(getApplicationContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(hMinus, hMinus);
				lp.setMargins(5, 5, 5, 5);
				layout.setLayoutParams(lp);
				layout.setGravity(Gravity.CENTER);

				ImageView imageView = new ImageView(getApplicationContext());
				ViewGroup.LayoutParams imdWh = new ViewGroup.LayoutParams(hMinus, hMinus);
				imageView.setLayoutParams(imdWh);
				imageView.setScaleType(ScaleType.CENTER_CROP);

				// Thumbnails load asynchronously with optsThumb, and thumbListener rounds them
				// when they arrive.
				ImageLoader.getInstance().displayImage(st, imageView, optsThumb, thumbListener);

				imageView.setTag(pos);
				layout.addView(imageView);

				imageView.setOnClickListener(onPaperclickListener);
				llPaperResult.addView(layout);
				pos++;
			}
		}
	}

	@Override
	public void isInternetAvailable(boolean bool) {

	}

	/**
	 * Must run before any displayImage call, which is why onCreate calls it first.
	 */
	private void initImageLoader() {
		// Both option sets cache to disk and decode as RGB_565, two bytes per pixel with no alpha.
		// optsFull keeps full size for saving, and optsThumb scales exactly for the strip.
		optsFull = new DisplayImageOptions.Builder().cacheOnDisk(true).imageScaleType(ImageScaleType.NONE).showImageOnLoading(R.drawable.loading).bitmapConfig(Bitmap.Config.RGB_565).build();
		optsThumb = new DisplayImageOptions.Builder().cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).showImageOnLoading(R.drawable.loading).bitmapConfig(Bitmap.Config.RGB_565).build();
		// The weak memory cache lets the garbage collector reclaim loaded bitmaps.
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(optsThumb).memoryCache(new WeakMemoryCache());
		 
		ImageLoaderConfiguration config = builder.build();
		ImageLoader.getInstance().init(config);
	}
}
