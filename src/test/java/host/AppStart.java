/*
 * Builds the state the album screen would leave behind: each photo is copied into files, added to
 * both selection lists and to one bucket, and then the launcher activity found through the package
 * manager is started. The wait compares all thumbnail views with those already showing a picture,
 * so the screen is drawn only once every thumbnail has loaded.
 */
package host;

import static testsupport.TestSupport.waitUntil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.photoslid.videomaker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import photo.slideshow.object.AlbumImages;
import photo.slideshow.object.SelectBucketImage;
import photo.slideshow.utils.Utils;
import standin.ContentServer;

/**
 * Starts the app in its host, Robolectric, with the photos given in -Dphotos (files or folders,
 * comma-separated) and writes its screen to target/screen.png; see README.md. Not part of the
 * test run: surefire excludes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		ContentServer server = ContentServer.start(new File("stubs/content"));
		try {
			Context app = RuntimeEnvironment.getApplication();
			List<File> photos = new ArrayList<>();
			for (String name : System.getProperty("photos", "").split(",")) {
				// listFiles returns null for anything that is not a readable folder, so such a
				// name is taken as a single file; folder contents are added in sorted order.
				File[] inside = new File(name).listFiles();
				if (inside != null) {
					Arrays.sort(inside);
					photos.addAll(Arrays.asList(inside));
				} else
					photos.add(new File(name));
			}
			// As the album screen would: the app's own copies, picked from one album bucket.
			SelectBucketImage bucket = new SelectBucketImage();
			for (File photo : photos) {
				// Copies keep their names; Files.copy throws if a copy of that name is already
				// there.
				File copy = new File(app.getFilesDir(), photo.getName());
				Files.copy(photo.toPath(), copy.toPath());
				Utils.selectedImagesUri.add(copy.getPath());
				Utils.createImageList.add(copy.getPath());
				AlbumImages image = new AlbumImages();
				image.imgUri = Uri.parse(copy.getPath());
				// imgPos is the photo's index within the bucket, 0 for the first.
				image.imgPos = bucket.imgUri.size();
				bucket.imgUri.add(image);
			}
			// count matches the number of photos added.
			bucket.count = photos.size();
			Utils.imageUri.add(bucket);

			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(app.getPackageName());
			// The first activity answering MAIN with LAUNCHER in this package is launched by its
			// class name.
			ActivityInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo;
			launch.setClassName(info.packageName, info.name);
			Activity activity = Robolectric
					.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launch).setup().get();
			View screen = activity.getWindow().getDecorView();
			// Both counts equal and above zero means every thumbnail shows a picture.
			waitUntil("thumbnails", () -> thumbnails(screen, false) > 0
					&& thumbnails(screen, true) == thumbnails(screen, false));
			// The decor view draws itself into a bitmap of its own size, then written as PNG.
			Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(png));
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				png.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} finally {
			server.stop();
		}
	}

	/** Thumbnail views on the screen; only those showing a picture when loaded is set. */
	static int thumbnails(View v, boolean loaded) {
		// Recurses through groups; a leaf counts when its id is ivThumbImg and, with loaded set,
		// only if it has a drawable.
		int n = 0;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				n += thumbnails(((ViewGroup) v).getChildAt(i), loaded);
		else if (v.getId() == R.id.ivThumbImg && (!loaded || ((ImageView) v).getDrawable() != null))
			n++;
		return n;
	}
}
