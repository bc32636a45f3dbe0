/*
 * Lets the user lay a shape mask over the shared photo in Utils.tempbitmap and write the combined
 * picture back into it. The photo sits in ivImage under a touch-driven matrix, and a white overlay
 * cut by the chosen mask sits in ivMask, whose opacity follows the seek bar. A horizontal strip
 * first lists category thumbnails from the ShapeMaskThumb assets. Tapping one replaces them with
 * that category's masks, decoded on a worker thread, and Back restores the categories. Tapping a
 * mask builds the overlay, Inverse flips which part stays white, and Apply snapshots rl_content
 * into Utils.tempbitmap and finishes with RESULT_OK.
 */
package com.example.shapemask;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.escrow.BitmapUtils.BitmapCompression;
import com.escrow.BitmapUtils.Utils;
import com.example.fotoeditor.R;
import com.multitouch.TouchListener;

import java.io.IOException;
import java.util.ArrayList;

public class ShapeMaskActivity extends Activity implements OnSeekBarChangeListener {

	ImageView ivImage, ivMask;
	String folderName;
	/**
	 * bmWidth and bmHeight are used only to center the photo; screenWidth and screenHeight also
	 * bound the size at which a tapped mask is decoded.
	 */
	int screenWidth, screenHeight, margin, bmWidth, bmHeight;
	/**
	 * Thumbnail side in pixels, set by addThumbsToHs and read by addMasksToHs, which only starts
	 * after a thumbnail tap, so it is already set by then.
	 */
	int hMinus;
	HorizontalScrollView horizontalScrollView;
	LinearLayout thumbLayout;
	/**
	 * The last mask decoded, kept unaltered so Inverse can rebuild the overlay in either mode;
	 * while it is null, Inverse does nothing.
	 */
	Bitmap mask;
	/**
	 * Set to false by maskImage and to true by maskInvertImage, so it tracks which of the two
	 * ivMask last received.
	 */
	boolean isInverse;
	String[] names;
	RelativeLayout rl_content;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_shape_mask);

		ivMask = (ImageView) findViewById(R.id.iv_mask);
		SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar1);
		seekBar.incrementProgressBy(5);
		seekBar.setOnSeekBarChangeListener(this);
		// The listener is attached before the progress is set, so this call fires
		// onProgressChanged and the overlay starts at alpha 200.
		seekBar.setProgress(200);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		ivImage = (ImageView) findViewById(R.id.ivImage);

		ivImage.setImageBitmap(Utils.tempbitmap);
		bmWidth = Utils.tempbitmap.getWidth();
		bmHeight = Utils.tempbitmap.getHeight();
		Matrix matrix = new Matrix();

		// Center the image, leaving room for the bottom bar
		matrix.postTranslate((screenWidth - bmWidth) / 2, (screenHeight - 80000 / screenHeight - bmHeight) / 2);

		// For a 1080x1920 screen and an 800x600 photo, the translation gives x=(1080-800)/2=140
		// and y=(1920-41-600)/2=639, since 80000/1920 is 41 in integer math.
		ivImage.setImageMatrix(matrix);

		TouchListener tl = new TouchListener();
		// The listener starts from the same centered matrix that the view was given.
		tl.setMatrix(matrix);
		ivImage.setOnTouchListener(tl);

		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
		thumbLayout = (LinearLayout) findViewById(R.id.llh);
		folderName = "ShapeMaskThumb";
		names = getNames(folderName);
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);

		new addThumbsToHs().execute();

		Button btnApply = (Button) findViewById(R.id.btn_apply);
		final Button btnInverse = (Button) findViewById(R.id.btn_inverse);

		btnApply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_content.setDrawingCacheEnabled(true);
				// The snapshot is taken while the cache is enabled and holds the photo with the
				// overlay as it is currently drawn.
				Utils.tempbitmap = Bitmap.createBitmap(rl_content.getDrawingCache());
				rl_content.setDrawingCacheEnabled(false);

				// No data Intent is set; the caller reads the result from Utils.tempbitmap.
				setResult(RESULT_OK);
				finish();
			}
		});

		btnInverse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each press composites the raw mask into the opposite mode of what is currently
				// shown.
				if (mask != null) {
					if (!isInverse) {
						ivMask.setImageBitmap(maskInvertImage(mask));
					} else {
						ivMask.setImageBitmap(maskImage(mask));
					}
				}
			}
		});
	}

	

	/**
	 * Returns the asset entries under folder, or null after logging an IOException.
	 */
	private String[] getNames(String folder) {
		String names[] = null;
		try {
			names = getAssets().list(folder);
		} catch (IOException e1) {

			e1.printStackTrace();
		}
		return names;
	}

	/**
	 * True while the category strip is shown, so Back leaves the activity; onThumbClick sets it
	 * false so that the next Back restores the categories instead.
	 */
	boolean doBack = true;
	/**
	 * Assigned on every thumbnail tap, and doBack is false only after such a tap, so it is set
	 * whenever Back cancels it.
	 */
	addMasksToHs masksTask;

	@Override
	public void onBackPressed() {
		if (doBack)
			super.onBackPressed();
		else {
			doBack = true;
			// Masks still loading for the category being left add no more views.
			masksTask.cancel(false);
			thumbLayout.removeAllViews();
			folderName = "ShapeMaskThumb";
			names = getNames(folderName);
			new addThumbsToHs().execute();
		}

	}

	/**
	 * Decodes each mask of the current category off the UI thread, rounds it with
	 * getCircularBitmap and posts one thumbnail view per mask to the strip.
	 */
	private class addMasksToHs extends AsyncTask<Void, Void, Void> {

		int tag;
		Bitmap bmp;
		ArrayList<Bitmap> bmpList = new ArrayList<>();
		// The category is read when the task is made, so a Back that resets folderName and names
		// meanwhile does not change the paths decoded here.
		String folder = folderName;
		String[] masks = names;

		@Override
		protected Void doInBackground(Void... params) {
			if (Looper.myLooper() == null)
				Looper.prepare();
			for (String m : masks) {
				try {
					bmp = BitmapCompression.decodeSampledBitmapFromAssets(getApplicationContext(),
							"ShapeMask" + "/" + folder + "/" + m, hMinus, hMinus);
					bmp = BitmapCompression.getCircularBitmap(bmp);
					bmpList.add(bmp);
				} catch (IOException e) {

					e.printStackTrace();
					bmpList.add(null);
				}
				// Each posted Runnable uses the shared counter tag as its list index, so runnables
				// must run in post order; a failed decode adds an empty entry, so the indexes keep
				// matching names.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// After Back cancels the task, pending runnables add nothing to the
						// category strip that now fills thumbLayout.
						if (isCancelled())
							return;
						LinearLayout l1 = new LinearLayout(getApplicationContext());
						LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(hMinus, hMinus);
						lp1.setMargins(5, 5, 5, 5);
						l1.setLayoutParams(lp1);
						l1.setGravity(Gravity.CENTER);
						l1.setPadding(1, 1, 1, 1);

						ImageView img = new ImageView(getApplicationContext());
						img.setLayoutParams(new LayoutParams(hMinus, hMinus));
						img.setScaleType(ScaleType.CENTER_INSIDE);

						img.setImageBitmap(bmpList.get(tag));

						// This index into names is what onMaskClick uses to decode the full-size
						// mask.
						img.setTag(tag);
						tag++;
						img.setOnClickListener(onMaskClick);

						l1.addView(img);
						thumbLayout.addView(l1);
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			bmpList.clear();
			super.onPostExecute(result);
		}
	};

	/**
	 * Measures hMinus on the worker thread, then posts one runnable per category name, which
	 * decodes and adds its thumbnail on the UI thread.
	 */
	class addThumbsToHs extends AsyncTask<Void, Void, Void> {

		int tag;
		Bitmap bmp = null;

		@Override
		protected Void doInBackground(Void... pars) {
			if (Looper.myLooper() == null)
				Looper.prepare();

			BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
			// With inJustDecodeBounds set, only the bounds are filled in, so the border is
			// measured without allocating its pixels.
			bmpFactoryOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), R.drawable.hs_image_border, bmpFactoryOptions);
			hMinus = bmpFactoryOptions.outWidth;
			// For example, a 100-pixel-wide border gives 100 when the height is 1000 or more and
			// 85 below that.
			if (Utils.height < 1000)
				hMinus = hMinus - 15;
			for (final String name : names) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							// The shared bmp field is overwritten here and used within the same
							// run, on the UI thread.
							bmp = BitmapCompression.decodeSampledBitmapFromAssets(getApplicationContext(), folderName
									+ "/" + name, hMinus, hMinus);
						} catch (IOException e) {
							e.printStackTrace();
						}
						LinearLayout l1 = new LinearLayout(getApplicationContext());
						LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(hMinus, hMinus);
						lp1.setMargins(5, 5, 5, 5);
						l1.setLayoutParams(lp1);
						l1.setGravity(Gravity.CENTER);
						l1.setPadding(1, 1, 1, 1);

						ImageView img = new ImageView(getApplicationContext());
						img.setLayoutParams(new LayoutParams(hMinus, hMinus));
						img.setScaleType(ScaleType.CENTER_INSIDE);

						img.setImageBitmap(BitmapCompression.getCircularBitmap(bmp));

						// The tag is the thumbnail's position among the ShapeMaskThumb entries,
						// and onThumbClick uses it as an index into the ShapeMask folder list, so
						// both listings must be in the same order.
						img.setTag(tag);
						tag++;
						img.setOnClickListener(onThumbClick);

						l1.addView(img);
						thumbLayout.addView(l1);
					}
				});

			}
			return null;
		}
	}

	OnClickListener onThumbClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			thumbLayout.removeAllViews();
			int tag = Integer.parseInt(v.getTag() + "");
			try {
				folderName = getAssets().list("ShapeMask")[tag];
				names = getNames("ShapeMask/" + folderName);
			} catch (IOException e) {
				e.printStackTrace();
			}
			doBack = false;

			masksTask = new addMasksToHs();
			masksTask.execute();
		}
	};

	OnClickListener onMaskClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int tag = Integer.parseInt(v.getTag() + "");

			try {
				// The mask is decoded against the screen size, less 100 pixels of height, rather
				// than the thumbnail size, so it spans the view.
				mask = BitmapCompression.decodeSampledBitmapFromAssets(getApplicationContext(),
						"ShapeMask" + "/" + folderName + "/" + names[tag], screenWidth, screenHeight - 100);
				// A new mask always starts in normal mode because maskImage resets isInverse.
				ivMask.setImageBitmap(maskImage(mask));
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
	};

	/**
	 * Fills a white layer at the mask's size, then draws the mask with DST_OUT, which keeps the
	 * white only where the mask is transparent. A mask pixel of alpha 255 leaves a hole that shows
	 * the photo, and one of alpha 0 stays opaque white.
	 */
	private Bitmap maskImage(Bitmap bMap) {
		Bitmap bMap2 = Bitmap.createBitmap(bMap.getWidth(), bMap.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bMap2);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		PorterDuffXfermode xfer = new PorterDuffXfermode(Mode.DST_OUT);
		paint.setXfermode(xfer);
		canvas.drawBitmap(bMap, 0, 0, paint);

		isInverse = false;

		return bMap2;
	}

	/**
	 * Uses the same white layer, but DST_IN keeps the white in proportion to the mask's alpha, so
	 * the shape stays white and the area around it shows the photo.
	 */
	private Bitmap maskInvertImage(Bitmap bMap) {
		Bitmap bMap2 = Bitmap.createBitmap(bMap.getWidth(), bMap.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bMap2);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		PorterDuffXfermode xfer = new PorterDuffXfermode(Mode.DST_IN);
		paint.setXfermode(xfer);
		canvas.drawBitmap(bMap, 0, 0, paint);

		isInverse = true;

		return bMap2;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// ImageView.setAlpha(int) takes 0 to 255, so the starting progress of 200 leaves the
		// overlay about 78 percent opaque.
		ivMask.setAlpha(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}
