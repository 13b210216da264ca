/*
 * Checks the recipe detail pager: page counter, title and colour per recipe, the four tabs, the
 * portion toggle, and the menu actions. Pages are read through the pager's fragment tags via the
 * page helper, and the menu actions' results are checked in the model counts and the started
 * intents.
 */
package de.gu.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;

import de.gu.core.model.Favorite;
import de.gu.core.model.Recipe;
import de.gu.core.model.ShoppingListItem;
import de.gu.sistogo.R;

public class RecipeDetailTest extends AppTestCase {

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void recipeOpensAtItsIndexAndArrowsTurnThePages() {
		RecipeDetailActivity detail = openRecipe(start(), 1);
		// The counter is one-based out of four recipes: index 1 shows "2/4".
		assertEquals("2/4", text(detail.getWindow().getDecorView(), R.id.txtRecipeCount));
		assertEquals("Linsensuppe", title(detail));
		assertEquals("1 Portion | 350 kcal | 35 Min", text(page(detail, 1), R.id.txtCalory));
		assertEquals(View.VISIBLE, page(detail, 1).findViewById(R.id.imgPrevious).getVisibility());

		// The next arrow turns to index 2, which updates both the counter and the title.
		tap(page(detail, 1).findViewById(R.id.imgNext));
		assertEquals("3/4", text(detail.getWindow().getDecorView(), R.id.txtRecipeCount));
		assertEquals("Ofengemüse mit Feta", title(detail));
		// Each recipe sets its own colour on the separator under the action bar.
		assertEquals(Color.rgb(130, 80, 15),
				((ColorDrawable) detail.findViewById(R.id.seperatorActionBar).getBackground()).getColor());
	}

	@Test
	public void tabsShowIngredientsInstructionsAndTip() {
		RecipeDetailActivity detail = openRecipe(start(), 2);
		View page = page(detail, 2);

		tap(detail.findViewById(R.id.tabIngredients));
		assertEquals(View.VISIBLE, page.findViewById(R.id.layoutRecipeDetailIngredients).getVisibility());
		// The toolbar shows only on the recipe tab and hides on the others.
		assertEquals(View.GONE, detail.findViewById(R.id.layoutToolbar).getVisibility());
		assertEquals(Arrays.asList("1 Paprika", "1/2 Zwiebel", "50 g Feta"),
				rows((ListView) page.findViewById(R.id.listIngredients), R.id.txtAmount));

		tap(detail.findViewById(R.id.tabInstructions));
		assertEquals(View.GONE, page.findViewById(R.id.layoutRecipeDetailIngredients).getVisibility());
		assertEquals(Arrays.asList("Paprika und Zwiebel in Streifen schneiden und auf ein Blech geben.",
				"Den Feta darüberbröseln und 25 Minuten bei 200 °C backen."),
				rows((ListView) page.findViewById(R.id.innerListInstructions), R.id.txtInstruction));

		tap(detail.findViewById(R.id.tabTipp));
		assertEquals(View.VISIBLE, page.findViewById(R.id.layoutRecipeDetailTipp).getVisibility());
		assertEquals("Statt Feta passt auch Mozzarella.", text(page, R.id.txtTipp));

		tap(detail.findViewById(R.id.tabRecipe));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutToolbar).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.layoutRecipeDetailTipp).getVisibility());
	}

	@Test
	public void portionToggleSwitchesIngredientsAndInstructionsToTheAlternativeAmountAndBack() {
		RecipeDetailActivity detail = openRecipe(start(), 0);
		View page = page(detail, 0);
		tap(detail.findViewById(R.id.tabIngredients));

		// Tapping the persons label switches from 1 to 2 portions, and the amounts double: 1/2
		// Gurke becomes 1 Gurke.
		tap(page.findViewById(R.id.txtPersons));
		assertEquals("2", text(page, R.id.txtPersons));
		assertEquals(Arrays.asList("1 Gurke", "2 TL Dill", "100 g Joghurt"),
				rows((ListView) page.findViewById(R.id.listIngredients), R.id.txtAmount));
		assertEquals("Die Gurken in dünne Scheiben hobeln.",
				rows((ListView) page.findViewById(R.id.innerListInstructions), R.id.txtInstruction).get(0));

		// The portion icon switches back to one portion, halving the amounts again.
		tap(page.findViewById(R.id.icPortionSize));
		assertEquals("1", text(page, R.id.txtPersons));
		assertEquals(Arrays.asList("1/2 Gurke", "1 TL Dill", "50 g Joghurt"),
				rows((ListView) page.findViewById(R.id.listIngredients), R.id.txtAmount));
	}

	@Test
	public void withAppVarsInTheHeaderThePersonsLabelAlsoSwitchesThePortionIcon() throws Exception {
		RecipeDetailActivity detail = openRecipe(start(), 0);
		View page = page(detail, 0);
		// Switches on the header setting in the page fragment's styleProperties before the tap, so
		// the tap also swaps the portion icon.
		style(detail.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerRecipe + ":0"),
				"show_appvars_in_ingredients_header");
		tap(page.findViewById(R.id.txtPersons));
		Bitmap icon = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.icPortionSize)).getDrawable()).getBitmap();
		assertEquals(R.drawable.ic_persons_2, shadowOf(icon).getCreatedFromResId());

		// A recipe with an id not in the data has no app vars.
		Recipe withoutAppVars = new Recipe();
		withoutAppVars.setId("r-00");
		assertTrue(withoutAppVars.getAppVars(app).isEmpty());
	}

	@Test
	public void menuActionsPutTheRecipeOnTheListIntoTheFavouritesAndShareIt() {
		RecipeDetailActivity detail = openRecipe(start(), 3);
		tap(detail.findViewById(R.id.tabIngredients));

		tapMenu(detail, R.id.action_shoppinglist);
		// Adding recipe 3 to the shopping list stores one item per ingredient, three here.
		assertEquals(3, ShoppingListItem.count(app));
		// Each action also starts the main activity with an extra naming the screen to open.
		assertEquals(MainActivity.ARG_OPEN_SHOPPINGLIST,
				shadowOf(detail).getNextStartedActivity().getStringExtra(MainActivity.ARG_OPEN_KEY));
		tapMenu(detail, R.id.action_favorites);
		assertEquals(1, Favorite.count(app));
		assertEquals(MainActivity.ARG_OPEN_FAVORITES,
				shadowOf(detail).getNextStartedActivity().getStringExtra(MainActivity.ARG_OPEN_KEY));
		tapMenu(detail, R.id.action_share);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());
	}
}
