package host;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Host fix, registered in robolectric.properties: Robolectric lists an asset folder with the files
 * of its subfolders ("set0/a.png"), where Android lists each child once ("set0"), as the app
 * expects.
 */
@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class AndroidAssetListing extends ShadowArscAssetManager14 {

	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException {
		// Each name keeps only its first path part and repeats are dropped in first-seen order.
		// For example, set0/a.png and set0/b.png list as the single entry "set0".
		return Arrays.stream(ShadowArscAssetManager14.nativeList(ptr, path)).map(n -> n.split("/")[0]).distinct()
				.toArray(String[]::new);
	}
}
