/*
 * Checks the bitmap helpers and one photo effect on small solid-colour bitmaps, using the numbers
 * their rules predict.
 */
package com.escrow.BitmapUtils;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.escrow.editorpack.PhotoThumb;
import com.example.utils.BitmapUtils;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapRulesTest {

	Context context = RuntimeEnvironment.getApplication();

	static Bitmap solid(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	@Test
	public void sampleSizeIsLargestPowerOfTwoKeepingRequestedSize() {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.outWidth = 1000;
		o.outHeight = 800;
		assertEquals(4, BitmapCompression.calculateInSampleSize(o, 200, 200));
		// 1000 / 2 = 500 is already below 600 wide, so the sample size stays 1.
		assertEquals(1, BitmapCompression.calculateInSampleSize(o, 600, 200));
	}

	@Test
	public void missingAssetThrows() {
		assertThrows(IOException.class,
				() -> BitmapCompression.decodeSampledBitmapFromAssets(context, "papers/none.png", 10, 10));
	}

	@Test
	public void circularBitmapHasTransparentCorners() {
		// 40x20 gives a 20-pixel circle cut from columns 10 to 30.
		Bitmap c = BitmapCompression.getCircularBitmap(solid(40, 20, Color.RED));
		assertEquals(20, c.getWidth());
		assertEquals(0, Color.alpha(c.getPixel(0, 0)));
		assertEquals(Color.RED, c.getPixel(10, 10));
	}

	@Test
	public void mergedPaperShowsAtPhotoSize() {
		Bitmap m = new BitmapUtils().mergeBitmapEffect(solid(40, 30, Color.WHITE), solid(8, 8, 0xFF808080));
		assertEquals(40, m.getWidth());
		assertEquals(30, m.getHeight());
		// White multiplied by grey 0x80 stays near 0x80; the tolerance of 2 allows for filtering.
		assertEquals(0x80, Color.red(m.getPixel(20, 15)), 2);
	}

	// Sepia darkens all four edge bands of a plain bright photo.
	@Test
	public void sepiaDarkensAllFourEdges() {
		Bitmap s = new PhotoThumb(context, solid(100, 100, 0xFFE0E0E0)).ApplyEffectToImg(4);
		int centre = Color.blue(s.getPixel(50, 50));
		// Points one pixel inside each edge at mid-height or mid-width must each be more than 40
		// blue levels below the centre.
		int[][] edges = { { 1, 50 }, { 98, 50 }, { 50, 1 }, { 50, 98 } };
		for (int[] e : edges)
			assertTrue("edge " + e[0] + "," + e[1], Color.blue(s.getPixel(e[0], e[1])) < centre - 40);
	}
}
