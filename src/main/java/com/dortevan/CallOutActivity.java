/*
 * Runs the callout screen. It shows the working picture from Utils.tempbitmap, opens
 * CallOutEditorActivity to build a new callout, and places each returned bubble as a
 * SingleFingerView over the picture. The editor hands its result back through the static
 * CallOutEditorActivity.bm_cache, which onActivityResult reads and then clears. viewsList and
 * alphaList run in parallel, index for index, and selectedPos picks the entry the opacity bar acts
 * on. Apply flattens the layout back into Utils.tempbitmap and finishes with RESULT_OK.
 */
package com.dortevan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.escrow.BitmapUtils.Utils;
import com.example.fotoeditor.R;

import java.util.ArrayList;

public class CallOutActivity extends Activity implements SeekBar.OnSeekBarChangeListener {

	RelativeLayout rl_capture;
	public static SeekBar opacity;
	FrameLayout fl_container;
	ImageView currentView;

	public static int		selectedPos;
	public static ArrayList<Integer> alphaList		= new ArrayList<Integer>();
	public static ArrayList<SingleFingerView>	viewsList	= new ArrayList<SingleFingerView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_callout);

		opacity = (SeekBar) findViewById(R.id.seekBar1);
		opacity.incrementProgressBy(1);
		opacity.setOnSeekBarChangeListener(this);
		// The lists are static: a new screen drops the callouts of the one before it.
		viewsList.clear();
		alphaList.clear();

		fl_container = (FrameLayout) findViewById(R.id.fl_container);

		rl_capture   = (RelativeLayout) findViewById(R.id.rl_content);
		ImageView iv_pic = (ImageView) findViewById(R.id.iv_pic);
		iv_pic.setImageBitmap(Utils.tempbitmap);

		findViewById(R.id.btn_open).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 7 is the one onActivityResult checks before it reads the editor's
				// bitmap.
				startActivityForResult(new Intent(CallOutActivity.this, CallOutEditorActivity.class), 7);
			}
		});

		findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Push views are hidden first so their handles are not part of the captured image.
				for (SingleFingerView sfv : viewsList)
					sfv.hidePushView();

				rl_capture.setDrawingCacheEnabled(true);
				// createBitmap copies the cache, because disabling the drawing cache on the next
				// line releases it.
				Utils.tempbitmap = Bitmap.createBitmap(rl_capture.getDrawingCache());
				rl_capture.setDrawingCacheEnabled(false);
				
				setResult(RESULT_OK);
				finish();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 7 && resultCode == RESULT_OK) {

			LayoutInflater inflater = LayoutInflater.from(this);
			// With a root given, inflate attaches the layout to fl_container and returns
			// fl_container, so the new callout is its last child.
			FrameLayout fl = (FrameLayout) inflater.inflate(R.layout.raw_image_callout, fl_container);
			final SingleFingerView sfv = (SingleFingerView) fl.getChildAt(fl.getChildCount() - 1);

			// The tag is the view's index in viewsList; with two callouts already placed, the new
			// one gets tag 2 and selectedPos becomes 2.
			sfv.setTag(viewsList.size());
			viewsList.add(sfv);
			sfv.setDrawable(new BitmapDrawable(CallOutEditorActivity.bm_cache), Utils.tempbitmap.getWidth(), Utils.tempbitmap.getHeight());
			selectedPos = viewsList.size() - 1;
			// Each new callout starts fully opaque, which keeps alphaList the same length as
			// viewsList.
			alphaList.add(255);

			// Only the newest callout keeps its push view shown.
			for (int i = 0; i < viewsList.size(); i++) {
				viewsList.get(i).hidePushView();
			}

			sfv.showPushView();
			CallOutEditorActivity.bm_cache = null;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only a drag fades: a view's selection sets the bar to that view's own alpha.
		if (currentView != null && fromUser) {
			Log.d("main", "Progress: " + progress);
			currentView.getBackground().setAlpha(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// The bar then acts on the background of the selected callout's mView, fixed when the drag
		// begins.
		if (!viewsList.isEmpty())
			currentView = viewsList.get(selectedPos).mView;

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (!alphaList.isEmpty()) {
			// The final value is stored at the same index as the selected callout in viewsList.
			alphaList.set(selectedPos, seekBar.getProgress());
		}
	}
}
