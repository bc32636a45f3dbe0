/*
 * Runs the photo editor. onCreate decodes the photo into Utils.tempbitmap at no more than screen
 * size and adds one button per tool plus an Effects button. Tools run as child activities that
 * read and replace Utils.tempbitmap, and onActivityResult either adopts a tool's result as the new
 * base or restores the shown photo. Effects are computed from base rather than from the shown
 * photo, so a second effect replaces the first instead of stacking on it. Save compresses whatever
 * Utils.tempbitmap holds to the output path.
 */
package com.escrow.editorpack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortevan.CallOutActivity;
import com.elrivik.MultiStickersActivity;
import com.escrow.BitmapUtils.BitmapCompression;
import com.escrow.BitmapUtils.Utils;
import com.example.fotoeditor.PaperFilterActivity;
import com.example.fotoeditor.R;
import com.example.shapemask.ShapeMaskActivity;
import com.velnovo.BokehActivity;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Opens the photo at the "mpath" extra, lets the tools and effects change it through
 * Utils.tempbitmap, and Save writes it to the MediaStore.EXTRA_OUTPUT file.
 */
public class ImageEditorActivity extends Activity {

	/**
	 * TOOLS and TOOL_ACTIVITIES are parallel arrays: the button labelled TOOLS[i] starts
	 * TOOL_ACTIVITIES[i], so both need the same length and order.
	 */
	static final String[]	TOOLS	= { "Callouts", "Stickers", "Paper", "Shape mask", "Bokeh" };
	static final Class<?>[]	TOOL_ACTIVITIES	= { CallOutActivity.class, MultiStickersActivity.class,
			PaperFilterActivity.class, ShapeMaskActivity.class, BokehActivity.class };
	/**
	 * The position in this list is passed as the effect number to ApplyEffectToImg; Sepia at index
	 * 4 is the one the tests check.
	 */
	static final String[]	EFFECTS	= { "Original", "Grayscale", "Pop art", "Solarize", "Sepia", "Diffuse",
			"Expose", "Posterize", "Noise", "Vignette", "Rescale" };

	ImageView	ivImgPhoto;
	// The photo shown; a cancelled tool puts it back into Utils.tempbitmap.
	Bitmap		photo;
	// The photo as the last tool left it: effects always start from it, so they never stack.
	Bitmap		base;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_image_editor);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Set before any tool can start, because the tools read it.
		Utils.height = dm.heightPixels;
		// Sampling keeps both sides at least screen size: a 4000x3000 photo on a 1000x750 screen
		// decodes with sample size 4, giving 1000x750.
		Utils.tempbitmap = BitmapCompression.decodeSampledBitmapFromLocal(this, getIntent().getStringExtra("mpath"),
				dm.widthPixels, dm.heightPixels);
		photo = base = Utils.tempbitmap;
		ivImgPhoto = (ImageView) findViewById(R.id.ivImgPhoto);
		ivImgPhoto.setImageBitmap(photo);

		LinearLayout llh = (LinearLayout) findViewById(R.id.llh);
		for (int i = 0; i < TOOLS.length; i++) {
			// A final copy of i, so each anonymous listener captures its own tool index.
			final int tool = i;
			addButton(llh, TOOLS[i], new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The request code is the tool index, but onActivityResult treats every tool
					// the same way.
					startActivityForResult(new Intent(ImageEditorActivity.this, TOOL_ACTIVITIES[tool]), tool);
				}
			});
		}
		addButton(llh, "Effects", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ImageEditorActivity.this).setItems(EFFECTS, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A tool opened after an effect receives the effected photo, so on
						// RESULT_OK that effect becomes part of the next base.
						show(new PhotoThumb(ImageEditorActivity.this, base).ApplyEffectToImg(which));
					}
				}).show();
			}
		});

		findViewById(R.id.gp_save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String out = getIntent().getStringExtra(MediaStore.EXTRA_OUTPUT);
				try {
					FileOutputStream fos = new FileOutputStream(out);
					// A path ending in ".png" is written as PNG and anything else as JPEG; PNG
					// ignores the quality of 100.
					Utils.tempbitmap.compress(out.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
							: Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					// On a write error the editor stays open and sets no result.
					return;
				}
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	private void addButton(LinearLayout llh, String label, View.OnClickListener listener) {
		Button button = new Button(this);
		button.setText(label);
		button.setOnClickListener(listener);
		llh.addView(button);
	}

	/**
	 * Keeps photo, the shared bitmap and the ImageView showing the same bitmap.
	 */
	private void show(Bitmap bitmap) {
		photo = Utils.tempbitmap = bitmap;
		ivImgPhoto.setImageBitmap(photo);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The tool's output becomes the new starting point for effects, and any effect shown
			// before the tool ran is dropped.
			base = Utils.tempbitmap;
			show(base);
		} else
			Utils.tempbitmap = photo;
	}
}
