/*
 * Shows the favourite recipes in the list inherited from RecipeListFragment and adds a delete mode
 * to it. The delete menu item turns the mode on, which swaps the menu for an abort item and shows
 * a toolbar with delete-selected and delete-all buttons; either button or abort turns it off
 * again. setDeleteMode uses the menu and inflater captured in onCreateOptionsMenu, so it works
 * only after the options menu exists. The list is reloaded from the stored favourites on every
 * resume.
 */
package de.gu.core.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.gu.core.model.Favorite;
import de.gu.core.model.Recipe;
import de.gu.sistogo.R;

import java.util.ArrayList;

/**
 * List the favorite recipes
 */
public class FavoritesFragment extends RecipeListFragment {
    private LinearLayout layoutToolbar;
    private ListView listRecipes;
    private Button btnDelete;
    private Button btnDeleteAll;
    private MenuInflater inflater;
    private Menu optionsMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        setMenuVisibility(true);

        btnDelete = (Button) view.findViewById(R.id.btnDelete);
        btnDeleteAll = (Button) view.findViewById(R.id.btnDeleteAll);
        layoutToolbar = (LinearLayout) view.findViewById(R.id.layoutToolbar);
        listRecipes = (ListView) view.findViewById(R.id.listRecipe);

        // Calls the adapter's deleteSelected, leaves delete mode, and shows the empty-list text
        // when no rows remain.
        btnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                adapter.deleteSelected();
                setDeleteMode(false);
                adapter.notifyDataSetChanged();

                if (adapter.getCount() == 0) {
                    view.findViewById(R.id.txtNoRecipes)
                            .setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.txtNoRecipes)
                            .setVisibility(View.GONE);
                }

            }
        });

        btnDeleteAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes every stored favourite, then empties the adapter directly instead of
                // reloading, so the empty-list text is always shown.
                Favorite.deleteAll(getActivity());
                adapter.setRecipes(new ArrayList<Recipe>());
                setDeleteMode(false);
                adapter.notifyDataSetChanged();

                view.findViewById(R.id.txtNoRecipes)
                        .setVisibility(View.VISIBLE);

            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.inflater = inflater;
        optionsMenu = menu;

        inflater.inflate(R.menu.recipelist, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item returns false so the activity or other fragments can handle it.
        if (item.getItemId() == R.id.action_recipeList_menu_delete) {
            setDeleteMode(true);
            adapter.notifyDataSetChanged();
        } else if (item.getItemId() == R.id.action_recipeList_menu_abort) {
            setDeleteMode(false);
            adapter.notifyDataSetChanged();
        } else {
            return false;
        }

        return true;
    }

    private void setDeleteMode(boolean mode) {
        adapter.setDeleteMode(mode);

        // Clearing first keeps the old and new menu items from piling up in the same menu.
        optionsMenu.clear();
        inflater.inflate(mode ? R.menu.recipelist_abort : R.menu.recipelist,
                optionsMenu);

        layoutToolbar.setVisibility(mode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        // Reloading on each resume shows changes to the favourites made while this fragment was
        // paused.
        updateRecipes(Recipe.findAllFavorites(getActivity()));

        super.onResume();
    }
}
