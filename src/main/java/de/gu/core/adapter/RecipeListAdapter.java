/*
 * Shows recipes as rows with a title, an optionally recipe-coloured title and a per-recipe
 * drawable, plus a checkbox per row in delete mode. Checked recipes collect in deleteList, which
 * outlives row recycling; deleteSelected then deletes their favourites, drops them from the shown
 * list and refreshes. setDeleteMode and setRecipes only store their value and do not notify the
 * list view themselves.
 */
package de.gu.core.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import de.gu.core.model.Favorite;
import de.gu.core.model.Recipe;
import de.gu.core.properties.AppProperties;
import de.gu.sistogo.R;

import java.util.ArrayList;
import java.util.List;

public class RecipeListAdapter extends BaseAdapter {

	private final Context context;
	private List<Recipe> recipes;
	private AppProperties properties;
	private boolean deleteMode = false;
	/**
	 * Recipes checked for deletion, kept across getView calls so that a recycled checkbox can be
	 * restored to the right state.
	 */
	private List<Recipe> deleteList = new ArrayList<Recipe>();

	public RecipeListAdapter(final Context context, List<Recipe> recipes) {
		super();
		this.context = context;
		this.recipes = recipes;
		this.properties = new AppProperties(context);
	}

	@Override
	public int getCount() {
		return (recipes != null) ? recipes.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (recipes != null) ? recipes.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.fragment_recipe_list_item,
					null);
		}
		final Recipe recipe = recipes.get(position);

		((TextView) convertView.findViewById(R.id.txtRecipeName)).setText(recipe
				.getTitle());

		if (properties.useRecipeColorsInRecipeLists()) {
			((TextView) convertView.findViewById(R.id.txtRecipeName)).setTextColor(Color
					.rgb(recipe.getColorcodeAR(), recipe.getColorcodeAG(),
					recipe.getColorcodeAB()));
		}

		// Icon nach Rezept setzen
		int ressourceId = context.getResources().getIdentifier(
				"img_" + recipe.getId().replaceAll("-", "_") + "_list",
				"drawable", context.getPackageName());
		if (ressourceId > 0) {
			((ImageView) convertView.findViewById(R.id.imgRecipe))
					.setImageDrawable(context.getResources().getDrawable(
							ressourceId));
		}

		if (deleteMode) {
			convertView.findViewById(R.id.checkDelete).setVisibility(View.VISIBLE);
			CheckBox check = ((CheckBox) convertView.findViewById(R.id.checkDelete));
			// A new listener is attached on every call, replacing the one bound to the recipe this
			// recycled row showed before.
			check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						// restoring the check state below also fires this listener
						if(!deleteList.contains(recipe)){
							deleteList.add(recipe);
						}
					} else {
						deleteList.remove(recipe);
					}
				}
			});
			if(deleteList.contains(recipe)){
				check.setChecked(true);
			} else {
				check.setChecked(false);
			}
		} else {
			convertView.findViewById(R.id.checkDelete).setVisibility(View.GONE);
		}

		return convertView;
	}

	public void setRecipes(List<Recipe> recipes) {
		this.recipes = recipes;
	}
	
	public void deleteSelected(){
		for(Recipe recipe : deleteList){
			// Each checked recipe has its favourite deleted and is removed from the shown list;
			// deleteList is then emptied so the next delete mode starts with nothing checked.
			Favorite.deleteByRecipe(context, recipe);
			recipes.remove(recipe);
		}
		deleteList.clear();
		notifyDataSetChanged();
	}
	
	public void setDeleteMode(boolean deleteMode){
		// Only the flag changes; rows show or hide their checkboxes at their next getView.
		this.deleteMode = deleteMode;
	}
}
