/*
 * Exercises the classes that list and fetch remote content against a ContentServer serving a
 * temporary folder, with Host as the activity that takes their callbacks. Each file written in
 * @Before holds its own relative path as content, so a downloaded file shows which request
 * produced it. URLsearch answers directly, while PrefetchData, DownloadData and
 * DownloadSingleImage run asynchronously and report through Host's fields, which the tests poll
 * with waitUntil.
 */
package com.example.mainapplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.waitUntil;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.example.interfaceClass.MyDownloadListener;
import com.example.interfaceClass.onDataLoad;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteContentTest {

	/**
	 * Records each callback in a field; online is a Boolean so that null means no status has
	 * arrived yet.
	 */
	public static class Host extends Activity implements onDataLoad, MyDownloadListener {
		String[] list;
		Boolean online;
		String done;
		boolean failed;

		public void isInternetAvailable(boolean status) { online = status; }
		public void onlistLoaded(String[] imageUrls) { list = imageUrls; }
		public void onDownloadCompleted(String path) { done = path; }
		public void isInternetNotAvailable() { failed = true; }
		public void onDownloadStarted(String path) {}
		public void onDownloadInterrupted() {}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File root;
	ContentServer server;
	Host host;

	@Before
	public void start() throws Exception {
		root = tmp.getRoot();
		for (String f : new String[] { "top.txt", "Stickers/set0/a.png", "Stickers/set0/b.png", "Pips/p1/moby.png",
				"Pips/p1/moby_mask.png", "Pips/p1/pipThumb.png", "Pips/p1/dimen.txt" }) {
			// mkdirs makes the folders; each file's bytes are its own path.
			new File(root, f).getParentFile().mkdirs();
			Files.write(new File(root, f).toPath(), f.getBytes());
		}
		server = ContentServer.start(root);
		host = Robolectric.buildActivity(Host.class).setup().get();
	}

	@After
	public void stop() {
		server.stop();
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void urlSearchGivesTheServiceLists() {
		URLsearch s = new URLsearch();
		// Listings are expected in name order; the subcategory list keeps only folders, dropping
		// top.txt.
		assertArrayEquals(new String[] { "a.png", "b.png" }, s.get_url_as_asked("Stickers", "set0"));
		assertArrayEquals(new String[] { "Pips", "Stickers", "top.txt" }, s.get_url_as_asked());
		assertArrayEquals(new String[] { "Pips", "Stickers" }, s.get_subcategory_namelist());
	}

	@Test
	public void unreachableServiceGivesEmptyLists() throws Exception {
		// Binding port 0 and closing it gives a port with no listener; with http.proxyPort pointed
		// at it, every listing is expected to come back empty rather than throw.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		assertEquals(0, new URLsearch().get_url_as_asked("Stickers", "set0").length);
		assertEquals(0, new URLsearch().get_url_as_asked().length);
		assertEquals(0, new URLsearch().get_subcategory_namelist().length);
	}

	@Test
	public void prefetchHandsTheListToTheActivity() {
		new PrefetchData(host, "Stickers", "set0").execute();
		waitUntil("list", () -> host.list != null);
		assertArrayEquals(new String[] { "a.png", "b.png" }, host.list);
	}

	@Test
	public void offlinePrefetchReportsNoInternet() {
		// With no active network, PrefetchData must report offline and deliver no list.
		shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		new PrefetchData(host, "Stickers", "set0").execute();
		waitUntil("status", () -> host.online != null);
		assertFalse(host.online);
		assertNull(host.list);
	}

	@Test
	public void downloadDataFetchesTheFourFiles() throws Exception {
		// Fetching a Pips folder writes moby.png, moby_mask.png, pipThumb.png and dimen.txt into
		// files/Pips/p1, each checked by content.
		new DownloadData(host, "http://www.photo-assets.example/Pips/p1").execute();
		waitUntil("download", () -> host.done != null);
		assertEquals(host.getFilesDir() + "/Pips/p1", host.done);
		for (String f : new String[] { "moby.png", "moby_mask.png", "pipThumb.png", "dimen.txt" })
			assertEquals("Pips/p1/" + f, read(new File(host.done, f)));
	}

	@Test
	public void missingFileReportsNotAvailable() {
		// With one of the four files gone, the download must report failure and never complete.
		new File(root, "Pips/p1/dimen.txt").delete();
		new DownloadData(host, "http://www.photo-assets.example/Pips/p1").execute();
		waitUntil("failure", () -> host.failed);
		assertNull(host.done);
	}

	@Test
	public void downloadSingleImageSavesIntoFiles() throws Exception {
		// The second argument names the folder under files; the file keeps the name from the URL.
		new DownloadSingleImage(host, "http://www.sticker-server.example/PhotoEditor/Stickers/set0/b.png", "Stickers/set0")
				.execute();
		waitUntil("download", () -> host.done != null);
		assertEquals(host.getFilesDir() + "/Stickers/set0/b.png", host.done);
		assertEquals("Stickers/set0/b.png", read(new File(host.done)));
	}
}
