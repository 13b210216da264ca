/*
 * Builds argument Bundles holding a recipe list: each method loads recipes through Recipe (every
 * recipe, or only favorites) and stores them under the same key string, so the reader gets either
 * list the same way.
 */
package de.gu.salate.provider;

import android.content.Context;
import android.os.Bundle;

import de.gu.core.model.Recipe;

import java.util.ArrayList;

public class MenuItemArgumentsProvider {

    public static final Bundle getArgumentsMenuItem2(Context context) {
        Bundle args = new Bundle();
        ArrayList<Recipe> recipes = Recipe.findAll(context);
        // The key is identical in both methods; a reader of these Bundles must use this exact
        // string.
        args.putParcelableArrayList("de.gu.core.RecipeListFragment.recipes", recipes);
        return args;
    }

    public static final Bundle getArgumentsMenuItem7(Context context) {
        Bundle args = new Bundle();
        // Only favorites differ from the method above.
        ArrayList<Recipe> recipes = Recipe.findAllFavorites(context);
        args.putParcelableArrayList("de.gu.core.RecipeListFragment.recipes", recipes);
        return args;
    }
}
