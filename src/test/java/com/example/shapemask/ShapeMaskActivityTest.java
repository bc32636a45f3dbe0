/*
 * Tests ShapeMaskActivity over a 400x600 blue photo. The llh strip first holds two category tiles,
 * tapping one replaces them with that category's mask thumbnails, and Back goes back to the
 * categories before leaving. apply presses Apply and samples the centre and the pixel at (3, 3),
 * which tell mask from photo. touch builds multi-pointer MotionEvents so drags and pinches on
 * ivImage can be checked against the matrix they should yield.
 */
package com.example.shapemask;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.waitUntil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.escrow.BitmapUtils.Utils;
import com.example.fotoeditor.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ShapeMaskActivityTest {

	ShapeMaskActivity a;
	ViewGroup llh;

	void open() {
		Utils.tempbitmap = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
		Utils.tempbitmap.eraseColor(Color.BLUE);
		a = Robolectric.buildActivity(ShapeMaskActivity.class).setup().get();
		llh = a.findViewById(R.id.llh);
		// Categories load asynchronously; the wait expects exactly two.
		waitUntil("categories", () -> llh.getChildCount() == 2);
	}

	/**
	 * Taps a tile by tag and waits until the strip holds exactly the given number of children.
	 */
	void tap(int tag, int thumbs) {
		llh.findViewWithTag(tag).performClick();
		waitUntil("thumbs", () -> llh.getChildCount() == thumbs);
	}

	int[] apply() { // centre and corner of the result
		a.findViewById(R.id.btn_apply).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Bitmap r = Utils.tempbitmap;
		return new int[] { r.getPixel(r.getWidth() / 2, r.getHeight() / 2), r.getPixel(3, 3) };
	}

	/**
	 * xy holds one x,y pair per pointer, with ids 0..n-1; four floats give a two-pointer event.
	 */
	static MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void categoriesListMasksAndBackReturnsThenLeaves() {
		open();
		// Category 1 holds one mask; the first Back only restores the categories, the second
		// finishes.
		tap(1, 1);
		a.onBackPressed();
		waitUntil("categories again", () -> llh.getChildCount() == 2);
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void backWhileMasksLoadLeavesOnlyTheCategories() throws Exception {
		open();
		List<Runnable> later = new ArrayList<>();
		// The mask task is queued instead of run; Back restores the categories, then the task runs
		// to completion and the looper drains, and its late result must not replace them.
		ShadowPausedAsyncTask.overrideExecutor(later::add); // the masks load after Back
		llh.findViewWithTag(0).performClick();
		ShadowPausedAsyncTask.overrideExecutor(null);
		a.onBackPressed();
		waitUntil("categories again", () -> llh.getChildCount() == 2);
		Thread masks = new Thread(later.get(0));
		masks.start();
		masks.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, llh.getChildCount());
	}

	@Test
	public void maskLiesWhiteOverThePhotoAndInverseFlipsIt() {
		open();
		// Mask 0 at full alpha leaves the centre blue and turns the corner white; inverse swaps
		// the two.
		tap(0, 2);
		llh.findViewWithTag(0).performClick();
		((SeekBar) a.findViewById(R.id.seekBar1)).setProgress(255);
		assertArrayEquals(new int[] { Color.BLUE, Color.WHITE }, apply());
		a.findViewById(R.id.btn_inverse).performClick();
		assertArrayEquals(new int[] { Color.WHITE, Color.BLUE }, apply());
	}

	@Test
	public void barSetsTheMaskAlpha() {
		open();
		tap(0, 2);
		llh.findViewWithTag(0).performClick();
		((SeekBar) a.findViewById(R.id.seekBar1)).setProgress(0);
		assertEquals(Color.BLUE, apply()[1]);
	}

	@Test
	public void photoPansAndZoomsUnderTheMask() {
		open();
		// A one-finger drag of (30, 20) must translate the starting matrix by exactly that.
		Matrix want = new Matrix(a.ivImage.getImageMatrix());
		a.ivImage.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		a.ivImage.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 120));
		a.ivImage.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 130, 120));
		want.postTranslate(30, 20);
		assertEquals(want, a.ivImage.getImageMatrix());
		a.ivImage.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		// The second finger at (200, 100) gives a span of 100 about (150, 100); moving to 50 and
		// 250 doubles the span around the same midpoint, so the matrix gains a 2x scale there.
		a.ivImage.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 100));
		a.ivImage.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
		want.postScale(2, 2, 150, 100);
		assertEquals(want, a.ivImage.getImageMatrix());
	}
}
