package photo.slideshow.utils;

import java.util.ArrayList;

import photo.slideshow.object.SelectBucketImage;

/**
 * The photos picked for the slideshow, shared by the album and selection screens.
 */
public class Utils {

	/**
	 * Paths of the app's own copies of the picked photos.
	 */
	public static ArrayList<String> selectedImagesUri = new ArrayList<String>();

	/**
	 * Kept in step with selectedImagesUri: the same photos, in the same order.
	 */
	public static ArrayList<String> createImageList = new ArrayList<String>();

	/**
	 * The album buckets the photos were picked from.
	 */
	public static ArrayList<SelectBucketImage> imageUri = new ArrayList<SelectBucketImage>();
}
