/*
 * Feeds a list view with one row per ingredient mapping of a recipe, loaded at construction and
 * reloaded when the amount mode changes; each row shows the mapping's original text in its amount
 * field.
 */
package de.gu.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.gu.core.model.RecipeIngredientMap;
import de.gu.sistogo.R;

import java.util.List;

public class RecipeDetailsIngredientsAdapter extends BaseAdapter {

	/**
	 * Holds the amount mode the list was loaded with; it starts true to match the constructor's
	 * query.
	 */
	private boolean defaultAmount = true;
	private Context context;
	private String recipeId;
	private List<RecipeIngredientMap> recipeIngredientMapsList;

	public RecipeDetailsIngredientsAdapter(Context context, String recipeId) {
		super();
		this.context = context;
		this.recipeId = recipeId;
		this.recipeIngredientMapsList = RecipeIngredientMap.findAllByRecipe(
				context, recipeId, true);
	}

	@Override
	public int getCount() {
		return recipeIngredientMapsList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// A fresh row is inflated on every call, so convertView is never reused here.
		convertView = inflater.inflate(
				R.layout.fragment_recipedetail_ingredients_item, null);

		convertView.findViewById(R.id.txtAmount).setVisibility(View.VISIBLE);
		((TextView) convertView.findViewById(R.id.txtAmount))
				.setText(recipeIngredientMapsList.get(position)
						.getOriginalText());

		return convertView;
	}

	public void setDefaultAmount(boolean defaultAmount) {
		// Reloads and notifies only when the mode really changes; passing the current value again
		// does nothing.
		if (this.defaultAmount != defaultAmount) {
			this.defaultAmount = defaultAmount;
			this.recipeIngredientMapsList = RecipeIngredientMap
					.findAllByRecipe(context, recipeId, defaultAmount);
			notifyDataSetChanged();
		}
	}

}
