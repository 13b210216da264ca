/*
 * Walks the sliding menu of a later start. The test opens it by tapping the action-bar title,
 * reads the entry titles and the favourites indicator, and then opens every entry in turn. Two
 * parallel lists pair each title with the fragment class its screen must show.
 */
package de.gu.core;

import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.gu.core.fragment.AlarmTimerFragment;
import de.gu.core.fragment.EmergencyFragment;
import de.gu.core.fragment.FavoritesFragment;
import de.gu.core.fragment.InfoFragment;
import de.gu.core.fragment.RecipeListFragment;
import de.gu.core.fragment.SearchFragment;
import de.gu.core.fragment.ShoppingListFragment;
import de.gu.core.fragment.TimerFragment;
import de.gu.core.model.Favorite;
import de.gu.core.model.Recipe;
import de.gu.sistogo.R;

public class MenuTest extends AppTestCase {

	/**
	 * Index i of TITLES belongs with index i of TARGETS, in menu order.
	 */
	private static final List<String> TITLES = Arrays.asList("Wecker", "Rezepte", "Suche", "Einkaufsliste",
			"Küchentimer", "Notfallstipps", "Favoriten", "Info");

	private static final List<Class<? extends Fragment>> TARGETS = Arrays.asList(AlarmTimerFragment.class,
			RecipeListFragment.class, SearchFragment.class, ShoppingListFragment.class, TimerFragment.class,
			EmergencyFragment.class, FavoritesFragment.class, InfoFragment.class);

	@Test
	public void titleOpensTheMenuAndEachEntryShowsItsScreen() throws Exception {
		firstStart();
		// One stored favourite makes the menu's Favoriten indicator read "1".
		Favorite.createOrUpdate(app, Recipe.findByRecipeId(app, "r-02"));
		// Points the info URL at a port with no listener, so opening Info fetches nothing.
		app.getSharedPreferences("settings.properties", 0).edit()
				.putString("info_json_url", "http://127.0.0.1:9/info_play_store.json").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View menuFrame = main.findViewById(com.jeremyfeinstein.slidingmenu.lib.R.id.menu_frame);
		assertEquals(View.GONE, menuFrame.getVisibility());

		tap(main.getSupportActionBar().getCustomView());
		assertEquals(View.VISIBLE, menuFrame.getVisibility());
		LinearLayout menu = (LinearLayout) main.findViewById(R.id.menu);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.getChildCount(); i++) {
			TextView title = (TextView) menu.getChildAt(i).findViewById(R.id.btnMenuItem);
			// Children without a btnMenuItem title are not entries and are skipped.
			if (title != null) {
				titles.add(title.getText().toString());
			}
		}
		assertEquals(TITLES, titles);
		assertEquals("1", indicator(main, "Favoriten"));
		tap(main.getSupportActionBar().getCustomView());
		assertEquals(View.GONE, menuFrame.getVisibility());

		List<List<String>> recipeLists = new ArrayList<List<String>>();
		for (int i = 0; i < TITLES.size(); i++) {
			openFromMenu(main, TITLES.get(i));
			assertEquals(View.GONE, menuFrame.getVisibility());
			assertEquals(TARGETS.get(i), content(main).getClass());
			assertEquals(TITLES.get(i), title(main));
			// Collects rows for each screen whose fragment is a RecipeListFragment: the full
			// overview of four recipes, then a list holding only the favourite stored above.
			if (content(main) instanceof RecipeListFragment) {
				recipeLists.add(rows((ListView) content(main).getView().findViewById(R.id.listRecipe), R.id.txtRecipeName));
			}
		}
		assertEquals(Arrays.asList(Arrays.asList("Gurkensalat mit Dill", "Linsensuppe", "Ofengemüse mit Feta", "Tomatenbrot"),
				Arrays.asList("Gurkensalat mit Dill")), recipeLists);
	}
}
