/*
 * Drives the search screen of MainActivity under Robolectric and checks which recipes each kind of
 * search yields. The choose tab filters with toggle buttons and opens the result in
 * RecipeListActivity. The search tab filters a recipe list in place as the query text changes.
 * Each test starts the app through the inherited helpers and asserts on visible views and list
 * rows. The expected recipe names follow from the fixed recipe set the tests run against.
 */
package de.gu.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

import de.gu.sistogo.R;

public class SearchTest extends AppTestCase {

	/**
	 * Searches the view tree depth first and returns the first ToggleButton whose text equals
	 * label, or null when none matches. Callers chain calls on the result, so a missing label ends
	 * in a NullPointerException rather than a failed assertion.
	 */
	private static ToggleButton toggle(View view, String label) {
		if (view instanceof ToggleButton && label.equals(((ToggleButton) view).getText().toString())) {
			return (ToggleButton) view;
		}
		// The loop condition repeats the instanceof check, so a leaf view runs zero iterations and
		// falls through to null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ToggleButton found = toggle(((ViewGroup) view).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The xhdpi qualifier fixes the density, so the dimension resource and the button's text size
	 * resolve to the same pixel value; the 0.01 tolerance absorbs float rounding.
	 */
	@Test
	@Config(qualifiers = "xhdpi")
	public void chosenValuesShowTheRecipesThatCarryEveryOne() {
		MainActivity main = start();
		openFromMenu(main, "Suche");
		View choose = main.findViewById(R.id.listChooseOptions);
		assertTrue(choose.isShown());
		assertFalse(main.findViewById(R.id.btnShowRecipes).isEnabled());
		assertEquals(main.getResources().getDimension(R.dimen.fragment_search_tab_choose_textSize),
				toggle(choose, "Frühstück").getTextSize(), 0.01f);

		tap(toggle(choose, "Frühstück"));
		// Picking Hauptgericht leaves Frühstück unchecked, so these two options exclude each
		// other. The result is then filtered by Hauptgericht together with Schnell.
		tap(toggle(choose, "Hauptgericht"));
		assertFalse(toggle(choose, "Frühstück").isChecked());
		tap(toggle(choose, "Schnell"));
		// At the start the button was asserted disabled; only with options chosen is it expected
		// to open the result.
		tap(main.findViewById(R.id.btnShowRecipes));

		RecipeListActivity chosen = follow(main, RecipeListActivity.class);
		assertEquals("Deine Auswahl", title(chosen));
		assertEquals(Collections.singletonList("Gurkensalat mit Dill"),
				rows((ListView) chosen.findViewById(R.id.listRecipe), R.id.txtRecipeName));

		// The custom action bar view leads back to MainActivity. This is checked through the next
		// started intent, not through a running activity.
		tap(chosen.getSupportActionBar().getCustomView());
		assertEquals(MainActivity.class.getName(),
				org.robolectric.Shadows.shadowOf(chosen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void turningTheDeviceWithTheSearchOpenKeepsTheAppRunning() {
		// firstStart runs before the controller is built, so the first-start path is already past.
		// recreate then rebuilds the activity as a configuration change would, and idle lets the
		// queued main-looper work finish.
		firstStart();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		openFromMenu(controller.get(), "Suche");
		controller.recreate();
		idle();
		openFromMenu(controller.get(), "Suche");
		assertTrue(controller.get().findViewById(R.id.listChooseOptions).isShown());
	}

	@Test
	public void searchFindsTitlesAndIngredientsFromTwoLetters() {
		MainActivity main = start();
		openFromMenu(main, "Suche");
		tap(main.findViewById(R.id.tabSearch));
		// The show-recipes button belongs to the choose tab and is hidden once the search tab is
		// active.
		assertFalse(main.findViewById(R.id.btnShowRecipes).isShown());
		EditText query = (EditText) main.findViewById(R.id.editQuery);
		assertTrue(query.isShown());
		ListView list = (ListView) main.findViewById(R.id.listRecipe);

		query.setText("zwiebel");
		assertEquals(Arrays.asList("Linsensuppe", "Ofengemüse mit Feta"), rows(list, R.id.txtRecipeName));
		// A one-letter query leaves the list from "zwiebel" unchanged, so filtering only starts at
		// two letters.
		query.setText("s");
		assertEquals(Arrays.asList("Linsensuppe", "Ofengemüse mit Feta"), rows(list, R.id.txtRecipeName));
		query.setText("suppe");
		assertEquals(Collections.singletonList("Linsensuppe"), rows(list, R.id.txtRecipeName));
		// An empty query brings back the full list of four recipes.
		query.setText("");
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void ownShoppingListIngredientsLeadToNoRecipe() {
		MainActivity main = start();
		openFromMenu(main, "Einkaufsliste");
		tap(main.findViewById(R.id.tabIngredients));
		// Milch and Zwiebel go on the list as the user's own items through the add dialog.
		// Afterwards "milch" finds no recipe, and "zwiebel" finds the same two recipes as before,
		// so own items do not count as recipe ingredients.
		for (String own : Arrays.asList("Milch", "Zwiebel")) {
			tapMenu(main, R.id.action_shoppingList_menu_addCustom);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(dialog).getView()).setText(own);
			tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		}

		openFromMenu(main, "Suche");
		tap(main.findViewById(R.id.tabSearch));
		EditText query = (EditText) main.findViewById(R.id.editQuery);
		ListView list = (ListView) main.findViewById(R.id.listRecipe);
		query.setText("milch");
		assertEquals(0, list.getAdapter().getCount());
		query.setText("zwiebel");
		assertEquals(Arrays.asList("Linsensuppe", "Ofengemüse mit Feta"), rows(list, R.id.txtRecipeName));
	}
}
