/*
 * Tests PaperFilterActivity, which lays a paper texture over the photo in Utils.tempbitmap and
 * lets strokes on a drawing view bring the photo back or hide it. open seeds a 100x100 yellow
 * photo and waits for n thumbnails; tap clicks a thumbnail by tag and drains the main looper;
 * stroke drags across the drawing view at one height; at presses Apply and reads the result under
 * a drawing-view point. Thumbnail tags index a.list: 0 is the photo itself, tag 3 a paper saved
 * under files/Papers and tag 4 one listed by the ContentServer.
 */
package com.example.fotoeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.waitUntil;

import testsupport.TestSupport;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.escrow.BitmapUtils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class PaperFilterActivityTest {
	static final int PHOTO = Color.YELLOW, MERGED = 0xFF788C00; // photo times paper2's middle
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	PaperFilterActivity a;
	TestInverseDrawingView dv;
	ViewGroup thumbs;

	void open(int n) {
		Utils.tempbitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Utils.tempbitmap.eraseColor(PHOTO);
		show(n);
	}

	void show(int n) {
		a = Robolectric.buildActivity(PaperFilterActivity.class).setup().get();
		thumbs = a.findViewById(R.id.llpaperthumbs);
		// Thumbnails arrive asynchronously, so this polls until at least n are attached; n of 0
		// passes at once.
		waitUntil("thumbs", () -> thumbs.getChildCount() >= n);
		// The drawing view is the second child of fl_main; the cast fails if that order changes.
		dv = (TestInverseDrawingView) ((FrameLayout) a.findViewById(R.id.fl_main)).getChildAt(1);
	}

	void tap(int i) {
		thumbs.findViewWithTag(i).performClick();
		// Idling runs the work the click posted before the test reads any pixels.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Down at x 10, eight moves at x 20..90 in steps of 10, then up: one straight line at height y
	 * across most of the 100-wide view.
	 */
	void stroke(float y) {
		dv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int x = 20; x <= 90; x += 10)
			dv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
		dv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 90, y, 0));
	}

	int at(int x, int y) { // applies and reads the result where the drawing view's (x, y) lies
		a.findViewById(R.id.apply_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Adding the drawing view's left and top turns its point into result coordinates, as the
		// test expects the two to line up.
		return Utils.tempbitmap.getPixel(dv.getLeft() + x, dv.getTop() + y);
	}

	/**
	 * Opens the brush menu and returns a view from the latest popup's content; the tests use ll1
	 * for the size dialog and ll2 for inverse mode.
	 */
	View popup(int id) {
		a.findViewById(R.id.brush_btn).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	static int centre(ImageView v) {
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	static void png(File f, int color) throws Exception {
		TestSupport.png(f, 8, 8, color);
	}

	@Test
	public void thumbsShowPhotoPapersSavedAndRemote() throws Exception {
		// papers is the app's files/Papers; root is what ContentServer serves, and its Papers
		// folder supplies the remote list.
		File papers = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Papers"), root = tmp.getRoot();
		png(new File(papers, "saved.png"), Color.RED);
		png(new File(root, "Papers/remote.png"), Color.GREEN);
		ContentServer server = ContentServer.start(root);
		try {
			open(5);
			// With five thumbnails, tag 0 shows the photo and tag 3 the saved red paper.
			assertEquals(PHOTO, centre((ImageView) thumbs.findViewWithTag(0)));
			assertEquals(Color.RED, centre((ImageView) thumbs.findViewWithTag(3)));
			tap(3); // not an asset: read from files/Papers
			assertEquals(Color.RED, centre(dv));
			tap(0);
			// Tag 0 hides the drawing view, leaving the bare photo.
			assertEquals(View.INVISIBLE, dv.getVisibility());
			ImageView remote = thumbs.findViewWithTag(4);
			// The remote thumbnail is fetched in the background, so its centre is polled.
			waitUntil("remote thumb", () -> centre(remote) == Color.GREEN);
			tap(4);
			// Tapping a remote paper downloads it into files/Papers and marks its list entry
			// available.
			waitUntil("download", () -> a.list.get(4).isAvailable);
			assertTrue(new File(papers, "remote.png").exists());
			assertEquals(Color.GREEN, at(50, 50));
			// A new paper on the server and a fresh activity: 6 = photo, tags 1 and 2, saved,
			// remote (now also on disk, yet listed once) and new.
			png(new File(root, "Papers/new.png"), Color.GREEN);
			open(5);
			waitUntil("remote list", () -> a.list.size() > 5 && thumbs.getChildCount() == a.list.size());
			assertEquals(6, a.list.size());
		} finally {
			server.stop();
		}
	}

	@Test
	public void strokesBringThePhotoBackThroughThePaper() {
		open(3);
		tap(2);
		// Before any stroke the whole drawing view shows the merged paper.
		assertEquals(MERGED, centre(dv));
		stroke(25);
		// The stroke at y 25 brings the yellow photo back, lifting red above 187; y 75 lies off
		// the stroke and stays merged.
		assertTrue(Color.red(at(50, 25)) > 187);
		assertEquals(MERGED, at(50, 75));
	}

	@Test
	public void aStrokeOnALargePhotoShowsThePixelThatWasUnderIt() {
		// Red grows with x and green with y, so a result pixel tells where it came from; e.g. x
		// 450, y 600 gives rgb(127, 127, 0).
		int[] px = new int[900 * 1200]; // red by x, green by y
		for (int i = 0; i < px.length; i++)
			px[i] = Color.rgb(i % 900 * 255 / 899, i / 900 * 255 / 1199, 0);
		Utils.tempbitmap = Bitmap.createBitmap(px, 900, 1200, Bitmap.Config.ARGB_8888);
		List<Runnable> later = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(later::add); // the thumbnails come after the first layout
		show(0);
		// Idling lays the screen out while the queued thumbnail tasks wait; the executor is then
		// restored and each task runs on its own thread.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowPausedAsyncTask.overrideExecutor(null);
		later.forEach(task -> new Thread(task).start());
		waitUntil("thumbs", () -> thumbs.getChildCount() >= 3);
		tap(2);
		View area = a.findViewById(R.id.fl_main);
		assertTrue(dv.getImageMatrix().isIdentity()); // shown whole, uncropped
		// The drawing view must fit inside fl_main.
		assertTrue(dv.getHeight() <= area.getHeight() && dv.getWidth() <= area.getWidth());
		SeekBar alpha = a.findViewById(R.id.seekBar1);
		// At alpha 0 the paper is hidden, so shown is the photo pixel under (50, 25).
		alpha.setProgress(0);
		int shown = at(50, 25);
		alpha.setProgress(255);
		// Full alpha, a 60 brush with hardness 1, then a stroke: the pixel revealed must be
		// exactly that photo pixel, compared as hex for a readable failure.
		dv.setBrushSize(60);
		dv.setHardnessSize(1);
		stroke(25);
		assertEquals(Integer.toHexString(shown), Integer.toHexString(at(50, 25)));
	}

	@Test
	public void sizeDialogSetsBrushSizeAndHardness() {
		open(3);
		// Size 60 and hardness 20 are expected to make the stroke at y 25 reach y 50 and restore
		// the pure photo there.
		popup(R.id.ll1).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((SeekBar) d.findViewById(R.id.size_seekBar)).setProgress(60);
		((SeekBar) d.findViewById(R.id.hardness_seekBar)).setProgress(20);
		d.findViewById(R.id.buttonOk).performClick();
		assertFalse(d.isShowing());
		tap(2);
		stroke(25);
		assertEquals(PHOTO, at(50, 50));
	}

	@Test
	public void inverseStrokesRevealThePaper() {
		open(3);
		tap(2);
		// After ll2, strokes lay paper down instead: unstroked y 75 shows the photo and stroked y
		// 25 loses red.
		popup(R.id.ll2).performClick();
		stroke(25);
		assertEquals(PHOTO, at(50, 75));
		assertTrue(Color.red(at(50, 25)) < 187);
	}

	@Test
	public void undoAndRedo() {
		open(3);
		tap(2);
		stroke(25);
		// Undo brings back the merged pixel; redo restores the stroke's effect.
		a.findViewById(R.id.undo_btn).performClick();
		assertEquals(MERGED, at(50, 25));
		a.findViewById(R.id.redo_btn).performClick();
		assertTrue(Color.red(at(50, 25)) > 187);
	}

	@Test
	public void alphaBarFadesThePaper() {
		open(3);
		tap(2);
		((SeekBar) a.findViewById(R.id.seekBar1)).setProgress(0);
		assertEquals(PHOTO, at(50, 50));
	}

	@Test
	public void closeCancelsAndKeepsThePhoto() {
		open(1);
		// Close must cancel, finish and leave the very same bitmap object in Utils.tempbitmap.
		Bitmap photo = Utils.tempbitmap;
		a.findViewById(R.id.close_btn).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		assertSame(photo, Utils.tempbitmap);
	}
}
