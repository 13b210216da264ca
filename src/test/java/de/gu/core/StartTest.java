/*
 * Checks the start-up path. The first start copies gu.sqlite to the app's database path, clears
 * the first-start flag and opens the Wecker screen. A later start opens the recipe list with four
 * recipes. A second test checks that the copied database is upgraded to
 * DBConnector.DATABASE_VERSION and that a recipe's notice is stored and read back.
 */
package de.gu.core;

import static org.junit.Assert.*;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import de.gu.core.fragment.AlarmTimerFragment;
import de.gu.core.fragment.RecipeListFragment;
import de.gu.core.model.Recipe;
import de.gu.core.persistence.DBConnector;
import de.gu.core.persistence.Settings;
import de.gu.sistogo.R;

public class StartTest extends AppTestCase {

	@Test
	public void firstStartCopiesDatabaseAndOpensWeckerLaterStartsListRecipes() {
		MainActivity first = firstStart();
		assertTrue(app.getDatabasePath("gu.sqlite").exists());
		assertFalse(Settings.getInstance().isFirstStartup());
		assertTrue(content(first) instanceof AlarmTimerFragment);
		assertEquals("Wecker", title(first));

		// This activity is built after the first start has cleared the flag, so it takes the
		// normal start path.
		MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(content(later) instanceof RecipeListFragment);
		assertEquals("Rezepte", title(later));
		assertEquals(Arrays.asList("Gurkensalat mit Dill", "Linsensuppe", "Ofengemüse mit Feta", "Tomatenbrot"),
				rows((ListView) later.findViewById(R.id.listRecipe), R.id.txtRecipeName));
	}

	@Test
	public void openingTheCopyUpgradesItToVersionTwoWithNotices() {
		start();
		assertEquals(DBConnector.DATABASE_VERSION, DBConnector.getConnector(app).getReadableDatabase().getVersion());

		// A notice saved through createOrUpdate and read back by a fresh lookup shows that the
		// upgraded schema stores it.
		Recipe recipe = Recipe.findByRecipeId(app, "r-03");
		recipe.setNotice("Mit Kreuzkümmel");
		Recipe.createOrUpdate(app, recipe);
		assertEquals("Mit Kreuzkümmel", Recipe.findByRecipeId(app, "r-03").getNotice());
	}
}
