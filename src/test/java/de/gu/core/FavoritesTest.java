/*
 * Exercises favourites through the recipe detail's heart button and the favourites list's delete
 * mode. The list screen is reached with follow, which starts the activity the detail launched.
 * Results are checked both on screen and through the Favorite model's count.
 */
package de.gu.core;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import de.gu.core.fragment.FavoritesFragment;
import de.gu.core.model.Favorite;
import de.gu.core.model.Recipe;
import de.gu.sistogo.R;

public class FavoritesTest extends AppTestCase {

	/**
	 * Starts the app and taps the heart once in each listed recipe's detail; the main activity is
	 * returned so the caller can follow its last launch.
	 */
	private MainActivity addFavorites(int... indexes) {
		MainActivity main = start();
		for (int index : indexes) {
			tap(openRecipe(main, index).findViewById(R.id.btnFavorite));
		}
		return main;
	}

	@Test
	public void heartAddsTheRecipeOnceAndOpensTheFavourites() {
		MainActivity main = start();
		RecipeDetailActivity detail = openRecipe(main, 3);
		tap(detail.findViewById(R.id.btnFavorite));
		// A second tap in the same detail must leave the favourite count at one.
		tap(detail.findViewById(R.id.btnFavorite));
		assertEquals(1, Favorite.count(app));

		MainActivity favorites = follow(detail, MainActivity.class);
		assertTrue(content(favorites) instanceof FavoritesFragment);
		assertEquals("Favoriten", title(favorites));
		assertEquals(Collections.singletonList("Tomatenbrot"),
				rows((ListView) favorites.findViewById(R.id.listRecipe), R.id.txtRecipeName));
	}

	@Test
	public void filledHeartRemovesTheFavourite() {
		MainActivity main = addFavorites(1);
		RecipeDetailActivity detail = openRecipe(main, 1);
		tap(detail.findViewById(R.id.btnFavorite));
		assertEquals(0, Favorite.count(app));

		// Goes round the UI: the model's create and delete must also leave no favourite behind.
		Recipe recipe = Recipe.findByRecipeId(app, "r-03");
		Favorite.createOrUpdate(app, recipe);
		Favorite.delete(app, Favorite.findByRecipe(app, recipe));
		assertEquals(0, Favorite.count(app));
	}

	@Test
	public void deleteModeDeletesTheCheckedFavouritesThenAll() {
		// Rows 0, 1 and 2 of the overview become favourites, and following the last heart tap
		// opens their list.
		MainActivity favorites = follow(addFavorites(0, 1, 2), MainActivity.class);
		ListView list = (ListView) favorites.findViewById(R.id.listRecipe);

		tapMenu(favorites, R.id.action_recipeList_menu_delete);
		assertEquals(View.VISIBLE, favorites.findViewById(R.id.layoutToolbar).getVisibility());
		View row = list.getAdapter().getView(1, null, list);
		// Checking row 1 (Linsensuppe) marks it, so the delete below keeps Gurkensalat and
		// Ofengemüse.
		tap(row.findViewById(R.id.checkDelete));
		assertTrue(((CheckBox) row.findViewById(R.id.checkDelete)).isChecked());
		tap(favorites.findViewById(R.id.btnDelete));
		assertEquals(View.GONE, favorites.findViewById(R.id.layoutToolbar).getVisibility());
		assertEquals(Arrays.asList("Gurkensalat mit Dill", "Ofengemüse mit Feta"), rows(list, R.id.txtRecipeName));
		assertEquals(2, Favorite.count(app));

		tapMenu(favorites, R.id.action_recipeList_menu_delete);
		// Delete mode is entered again, since the previous delete closed the toolbar.
		tap(favorites.findViewById(R.id.btnDeleteAll));
		assertEquals(0, Favorite.count(app));
		assertEquals(View.VISIBLE, favorites.findViewById(R.id.txtNoRecipes).getVisibility());
	}
}
