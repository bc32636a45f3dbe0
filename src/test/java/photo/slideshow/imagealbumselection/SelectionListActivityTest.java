/*
 * Tests SelectionListActivity, the grid of picked photos, against the static lists in
 * photo.slideshow.utils.Utils: selectedImagesUri and createImageList hold paths, and imageUri
 * holds album buckets whose entries carry an imgPos, each bucket having a count. row drains the
 * main looper before reading a grid child, so thumbnail checks poll through waitUntil. Deleting is
 * expected to update both lists, the adapter, the bucket entry and count, and the file on disk.
 */
package photo.slideshow.imagealbumselection;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.waitUntil;

import testsupport.TestSupport;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.escrow.editorpack.ImageEditorActivity;
import com.photoslid.videomaker.R;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import photo.slideshow.object.AlbumImages;
import photo.slideshow.object.SelectBucketImage;
import photo.slideshow.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class SelectionListActivityTest {

	String a, b;
	SelectionListActivity list;

	/**
	 * Writes a 40x40 PNG of one colour into files and returns its path.
	 */
	static String photo(String name, int color) throws Exception {
		return TestSupport.png(new File(RuntimeEnvironment.getApplication().getFilesDir(), name), 40, 40, color);
	}

	/**
	 * Each entry gets imgPos equal to its index minus one, so bucket(2, y, a, b) gives y -1, a 0,
	 * b 1; count is set independently of the paths.
	 */
	static SelectBucketImage bucket(int count, String... paths) {
		SelectBucketImage bucket = new SelectBucketImage();
		for (String p : paths) {
			AlbumImages img = new AlbumImages();
			img.imgUri = Uri.parse(p);
			img.imgPos = bucket.imgUri.size() - 1; // the first is not picked
			bucket.imgUri.add(img);
		}
		bucket.count = count;
		return bucket;
	}

	/** Picked: a (red) and b (green), both in bucket 1 after an unpicked photo; bucket 0 picks nothing. */
	@Before
	public void pick() throws Exception {
		a = photo("a.png", Color.RED);
		b = photo("b.png", Color.GREEN);
		Utils.selectedImagesUri.clear();
		Utils.selectedImagesUri.addAll(List.of(a, b));
		Utils.createImageList.clear();
		Utils.createImageList.addAll(List.of(a, b));
		Utils.imageUri.clear();
		Utils.imageUri.add(bucket(0, "/album0/x.jpg"));
		Utils.imageUri.add(bucket(2, "/album1/y.jpg", a, b));
		list = Robolectric.buildActivity(SelectionListActivity.class).setup().get();
	}

	View row(int i) {
		shadowOf(Looper.getMainLooper()).idle();
		return list.gridView.getChildAt(i);
	}

	/**
	 * Pixel (5, 5) of the thumbnail, or 0 while it shows no bitmap, so polling can begin before
	 * loading ends.
	 */
	int thumb(int i) {
		Object d = ((ImageView) row(i).findViewById(R.id.ivThumbImg)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(5, 5) : 0;
	}

	/**
	 * Presses the row's delete button and returns the confirmation dialog it opens.
	 */
	Dialog delete(int i) {
		row(i).findViewById(R.id.btnDelete).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void showsAThumbnailPerPhoto() {
		waitUntil("thumbnails", () -> thumb(0) == Color.RED && thumb(1) == Color.GREEN);
	}

	@Test
	public void editedPhotoShowsInTheGridAfterSave() {
		waitUntil("thumbnail", () -> thumb(0) == Color.RED);
		// The Edit intent carries the photo's path; a real editor is built from it, given a blue
		// bitmap and saved, and its result is handed back to the list.
		row(0).findViewById(R.id.btnEdit).performClick();
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals(a, edit.getStringExtra("mpath"));
		Activity editor = Robolectric.buildActivity(ImageEditorActivity.class, edit).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap blue = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		com.escrow.BitmapUtils.Utils.tempbitmap = blue;
		editor.findViewById(com.example.fotoeditor.R.id.gp_save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		shadowOf(list).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		// The thumbnail must turn mostly blue, no longer red.
		waitUntil("edited thumbnail", () -> Color.blue(thumb(0)) > 200 && Color.red(thumb(0)) < 60);
	}

	@Test
	public void deleteYesRemovesThePhotoEverywhere() {
		// Deleting a removes it from both lists, the adapter, the grid and disk; in bucket 1 its
		// entry becomes -1, b's stays 1 and the count drops to 1, while bucket 0 is untouched.
		delete(0).findViewById(R.id.llYes).performClick();
		assertEquals(List.of(b), Utils.selectedImagesUri);
		assertEquals(List.of(b), Utils.createImageList);
		assertEquals(List.of(b), list.adapter.getItems());
		assertNotNull(row(0));
		assertNull(row(1));
		assertFalse(new File(a).exists());
		SelectBucketImage bucket = Utils.imageUri.get(1);
		assertEquals(-1, bucket.imgUri.get(1).imgPos);
		assertEquals(1, bucket.imgUri.get(2).imgPos);
		assertEquals(1, bucket.count);
		assertEquals(0, Utils.imageUri.get(0).count);
		assertEquals("Delete Successfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteNoKeepsEverything() {
		// No closes the dialog and leaves lists, adapter, file and bucket count as they were.
		Dialog dialog = delete(1);
		dialog.findViewById(R.id.llNo).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(List.of(a, b), Utils.selectedImagesUri);
		assertEquals(2, list.adapter.getCount());
		assertTrue(new File(b).exists());
		assertEquals(2, Utils.imageUri.get(1).count);
	}

	@Test
	public void deletingAPhotoOfNoBucketResetsNoBucketEntry() {
		// With bucket 1 removed, a belongs to no bucket; the delete must still succeed and leave
		// bucket 0 at count 0 with its entry at -1.
		Utils.imageUri.remove(1);
		delete(0).findViewById(R.id.llYes).performClick();
		assertEquals(List.of(b), Utils.selectedImagesUri);
		assertEquals(0, Utils.imageUri.get(0).count);
		assertEquals(-1, Utils.imageUri.get(0).imgUri.get(0).imgPos);
	}

	@Test
	public void realPathComesFromTheMediaProvider() {
		// Registers Media under the media authority so the adapter's query resolves through it.
		Robolectric.setupContentProvider(Media.class, "media");
		assertEquals("/sdcard/DCIM/7.jpg",
				list.adapter.getRealPathFromURI(Uri.parse("content://media/external/images/media/7")));
	}

	/**
	 * Answers any query with one row holding /sdcard/DCIM/ plus the URI's last segment plus .jpg,
	 * which assumes a one-column projection; the other operations do nothing.
	 */
	public static class Media extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(proj);
			c.addRow(new Object[] { "/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg" });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String sel, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String sel, String[] args) {
			return 0;
		}
	}
}
