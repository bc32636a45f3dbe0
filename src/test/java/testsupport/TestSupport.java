package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper while background work (AsyncTasks, image loading, the stand-in server)
 * goes on for real, until the condition holds.
 */
public final class TestSupport {

	private TestSupport() {
	}

	public static void waitUntil(String what, BooleanSupplier condition) {
		// Polls every 20 ms for up to 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Work posted to the main looper, such as AsyncTask results, only runs when it is
			// idled here on the test thread.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			// The condition is checked before the deadline, so a condition that turns true on the
			// last turn still passes.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Writes a w x h PNG of one colour at f, making its folders.
	 */
	public static String png(File f, int w, int h, int color) throws IOException {
		// f must have a parent folder. A bare file name gives a null parent here.
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}
}
