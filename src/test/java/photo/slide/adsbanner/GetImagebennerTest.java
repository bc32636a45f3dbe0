/*
 * Serves a tab-separated apps.txt from applist, runs GetImagebenner and checks the Constants
 * arrays and URLsearch's name and description lists. Each line holds name, package and
 * description, and order follows the file, not the names.
 */
package photo.slide.adsbanner;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class GetImagebennerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fillsPackageNamesAndOneBannerEach() throws Exception {
		File list = new File(tmp.newFolder("applist"), "apps.txt");
		Files.write(list.toPath(), "Zed\tcom.z\tLast\nAda\tcom.a\tFirst\n".getBytes());
		ContentServer server = ContentServer.start(tmp.getRoot());
		try {
			// get blocks until the task has finished.
			new GetImagebenner().execute().get();
			assertArrayEquals(new String[] { "com.z", "com.a" }, Constants.apppackagenamelistbanner);
			// Each banner URL is the package name plus .jpg under listbanner.
			String banners = "http://www.apps.example/applist/appicons/listbanner/";
			assertArrayEquals(new String[] { banners + "com.z.jpg", banners + "com.a.jpg" }, Constants.imageListbanner);
			assertArrayEquals(new String[] { "Zed", "Ada" }, new URLsearch().get_app_name_listbanner());
			assertArrayEquals(new String[] { "Last", "First" }, new URLsearch().get_app_packagename_desc_listbanner());
		} finally {
			server.stop();
		}
	}
}
