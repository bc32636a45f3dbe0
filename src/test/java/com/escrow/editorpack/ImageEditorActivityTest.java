/*
 * Drives ImageEditorActivity under Robolectric with a generated two-colour PNG, passed in through
 * the same extras the grid's Edit uses, and checks loading, tool round trips, effects, saving and
 * Back. Utils.tempbitmap is both what a tool hands back and what the editor shows, so tests plant
 * a bitmap there before faking a tool's result and compare it by identity with the main
 * ImageView's bitmap. Buttons in the llh strip are found by their label text, and effects are
 * picked by item index in the latest alert dialog.
 */
package com.escrow.editorpack;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.escrow.BitmapUtils.Utils;
import com.example.fotoeditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ImageEditorActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File file;
	ImageEditorActivity editor;

	// An 800x1000 photo, two mid-tone halves, opened as the grid's Edit opens it.
	@Before
	public void open() throws Exception {
		// The erase colour fills the left half; setPixels writes a 400-wide block at x 400, so x
		// 400..799 carries the second colour.
		Bitmap b = Bitmap.createBitmap(800, 1000, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF806040);
		b.setPixels(fill(400 * 1000, 0xFF4080C0), 0, 400, 400, 0, 400, 1000);
		file = tmp.newFile("photo.png");
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// mpath and EXTRA_OUTPUT both name the PNG, so a save writes over the very file that
		// saveRewritesFile decodes.
		Intent intent = new Intent().putExtra("urltype", "gallerypath").putExtra("mpath", file.getPath())
				.putExtra(MediaStore.EXTRA_OUTPUT, file.getPath());
		editor = Robolectric.buildActivity(ImageEditorActivity.class, intent).setup().get();
	}

	static int[] fill(int n, int color) {
		int[] a = new int[n];
		Arrays.fill(a, color);
		return a;
	}

	/**
	 * Row-major copy with stride equal to width, so two arrays are equal only when the bitmaps
	 * match pixel for pixel.
	 */
	static int[] px(Bitmap b) {
		int[] a = new int[b.getWidth() * b.getHeight()];
		b.getPixels(a, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return a;
	}

	/**
	 * Assumes the ImageView's drawable is a BitmapDrawable; any other drawable fails the cast.
	 */
	Bitmap shown() {
		return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.ivImgPhoto)).getDrawable()).getBitmap();
	}

	/**
	 * Clicks every child whose text equals the label and assumes each child is a Button; an
	 * unknown label clicks nothing, so the next getNextStartedActivity call would return null.
	 */
	void click(String label) {
		LinearLayout llh = (LinearLayout) editor.findViewById(R.id.llh);
		for (int i = 0; i < llh.getChildCount(); i++)
			if (((Button) llh.getChildAt(i)).getText().toString().equals(label))
				llh.getChildAt(i).performClick();
	}

	@Test
	public void loadsPhotoSampledToScreen() {
		// Screen 320x470: the largest power-of-two sample keeping both sides at least that is 2.
		assertEquals(470, Utils.height);
		assertSame(Utils.tempbitmap, shown());
		// The sample of 2 gives 800/2 by 1000/2, and (300, 250) maps back to source (600, 500),
		// inside the right half.
		assertEquals(400, shown().getWidth());
		assertEquals(500, shown().getHeight());
		assertEquals(0xFF4080C0, shown().getPixel(300, 250));
	}

	@Test
	public void eachToolRedrawsOnOkOnly() {
		// The two arrays are parallel: labels[i] is the button and tools[i] the activity class it
		// must start.
		String[] labels = { "Callouts", "Stickers", "Paper", "Shape mask", "Bokeh" };
		String[] tools = { "com.dortevan.CallOutActivity", "com.elrivik.MultiStickersActivity",
				"com.example.fotoeditor.PaperFilterActivity", "com.example.shapemask.ShapeMaskActivity",
				"com.velnovo.BokehActivity" };
		for (int i = 0; i < labels.length; i++) {
			click(labels[i]);
			Intent started = shadowOf(editor).getNextStartedActivity();
			assertEquals(tools[i], started.getComponent().getClassName());
			// On OK the tool's output comes back through Utils.tempbitmap, and the editor must
			// show that same object.
			Bitmap edited = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
			Utils.tempbitmap = edited;
			shadowOf(editor).receiveResult(started, Activity.RESULT_OK, null);
			assertSame(edited, shown());

			click(labels[i]);
			started = shadowOf(editor).getNextStartedActivity();
			// On cancel a different bitmap is planted; the editor must keep showing the OK result
			// and put Utils.tempbitmap back to it.
			Utils.tempbitmap = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
			shadowOf(editor).receiveResult(started, Activity.RESULT_CANCELED, null);
			assertSame(edited, shown());
			assertSame(edited, Utils.tempbitmap);
		}
	}

	// Each effect starts from the photo as loaded (or as the last tool left it), so Original
	// after the others gives the photo back.
	@Test
	public void eachEffectChangesPhoto() {
		int[] original = px(shown());
		// Runs from 10 down to 0, so Original comes last and must equal the first capture, while
		// every other index must differ.
		for (int n = 10; n >= 0; n--) {
			click("Effects");
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(n);
			assertSame(Utils.tempbitmap, shown());
			assertEquals("effect " + n, n == 0, Arrays.equals(original, px(shown())));
		}
	}

	@Test
	public void saveRewritesFile() {
		click("Effects");
		// Item 1 alters the right half, so the saved pixel can be told apart from the loaded
		// colour.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		editor.findViewById(R.id.gp_save).performClick();
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		// Decoded fresh from disk: width 400 shows the sampled bitmap was written, and the pixel
		// must match the edited one.
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		assertEquals(400, saved.getWidth());
		assertNotEquals(0xFF4080C0, saved.getPixel(300, 250));
		assertEquals(Utils.tempbitmap.getPixel(300, 250), saved.getPixel(300, 250));
	}

	@Test
	public void backLeavesFile() throws Exception {
		// Bytes captured before any edit; after an effect and Back they must be unchanged and the
		// result RESULT_CANCELED.
		byte[] before = Files.readAllBytes(file.toPath());
		click("Effects");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		editor.onBackPressed();
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
		assertArrayEquals(before, Files.readAllBytes(file.toPath()));
	}
}
