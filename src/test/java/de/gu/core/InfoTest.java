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

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.gu.core.fragment.ImprintFragment;
import de.gu.sistogo.R;

public class InfoTest extends AppTestCase {

	private static final String INFO_PATH = "/gu/kochbuch/json/and_kochen/info_play_store.json";

	private HttpServer server;

	@After
	public void stopInfoServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** The info server's stand-in: stubs/info-server served as static files on 127.0.0.1:8765. */
	private void serveInfo() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		server.createContext("/", exchange -> {
			byte[] body = Files.readAllBytes(Paths.get("stubs/info-server", exchange.getRequestURI().getPath()));
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	private MainActivity openInfo(String url) {
		firstStart();
		app.getSharedPreferences("settings.properties", 0).edit().putString("info_json_url", url).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		openFromMenu(main, "Info");
		return main;
	}

	@Test
	public void infoShowsTheAppTilesThreeToARowInIdOrderAndItsMenuOpensTheImprint() throws Exception {
		serveInfo();
		MainActivity main = openInfo("http://127.0.0.1:8765" + INFO_PATH);

		TableLayout table = (TableLayout) main.findViewById(R.id.tableApps);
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

		ImageView tile = (ImageView) ((LinearLayout) ((TableRow) table.getChildAt(0)).getChildAt(1)).getChildAt(0);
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
	public void withNothingListeningTheInfoShowsNoTilesButTheManual() {
		MainActivity main = openInfo("http://127.0.0.1:9" + INFO_PATH);
		assertEquals(0, ((TableLayout) main.findViewById(R.id.tableApps)).getChildCount());
		assertEquals(View.GONE, main.findViewById(R.id.layoutHeader).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.progressBar1).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.txtManual).getVisibility());
	}
}
