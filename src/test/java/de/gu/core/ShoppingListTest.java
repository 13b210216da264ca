/*
 * Exercises the shopping list shown in MainActivity: filling it from recipe detail screens, its
 * by-recipe and by-ingredient views, merged amounts, marking items bought, drag order, deleting,
 * own items, and an alternative delete flow turned on by a style flag. Most tests start from
 * listTwoRecipes. It yields eight rows by recipe, two headers plus three items each, and six items
 * counted in the database. The main field keeps the first activity so a later step can open a
 * recipe from it.
 */
package de.gu.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import de.gu.core.adapter.ShoppingListByIngredientsAdapter;
import de.gu.core.fragment.ShoppingListFragment;
import de.gu.core.model.ShoppingListItem;
import de.gu.core.persistence.DBConnector;
import de.gu.sistogo.R;

public class ShoppingListTest extends AppTestCase {

	private MainActivity main;

	/** Linsensuppe by the detail toolbar, Ofengemüse by the fragment's button: both share the Zwiebel. */
	private MainActivity listTwoRecipes() {
		main = start();
		tap(openRecipe(main, 1).findViewById(R.id.btnShoppingList));
		RecipeDetailActivity detail = openRecipe(main, 2);
		tap(page(detail, 2).findViewById(R.id.btnAddToShoppingList));
		// Returns the MainActivity started from the second detail screen, not main itself.
		return follow(detail, MainActivity.class);
	}

	private static DragSortListView byRecipe(MainActivity list) {
		return (DragSortListView) list.findViewById(R.id.listIngredientsRecipes);
	}

	/**
	 * Each call taps the ingredients tab first, so calling it again after switching tabs rebuilds
	 * the by-ingredient list.
	 */
	private static DragSortListView byIngredient(MainActivity list) {
		tap(list.findViewById(R.id.tabIngredients));
		return (DragSortListView) list.findViewById(R.id.listIngredients);
	}

	@Test
	public void toolbarButtonPutsTheIngredientsOnTheListByRecipe() {
		main = start();
		RecipeDetailActivity detail = openRecipe(main, 1);
		tap(detail.findViewById(R.id.btnShoppingList));
		MainActivity list = follow(detail, MainActivity.class);

		assertTrue(content(list) instanceof ShoppingListFragment);
		assertEquals("Einkaufsliste", title(list));
		assertEquals(Arrays.asList("Linsensuppe", "80 g Linsen", "1 Zwiebel", "1 Karotte"),
				rows(byRecipe(list), R.id.txtAmount));
		assertEquals(3, ShoppingListItem.count(app));
	}

	@Test
	public void byIngredientMergesTheSameIngredientAndShowsFractions() {
		MainActivity list = listTwoRecipes();
		DragSortListView ingredients = byIngredient(list);
		assertEquals(View.GONE, byRecipe(list).getVisibility());
		assertEquals(Arrays.asList("Linsen", "Zwiebeln", "Karotte", "Paprika", "Feta"), rows(ingredients, R.id.txtIngredient));
		// The two onion items, 1 and 1/2, merge to 1.5. That shows as "1 1/2 " with a trailing
		// space because the onion has no unit, and the name turns plural.
		assertEquals(Arrays.asList("80 g", "1 1/2 ", "1 ", "1 ", "50 g"), rows(ingredients, R.id.txtAmount));

		// Writing 0.75 straight into the table makes the onion sum 1 + 0.75 = 1.75. Switching to
		// the recipe tab and back reloads the list, which then shows "1 3/4 ".
		DBConnector.getConnector(app).getWritableDatabase()
				.execSQL("UPDATE recipe_ingredient_maps SET amount = 0.75 WHERE originalText = '1/2 Zwiebel'");
		tap(list.findViewById(R.id.tabRecipe));
		assertEquals("1 3/4 ", rows(byIngredient(list), R.id.txtAmount).get(1));
	}

	@Test
	public void aRecipesItemsShowByIngredient() {
		MainActivity list = listTwoRecipes();
		ListView items = new ListView(list);
		// An adapter built for the single recipe "r-03" lists only its three items. Zwiebel stays
		// singular because nothing is merged with the other recipe.
		items.setAdapter(new ShoppingListByIngredientsAdapter(list, "r-03"));
		assertEquals(Arrays.asList("Linsen", "Zwiebel", "Karotte"), rows(items, R.id.txtIngredient));
	}

	@Test
	public void tapMarksBoughtStrikesItThroughAndMovesItToTheEnd() {
		MainActivity list = listTwoRecipes();
		DragSortListView recipes = byRecipe(list);
		// Row 0 is the Linsensuppe header, so row 1 is "80 g Linsen"; once bought it moves behind
		// the other items of its recipe.
		tapRow(recipes, 1);
		assertEquals(Arrays.asList("Linsensuppe", "1 Zwiebel", "1 Karotte", "80 g Linsen",
				"Ofengemüse mit Feta", "1 Paprika", "1/2 Zwiebel", "50 g Feta"), rows(recipes, R.id.txtAmount));

		DragSortListView ingredients = byIngredient(list);
		// Linsen is already bought and sits last, so row 0 is Zwiebeln. Tapping it moves it behind
		// Linsen.
		tapRow(ingredients, 0);
		assertEquals(Arrays.asList("Karotte", "Paprika", "Feta", "Linsen", "Zwiebeln"), rows(ingredients, R.id.txtIngredient));
		// getInputAdapter is the adapter inside the DragSortListView. Building row 4 from it
		// checks the strike-through flag on the last, bought row.
		View bought = ingredients.getInputAdapter().getView(4, null, ingredients);
		assertTrue((((TextView) bought.findViewById(R.id.txtIngredient)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
	}

	@Test
	public void dragReordersTheIngredientsAndTheOrderIsKept() {
		MainActivity list = listTwoRecipes();
		// Moving position 1 to 3 turns Linsen, Zwiebeln, Karotte, Paprika, Feta into Linsen,
		// Karotte, Paprika, Zwiebeln, Feta. idle lets that order be stored before a fresh activity
		// reads it.
		byIngredient(list).moveItem(1, 3);
		idle();

		MainActivity again = follow(openRecipe(main, 0), MainActivity.class);
		assertEquals(Arrays.asList("Linsen", "Karotte", "Paprika", "Zwiebeln", "Feta"),
				rows(byIngredient(again), R.id.txtIngredient));
	}

	@Test
	public void deleteModeDeletesTheCheckedIngredientThenAll() {
		MainActivity list = listTwoRecipes();
		DragSortListView ingredients = byIngredient(list);
		tapMenu(list, R.id.action_shoppingList_menu_delete);
		assertEquals(View.VISIBLE, list.findViewById(R.id.layoutToolbar).getVisibility());
		tap(ingredients.getInputAdapter().getView(1, null, ingredients).findViewById(R.id.checkDelete));
		// Row 1 is the merged Zwiebeln, which stands for two items, so deleting it takes the count
		// from six to four.
		tap(list.findViewById(R.id.btnDelete));
		assertEquals(Arrays.asList("Linsen", "Karotte", "Paprika", "Feta"), rows(ingredients, R.id.txtIngredient));
		assertEquals(4, ShoppingListItem.count(app));

		tapMenu(list, R.id.action_shoppingList_menu_delete);
		tap(list.findViewById(R.id.btnDeleteAll));
		// Delete all empties the list and hides the delete toolbar again.
		assertEquals(0, ShoppingListItem.count(app));
		assertEquals(View.GONE, list.findViewById(R.id.layoutToolbar).getVisibility());
	}

	@Test
	public void ownIngredientIsAddedInADialog() {
		MainActivity list = listTwoRecipes();
		DragSortListView ingredients = byIngredient(list);
		tapMenu(list, R.id.action_shoppingList_menu_addCustom);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Brötchen");
		tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));

		assertEquals("Brötchen", rows(ingredients, R.id.txtIngredient).get(0));
		// The own item comes first by ingredient. By recipe it sits under an "Eigene Zutaten"
		// header after the eight rows of the two recipes, at indices 8 and 9.
		assertEquals(Arrays.asList("Eigene Zutaten", "Brötchen"), rows(byRecipe(list), R.id.txtAmount).subList(8, 10));

		ShoppingListItem.deleteAllByRecipeId(app, "r-03");
		// Of the seven items, Linsensuppe's three go, leaving Ofengemüse's three plus Brötchen.
		assertEquals(4, ShoppingListItem.count(app));
	}

	@Test
	public void theListComesBackWhenItsViewIsMadeAgain() {
		MainActivity list = listTwoRecipes();
		Fragment fragment = content(list);
		// Detaching and attaching destroy and rebuild the fragment's view. Each commit runs
		// asynchronously, so idle follows it before the rows are counted.
		list.getSupportFragmentManager().beginTransaction().detach(fragment).commit();
		idle();
		list.getSupportFragmentManager().beginTransaction().attach(fragment).commit();
		idle();
		assertEquals(8, rows(byRecipe(list), R.id.txtAmount).size());
	}

	@Test
	public void alternativeConceptAsksInADialogWhatToDelete() throws Exception {
		MainActivity list = listTwoRecipes();
		style(content(list), "recipelist_use_alternative_concept");

		tapMenu(list, R.id.action_shoppingList_menu_delete);
		// With the alternative concept on, the delete menu opens a list dialog; its second item
		// removes every item.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals(0, ShoppingListItem.count(app));
	}

	@Test
	public void alternativeConceptDeletesWhatIsBoughtNow() throws Exception {
		MainActivity list = listTwoRecipes();
		DragSortListView recipes = byRecipe(list);
		style(content(list), "recipelist_use_alternative_concept");
		style(recipes.getInputAdapter(), "recipelist_use_alternative_concept");
		// Linsen bought, moved to the end of its recipe, then not bought again
		tap(recipes.getInputAdapter().getView(1, null, recipes).findViewById(R.id.checkDelete));
		tap(recipes.getInputAdapter().getView(3, null, recipes).findViewById(R.id.checkDelete));

		tapMenu(list, R.id.action_shoppingList_menu_delete);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		// Linsen ends unchecked, so option 0, delete what is bought, finds nothing and all six
		// items remain.
		assertEquals(6, ShoppingListItem.count(app));
	}
}
