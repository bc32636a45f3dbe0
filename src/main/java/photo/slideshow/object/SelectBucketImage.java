package photo.slideshow.object;

import java.util.ArrayList;

/**
 * One album bucket: its photos and how many of them are picked.
 */
public class SelectBucketImage {

	public ArrayList<AlbumImages> imgUri = new ArrayList<AlbumImages>();
	/**
	 * count is not worked out from imgUri; whatever picks or unpicks a photo must update it.
	 */
	public int count;
}
