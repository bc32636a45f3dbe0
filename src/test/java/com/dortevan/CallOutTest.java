/*
 * Drives the callout feature end to end under Robolectric. The editor builds a bubble, its result
 * adds a SingleFingerView to the main screen, and synthetic touches then move, scale, rotate, fade
 * and select callouts before Apply flattens them into Utils.tempbitmap. Each test starts with a
 * 300x300 black photo and a content server over a temporary folder; files written there appear in
 * the editor as remote bubbles listed after the asset bubbles. The helpers open the editor through
 * its button, pass the editor's result back to main and return the newest callout.
 */
package com.dortevan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.escrow.BitmapUtils.Utils;
import com.example.fotoeditor.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ContentServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class CallOutTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	ContentServer server;
	CallOutActivity main;
	Intent open;
	View cell;

	@Before public void setUp() throws Exception {
		// The image loader keeps the first activity's settings.
		if (ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().destroy();
		server = ContentServer.start(tmp.getRoot());
		// Black makes flattened callout pixels easy to tell apart from untouched photo pixels.
		Utils.tempbitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		Utils.tempbitmap.eraseColor(Color.BLACK);
		main = Robolectric.buildActivity(CallOutActivity.class).setup().get();
	}

	@After public void tearDown() {
		server.stop();
	}

	CallOutEditorActivity open() {
		main.findViewById(R.id.btn_open).performClick();
		// The intent is kept so back() can answer this exact request.
		open = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(CallOutEditorActivity.class, open).setup().get();
	}

	SingleFingerView back(Activity ed) {
		// Passes on the editor's own result code, so a cancelled editor reaches main as cancelled.
		shadowOf(main).receiveResult(open, shadowOf(ed).getResultCode(), null);
		// Runs posted work before viewsList is read.
		shadowOf(Looper.getMainLooper()).idle();
		return CallOutActivity.viewsList.get(CallOutActivity.viewsList.size() - 1);
	}

	SingleFingerView add() {
		CallOutEditorActivity ed = open();
		ed.findViewById(R.id.apply_btn).performClick();
		return back(ed);
	}

	/**
	 * One move between down and up, so the whole offset arrives in a single ACTION_MOVE.
	 */
	void touch(float x, float y, float dx, float dy) {
		View d = main.getWindow().getDecorView();
		d.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		d.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		d.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	@Test public void editorMakesCalloutAndBackAddsNothing() {
		CallOutEditorActivity ed = open();
		((ListView) ed.findViewById(R.id.listView_frames)).performItemClick(null, 1, 1);
		GridView grid = ed.findViewById(R.id.gridView_bubbles);
		assertEquals("assets://bb1/bubble0.png", grid.getItemAtPosition(0));
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		((EditText) ed.findViewById(R.id.person_name)).setText("Hi");
		((SeekBar) ed.findViewById(R.id.seekBar1)).setProgress(50);
		TextView name = ed.findViewById(R.id.tv_name);
		Typeface font = name.getTypeface();
		((Spinner) ed.findViewById(R.id.spinner1)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Hi", name.getText().toString());
		// A seek bar progress of 50 gives a text size of 50.
		assertEquals(50f, name.getTextSize(), 0);
		assertNotSame(font, name.getTypeface());
		ed.findViewById(R.id.apply_btn).performClick();
		Bitmap bubble = CallOutEditorActivity.bm_cache;
		assertEquals(Color.rgb(190, 230, 255), bubble.getPixel(25, 70));
		// A photo smaller than the bubble shrinks it to fit.
		Utils.tempbitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		SingleFingerView sfv = back(ed);
		assertSame(bubble, ((BitmapDrawable) sfv.mView.getBackground()).getBitmap());
		// 70 follows from setDrawable's factor min(1, 100/width, 100/height) applied to the
		// bubble's size.
		assertEquals(70, sfv.mView.getHeight());
		ed = open();
		// Back returns without RESULT_OK, so the container still holds only the first callout.
		ed.onBackPressed();
		back(ed);
		assertEquals(1, ((FrameLayout) main.findViewById(R.id.fl_container)).getChildCount());
	}

	@Test public void calloutsMoveScaleRotateFadeSelectAndFlatten() {
		SingleFingerView first = add();
		touch(10, 10, 50, 30);
		// The callout starts at x 0, so the drag of 50 becomes its translation.
		assertEquals(50f, first.mView.getX(), 0);
		// The push view sits on the corner (250, 170); centre (150, 100) to corner turns 90 degrees, doubled.
		touch(250, 170, -240, 130);
		assertEquals(2f, first.mView.getScaleX(), 1e-3);
		assertEquals(90f, first.mView.getRotation(), 1e-3);
		// After the turn the corner offset (100, 70) becomes (-140, 200), so the push view's left
		// edge is 50 + 100 - 140 - 24 = -14, with 24 being half the push image's width.
		assertEquals(-14f, first.mPushView.getX(), 1e-3);
		SeekBar bar = main.findViewById(R.id.seekBar1);
		// x 0 on the bar sets progress 0, which fades the selected first callout to alpha 0.
		touch(0, bar.getTop() + 5, 0, 0);
		assertEquals(0, first.mView.getBackground().getAlpha());
		SingleFingerView second = add();
		// Adding a callout selects it and hides every other push view.
		assertEquals(View.INVISIBLE, first.mPushView.getVisibility());
		// (100, 60) lies in both callouts, but the second one is on top, so the bar shows its 255
		// and the first stays at 0.
		touch(100, 60, 0, 0);
		assertEquals(255, bar.getProgress());
		assertEquals(0, first.mView.getBackground().getAlpha());
		// (250, 250) lies only in the first callout's doubled, rotated area, so position 0 is
		// selected and the bar returns to its 0.
		touch(250, 250, 0, 0);
		assertEquals(0, CallOutActivity.selectedPos);
		assertEquals(0, bar.getProgress());
		assertEquals(View.VISIBLE, first.mPushView.getVisibility());
		assertEquals(View.INVISIBLE, second.mPushView.getVisibility());
		main.findViewById(R.id.btn_apply).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
		// White at (100, 60) comes from the opaque second bubble; (250, 250) stays black because
		// the first has alpha 0.
		assertEquals(Color.WHITE, Utils.tempbitmap.getPixel(100, 60));
		assertEquals(Color.BLACK, Utils.tempbitmap.getPixel(250, 250));
		Robolectric.buildActivity(CallOutActivity.class).setup(); // opened again: no callouts yet
		// The static lists are emptied when the activity is created again.
		assertTrue(CallOutActivity.viewsList.isEmpty() && CallOutActivity.alphaList.isEmpty());
	}

	/**
	 * Two server files plus two asset bubbles make four items; tapping the first remote one saves
	 * it under the app's files and shows it. On reopening, the saved copy is listed once, as a
	 * file, between the assets and the remaining remote item.
	 */
	@Test public void remoteBubbleIsSavedThenListedAfterFilesOnce() throws Exception {
		for (String n : new String[] { "far.png", "near.png" })
			TestSupport.png(new File(tmp.getRoot(), "Callouts/callout0/" + n), 60, 60, 0xFF2288EE);
		CallOutEditorActivity ed = open();
		GridView grid = ed.findViewById(R.id.gridView_bubbles);
		TestSupport.waitUntil("remote bubbles", () -> grid.getCount() == 4);
		cell = grid.getAdapter().getView(2, null, grid);
		// Tapped once its thumbnail shows, as a user would.
		TestSupport.waitUntil("thumbnail", () -> ((ImageView) ((ViewGroup) cell).getChildAt(0)).getDrawable() != null);
		grid.performItemClick(cell, 2, 2);
		File saved = new File(ed.getFilesDir(), "CallOuts/callout0/far.png");
		TestSupport.waitUntil("download", saved::exists);
		Bitmap shown = ((BitmapDrawable) ed.findViewById(R.id.fl_bubble).getBackground()).getBitmap();
		assertEquals(0xFF2288EE, shown.getPixel(5, 5));
		GridView again = open().findViewById(R.id.gridView_bubbles);
		TestSupport.waitUntil("remote list", () -> again.getCount() == 4);
		assertEquals("assets://bb0/bubble1.png", again.getItemAtPosition(1));
		assertEquals("file://" + saved, again.getItemAtPosition(2));
		assertEquals("http://www.photo-assets.example/PhotoEditor/Callouts/callout0/near.png", again.getItemAtPosition(3));
	}

	/**
	 * Switches frames while the download is still running: the file must still land in the first
	 * frame's folder, and the grid must show only the new frame's single asset.
	 */
	@Test public void bubbleDownloadedAfterAFrameChangeStaysWithItsFrame() throws Exception {
		TestSupport.png(new File(tmp.getRoot(), "Callouts/callout0/far.png"), 60, 60, 0xFF2288EE);
		CallOutEditorActivity ed = open();
		GridView grid = ed.findViewById(R.id.gridView_bubbles);
		TestSupport.waitUntil("remote bubble", () -> grid.getCount() == 3);
		cell = grid.getAdapter().getView(2, null, grid);
		TestSupport.waitUntil("thumbnail", () -> ((ImageView) ((ViewGroup) cell).getChildAt(0)).getDrawable() != null);
		// Clearing the memory cache makes the loader fetch again after the tap, so the frame
		// change happens while the download is still running.
		ImageLoader.getInstance().clearMemoryCache(); // the download completes later
		grid.performItemClick(cell, 2, 2);
		((ListView) ed.findViewById(R.id.listView_frames)).performItemClick(null, 1, 1);
		File saved = new File(ed.getFilesDir(), "CallOuts/callout0/far.png");
		TestSupport.waitUntil("download", saved::exists);
		assertFalse(new File(ed.getFilesDir(), "CallOuts/callout1/far.png").exists());
		assertEquals(1, grid.getCount());
		assertEquals("assets://bb1/bubble0.png", grid.getItemAtPosition(0));
	}
}
