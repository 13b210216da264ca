/*
 * Serves the info JSON and app images from a local JDK HttpServer and checks how the Info screen
 * lays out the app tiles. It also checks how a tile opens the store, and how the screen copes with
 * missing content lengths, cut-off downloads, early navigation and an unreachable server. Each
 * test points the app at the server by writing the URL into the settings preferences before a
 * second start. The server is stopped after each test so port 8765 is free again.
 */
package de.gu.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import de.gu.core.fragment.ImprintFragment;
import de.gu.core.fragment.RecipeListFragment;
import de.gu.sistogo.R;

public class InfoTest extends AppTestCase {

	/**
	 * Path under the server root; the same path is looked up below the stubs directory.
	 */
	private static final String INFO_PATH = "/gu/kochbuch/json/and_kochen/info_play_store.json";

	private HttpServer server;

	@After
	public void stopInfoServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	/**
	 * The info server's stand-in: stubs/info-server served as static files on 127.0.0.1:8765. Without
	 * {@code lengths} it sends no content length; its first {@code cuts} answers for salate.png break off.
	 */
	private void serveInfo(boolean lengths, int cuts) throws Exception {
		// Counts down the broken salate.png answers still to send.
		AtomicInteger cut = new AtomicInteger(cuts);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		server.createContext("/", exchange -> {
			byte[] body = Files.readAllBytes(Paths.get("stubs/info-server", exchange.getRequestURI().getPath()));
			// getAndDecrement returns the old value, so exactly the first cuts requests for
			// salate.png are broken.
			boolean broken = exchange.getRequestURI().getPath().endsWith("salate.png") && cut.getAndDecrement() > 0;
			// A length of 0 makes HttpServer send the body chunked, without a Content-Length
			// header.
			exchange.sendResponseHeaders(200, lengths ? body.length : 0);
			// A broken answer writes only the first half of the image and then closes.
			exchange.getResponseBody().write(body, 0, broken ? body.length / 2 : body.length);
			exchange.close();
		});
		server.start();
	}

	/** The image of the tile in row {@code row}, column {@code column}. */
	private static ImageView tile(MainActivity main, int row, int column) {
		// Tiles are LinearLayouts in TableRows, with the image as child 0 and the title as child
		// 1.
		TableRow tiles = (TableRow) ((TableLayout) main.findViewById(R.id.tableApps)).getChildAt(row);
		return (ImageView) ((LinearLayout) tiles.getChildAt(column)).getChildAt(0);
	}

	/**
	 * The first start is needed to set up the app; the URL is written before the second start
	 * reads its settings.
	 */
	private MainActivity openInfo(String url) {
		firstStart();
		app.getSharedPreferences("settings.properties", 0).edit().putString("info_json_url", url).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		openFromMenu(main, "Info");
		return main;
	}

	@Test
	public void infoShowsTheAppTilesThreeToARowInIdOrderAndItsMenuOpensTheImprint() throws Exception {
		serveInfo(true, 0);
		MainActivity main = openInfo("http://127.0.0.1:8765" + INFO_PATH);

		TableLayout table = (TableLayout) main.findViewById(R.id.tableApps);
		// Four apps at three to a row give two rows holding 3 and 1 tiles.
		assertEquals(2, table.getChildCount());
		List<String> titles = new ArrayList<String>();
		for (int row = 0; row < table.getChildCount(); row++) {
			TableRow tiles = (TableRow) table.getChildAt(row);
			assertEquals(row == 0 ? 3 : 1, tiles.getChildCount());
			for (int i = 0; i < tiles.getChildCount(); i++) {
				titles.add(((TextView) ((LinearLayout) tiles.getChildAt(i)).getChildAt(1)).getText().toString());
			}
		}
		assertEquals(Arrays.asList("Suppen to go", "Salate", "Brot backen", "Kuchen leicht"), titles);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layoutHeader).getVisibility());

		// Row 0, column 1 is the second app by id, Salate.
		ImageView tile = tile(main, 0, 1);
		assertNotNull(tile.getDrawable());
		tap(tile);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=org.example.salate", store.getDataString());

		tapMenu(main, R.id.action_imprint);
		ImprintActivity imprint = follow(main, ImprintActivity.class);
		assertTrue(imprint.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ImprintFragment);
		assertEquals("Impressum", title(imprint));
		assertEquals("file:///android_asset/imprint.html",
				shadowOf((WebView) imprint.findViewById(R.id.web_imprint)).getLastLoadedUrl());
	}

	@Test
	public void tilesShowTheirImagesWithoutAContentLengthAndAfterNineBrokenDownloads() throws Exception {
		serveInfo(false, 0);
		assertNotNull(tile(openInfo("http://127.0.0.1:8765" + INFO_PATH), 0, 0).getDrawable());
		server.stop(0);

		// Nine cut-off salate.png downloads in a row must still end with the image shown.
		serveInfo(true, 9);
		assertNotNull(tile(openInfo("http://127.0.0.1:8765" + INFO_PATH), 0, 1).getDrawable());
	}

	@Test
	public void leavingTheInfoBeforeItHasLoadedKeepsTheAppRunning() throws Exception {
		serveInfo(true, 0);
		List<Runnable> loading = new ArrayList<Runnable>();
		// Queues the loading tasks instead of running them inline, so they run only after the Info
		// screen has been left.
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
		MainActivity main = openInfo("http://127.0.0.1:8765" + INFO_PATH);
		openFromMenu(main, "Rezepte");
		for (Runnable task : loading) {
			task.run();
		}
		idle();
		assertTrue(content(main) instanceof RecipeListFragment);
	}

	@Test
	public void withNothingListeningTheInfoShowsNoTilesButTheManual() {
		// Port 9 on the local host is where the test expects no listener, so the request fails.
		MainActivity main = openInfo("http://127.0.0.1:9" + INFO_PATH);
		assertEquals(0, ((TableLayout) main.findViewById(R.id.tableApps)).getChildCount());
		assertEquals(View.GONE, main.findViewById(R.id.layoutHeader).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.progressBar1).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.txtManual).getVisibility());
	}
}
