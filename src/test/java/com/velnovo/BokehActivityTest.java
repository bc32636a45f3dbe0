/*
 * Tests BokehActivity, which lays an overlay chosen from the llh thumbnail strip over a 100x100
 * blue photo held in Utils.tempbitmap. Tags index a.list: tags 0 and 1 come first, tag 2 is an
 * overlay saved under files/Bokehs and tag 3 one listed by the ContentServer, which is downloaded
 * on its first tap.
 */
package com.velnovo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.waitUntil;

import testsupport.TestSupport;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.escrow.BitmapUtils.Utils;
import com.example.fotoeditor.R;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class BokehActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	BokehActivity a;
	ViewGroup llh;

	void open(int n) {
		Utils.tempbitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Utils.tempbitmap.eraseColor(Color.BLUE);
		a = Robolectric.buildActivity(BokehActivity.class).setup().get();
		llh = a.findViewById(R.id.llh);
		// Thumbnails load asynchronously, so this polls until at least n are attached.
		waitUntil("thumbs", () -> llh.getChildCount() >= n);
	}

	static int centre(ImageView v) {
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	int applied() { // the result's centre
		a.findViewById(R.id.btn_apply).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		return Utils.tempbitmap.getPixel(Utils.tempbitmap.getWidth() / 2, Utils.tempbitmap.getHeight() / 2);
	}

	static void png(File f, int color) throws Exception {
		TestSupport.png(f, 8, 8, color);
	}

	@Test
	public void thumbsListBundledSavedAndRemoteOverlays() throws Exception {
		File bokehs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Bokehs"), root = tmp.getRoot();
		png(new File(bokehs, "saved.png"), Color.RED);
		png(new File(root, "Bokehs/remote.png"), Color.GREEN);
		ContentServer server = ContentServer.start(root);
		try {
			open(4);
			llh.findViewWithTag(2).performClick(); // not an asset: read from files/Bokehs
			// The saved red overlay must show in ivMask with no download.
			assertEquals(Color.RED, centre(a.ivMask));
			ImageView remote = llh.findViewWithTag(3);
			// The remote thumbnail is fetched in the background, so its centre is polled.
			waitUntil("remote thumb", () -> centre(remote) == Color.GREEN);
			remote.performClick();
			// Tapping a remote overlay downloads it into files/Bokehs and marks its entry
			// available.
			waitUntil("download", () -> a.list.get(3).isAvailable);
			assertTrue(new File(bokehs, "remote.png").exists());
			assertEquals(Color.GREEN, centre(a.ivMask));
			// A new overlay on the server and a fresh activity: 5 = tags 0 and 1, saved, remote
			// (now on disk too, yet listed once) and new.
			png(new File(root, "Bokehs/new.png"), Color.GREEN);
			open(4);
			waitUntil("remote list", () -> a.list.size() > 4 && llh.getChildCount() == a.list.size());
			assertEquals(5, a.list.size());
		} finally {
			server.stop();
		}
	}

	@Test
	public void overlayLiesOverThePhotoAtTheBarsAlpha() {
		open(2);
		llh.findViewWithTag(0).performClick();
		// At the default alpha the overlay changes the centre; at 0 the photo shows through
		// unchanged.
		assertNotEquals(Color.BLUE, applied());
		((SeekBar) a.findViewById(R.id.seekBar1)).setProgress(0);
		assertEquals(Color.BLUE, applied());
	}

	@Test
	public void backLeaves() {
		open(2);
		// btnBack must finish the activity.
		a.findViewById(R.id.btnBack).performClick();
		assertTrue(a.isFinishing());
	}
}
