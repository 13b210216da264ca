/*
 * Handles a click on the shopping list's delete button: it removes the entries marked in the tab
 * that is showing, updates the other grouping, leaves delete mode and refreshes the menu
 * indicators. The recipe tab's selected state decides which adapter deletes. The fragment's
 * activity is cast to MainActivity.
 */
package de.gu.core.listener;

import android.view.View;

import de.gu.core.MainActivity;
import de.gu.core.adapter.ShoppingListByIngredientsAdapter;
import de.gu.core.adapter.ShoppingListByRecipesAdapter;
import de.gu.core.fragment.MenuFragment;
import de.gu.core.fragment.ShoppingListFragment;
import de.gu.core.view.TabView;

public class OnClickBtnDeleteListener implements View.OnClickListener {

    private ShoppingListByIngredientsAdapter shoppingListByIngredientsAdapter;
    private ShoppingListByRecipesAdapter shoppingListByRecipesAdapter;
    /**
     * Only its selected state is read, to choose which list the marked entries are deleted from.
     */
    private TabView tabRecipe;
    private ShoppingListFragment fragment;

    public OnClickBtnDeleteListener(ShoppingListFragment fragment, TabView tabRecipe,
                                    ShoppingListByIngredientsAdapter shoppingListByIngredientsAdapter,
                                    ShoppingListByRecipesAdapter shoppingListByRecipesAdapter) {
        this.fragment = fragment;
        this.tabRecipe = tabRecipe;
        this.shoppingListByIngredientsAdapter = shoppingListByIngredientsAdapter;
        this.shoppingListByRecipesAdapter = shoppingListByRecipesAdapter;
    }

    @Override
    public void onClick(View arg0) {
        if (tabRecipe.getSelected()) {
            // delete marked recipes from list by recipes
            shoppingListByRecipesAdapter.deleteSelected();

            // After its own deletion, the recipe adapter is notified. The ingredient adapter is
            // then reloaded and reordered so that it reflects the removal.
            shoppingListByRecipesAdapter.notifyDataSetChanged();
            // set deleteMode to false to hide deleteBar
            fragment.setDeleteMode(false);
            // reorder list by ingredients
            shoppingListByIngredientsAdapter.refreshData();
            shoppingListByIngredientsAdapter.reorder();

        } else {
            // delete marked ingredients ListByIngredients
            shoppingListByIngredientsAdapter.deleteSelected();

            // set deleteMode to false
            fragment.setDeleteMode(false);
            // reorder if necessary
            shoppingListByRecipesAdapter.refreshData();
            // In this branch the recipe adapter is reloaded, while the ingredient adapter is
            // reordered after its own deletion without a reload.
            shoppingListByIngredientsAdapter.reorder();
        }
        // update indicator
        ((MainActivity) fragment.getActivity()).refreshMenu();
        ((MenuFragment) ((MainActivity) fragment.getActivity()).getMenuFragment()).refreshShoppingListItems();
    }

}
