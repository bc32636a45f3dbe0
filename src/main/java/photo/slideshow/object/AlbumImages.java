package photo.slideshow.object;

import android.net.Uri;

/**
 * One photo of an album bucket.
 */
public class AlbumImages {

	/**
	 * Uri.parse of the photo's path.
	 */
	public Uri imgUri;

	/**
	 * Its place among the picked photos, -1 when it is not picked.
	 */
	public int imgPos = -1;
}
