/*
 * Handles a click that empties the shopping list: it deletes the stored items, reloads both
 * adapters, leaves delete mode and refreshes the menu indicators. The fragment's activity is used
 * as the context for deletion and is cast to MainActivity, so the fragment must be attached to one
 * when the click arrives.
 */
package de.gu.core.listener;

import android.view.View;

import de.gu.core.MainActivity;
import de.gu.core.adapter.ShoppingListByIngredientsAdapter;
import de.gu.core.adapter.ShoppingListByRecipesAdapter;
import de.gu.core.fragment.MenuFragment;
import de.gu.core.fragment.ShoppingListFragment;
import de.gu.core.model.ShoppingListItem;

public class OnClickBtnDeleteAllListener implements View.OnClickListener {

    private ShoppingListByIngredientsAdapter shoppingListByIngredientsAdapter;
    private ShoppingListByRecipesAdapter shoppingListByRecipesAdapter;
    private ShoppingListFragment fragment;

    public OnClickBtnDeleteAllListener(ShoppingListFragment fragment,
                                       ShoppingListByIngredientsAdapter shoppingListByIngredientsAdapter,
                                       ShoppingListByRecipesAdapter shoppingListByRecipesAdapter) {
        this.fragment = fragment;
        this.shoppingListByIngredientsAdapter = shoppingListByIngredientsAdapter;
        this.shoppingListByRecipesAdapter = shoppingListByRecipesAdapter;
    }

    @Override
    public void onClick(View arg0) {
        // empty both lists in DB
        ShoppingListItem.deleteAll(fragment.getActivity());
        // notify both adapters
        shoppingListByRecipesAdapter.refreshData();
        // Both adapters are reloaded after the deletion because both draw on the stored shopping
        // list items. The ingredient adapter's reorder follows its reload, so it works on the
        // emptied data.
        shoppingListByIngredientsAdapter.refreshData();
        // reorder
        shoppingListByIngredientsAdapter.reorder();
        // hide deleteBar
        fragment.setDeleteMode(false);
        // update indicator
        ((MainActivity) fragment.getActivity()).refreshMenu();
        ((MenuFragment) ((MainActivity) fragment.getActivity()).getMenuFragment()).refreshShoppingListItems();
    }

}
