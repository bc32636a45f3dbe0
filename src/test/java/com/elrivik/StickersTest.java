/*
 * Drives the sticker feature under Robolectric. The open button shows a popup of three rows, each
 * row opens StickerGridActivity on its own folder, and picking a sticker returns a
 * SingleFingerView to MultiStickersActivity. Touches then move, scale, fade and select stickers
 * before Apply flattens them into the 300x300 black Utils.tempbitmap. Files written under the
 * temporary folder are served as remote stickers listed after the asset ones.
 */
package com.elrivik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dortevan.SingleFingerView;
import com.escrow.BitmapUtils.Utils;
import com.example.fotoeditor.HsItem;
import com.example.fotoeditor.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ContentServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class StickersTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	ContentServer server;
	MultiStickersActivity main;
	Intent open;
	View cell;

	@Before public void setUp() throws Exception {
		// The image loader keeps the first activity's settings.
		if (ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().destroy();
		server = ContentServer.start(tmp.getRoot());
		Utils.tempbitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		Utils.tempbitmap.eraseColor(Color.BLACK);
		main = Robolectric.buildActivity(MultiStickersActivity.class).setup().get();
	}

	@After public void tearDown() {
		server.stop();
	}

	StickerGridActivity open(int row) {
		main.findViewById(R.id.btn_open).performClick();
		// Row index r clicks ll1, ll2 or ll3, which opens folder "set" + r.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(new int[] { R.id.ll1, R.id.ll2, R.id.ll3 }[row]).performClick();
		open = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(StickerGridActivity.class, open).setup().get();
	}

	static void pick(Activity a, int pos) {
		GridView grid = a.findViewById(R.id.gridView1);
		// Passes a real cell view, as a tap on the grid would.
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
	}

	SingleFingerView back(Activity g) {
		shadowOf(main).receiveResult(open, shadowOf(g).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idle();
		return MultiStickersActivity.viewsList.get(MultiStickersActivity.viewsList.size() - 1);
	}

	void touch(float x, float y, float dx, float dy) {
		View d = main.getWindow().getDecorView();
		d.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		d.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		d.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	@Test public void stickersFromThreeRowsMoveScaleFadeAndFlatten() {
		SingleFingerView[] s = new SingleFingerView[3];
		for (int row = 0; row < 3; row++) {
			// Row 0's sticker is dragged from (10, 10) by (200, 40); row 1's is picked up at its
			// push-view corner (120, 120).
			StickerGridActivity g = open(row);
			assertEquals("set" + row, open.getStringExtra("folderName"));
			pick(g, 0);
			s[row] = back(g);
			if (row == 0)
				touch(10, 10, 200, 40);
			if (row == 1)
				touch(120, 120, 60, 60);
		}
		// With the centre at (60, 60), the drag moves the corner offset from (60, 60) to (120,
		// 120) without turning it, so the scale becomes 2.
		assertEquals(2f, s[1].mView.getScaleX(), 1e-3);
		SeekBar bar = main.findViewById(R.id.seekBar1);
		// Fades the selected third sticker, the last one added, to 0.
		touch(0, bar.getTop() + 5, 0, 0);
		assertEquals(0, MultiStickersActivity.alphaList.get(2).intValue());
		// (260, 100) lies only on the first, moved sticker: it becomes selected, the bar shows its
		// 255 and the third keeps alpha 0.
		touch(260, 100, 0, 0);
		assertEquals(0, MultiStickersActivity.selectedPos);
		assertEquals(255, bar.getProgress());
		assertEquals(0, s[2].mView.getBackground().getAlpha());
		main.findViewById(R.id.btn_apply).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
		// Red from the moved first sticker; green at (30, 30) and (140, 100) from the doubled
		// second sticker. (140, 100) is covered only because of the doubling, and the faded third
		// sticker adds nothing.
		assertEquals(Color.rgb(230, 40, 40), Utils.tempbitmap.getPixel(260, 100));
		assertEquals(Color.rgb(40, 180, 60), Utils.tempbitmap.getPixel(30, 30));
		assertEquals(Color.rgb(40, 180, 60), Utils.tempbitmap.getPixel(140, 100));
		Robolectric.buildActivity(MultiStickersActivity.class).setup(); // opened again: no stickers yet
		assertTrue(MultiStickersActivity.viewsList.isEmpty() && MultiStickersActivity.alphaList.isEmpty());
	}

	@Test public void remoteStickerIsSavedThenListedAfterFilesOnce() throws Exception {
		// Two server files after two asset stickers make four grid items.
		for (String n : new String[] { "far.png", "near.png" })
			TestSupport.png(new File(tmp.getRoot(), "Stickers/set0/" + n), 60, 60, 0xFF2288EE);
		StickerGridActivity g = open(0);
		GridView grid = g.findViewById(R.id.gridView1);
		TestSupport.waitUntil("remote stickers", () -> grid.getCount() == 4);
		cell = grid.getAdapter().getView(2, null, grid);
		// Tapped once its thumbnail shows, as a user would.
		TestSupport.waitUntil("thumbnail", () -> ((ImageView) ((ViewGroup) cell).getChildAt(0)).getDrawable() != null);
		grid.performItemClick(cell, 2, 2);
		// The grid activity finishes only once the tapped remote sticker has been downloaded and
		// returned.
		TestSupport.waitUntil("download", g::isFinishing);
		Bitmap shown = ((BitmapDrawable) back(g).mView.getBackground()).getBitmap();
		assertEquals(0xFF2288EE, shown.getPixel(5, 5));
		GridView again = open(0).findViewById(R.id.gridView1);
		TestSupport.waitUntil("remote list", () -> again.getCount() == 4);
		// On reopening, the saved copy is listed as a file between the assets and the remaining
		// remote item.
		assertEquals("assets://stickers/set0/sticker1.png", ((HsItem) again.getItemAtPosition(1)).path);
		assertEquals("file://" + new File(g.getFilesDir(), "Stickers/set0/far.png"), ((HsItem) again.getItemAtPosition(2)).path);
		assertEquals("http://www.sticker-server.example/PhotoEditor/Stickers/set0/near.png", ((HsItem) again.getItemAtPosition(3)).path);
	}

	/**
	 * With fromPIP set, the pick is returned as the grid position in the result intent.
	 */
	@Test public void fromPipReturnsThePickedPosition() {
		Intent it = new Intent(main, StickerGridActivity.class).putExtra("folderName", "set1").putExtra("fromPIP", true);
		StickerGridActivity g = Robolectric.buildActivity(StickerGridActivity.class, it).setup().get();
		pick(g, 1);
		assertEquals(1, shadowOf(g).getResultIntent().getIntExtra("position", -1));
	}
}
