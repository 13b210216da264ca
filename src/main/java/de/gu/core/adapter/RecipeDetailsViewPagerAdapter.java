/*
 * Supplies a pager with one RecipeDetailFragment per recipe, passing the recipe, its page index
 * and the page count as fragment arguments. Pages that the pager destroys are also removed from
 * the fragment manager.
 */
package de.gu.core.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import de.gu.core.fragment.RecipeDetailFragment;
import de.gu.core.model.Recipe;

import java.util.ArrayList;
import java.util.List;

public class RecipeDetailsViewPagerAdapter extends FragmentPagerAdapter {

	private FragmentManager fragmentManager;
	private List<Recipe> recipes;

	public RecipeDetailsViewPagerAdapter(Context context,
			ArrayList<Recipe> recipes, FragmentManager fragmentManager) {
		super(fragmentManager);
		this.fragmentManager = fragmentManager;
		this.recipes = recipes;
	}

	@Override
	public Fragment getItem(int index) {

		Bundle arguments = new Bundle();
		// For the third of five recipes, pageNumber is 2 and adapterMax is 5.
		arguments.putParcelable("recipe", recipes.get(index));
		arguments.putInt("pageNumber", index);
		arguments.putInt("adapterMax", getCount());

		Fragment fragment = new RecipeDetailFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages.
		return (recipes != null) ? recipes.size() : 0;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);

		// After the base class detaches the page, the fragment is removed in a separate
		// transaction and its onDestroy is called directly.
		fragmentManager.beginTransaction().remove((Fragment) object).commit();
		((RecipeDetailFragment) object).onDestroy();
	}

	public Recipe getRecipe(int pageNumber) {
		return recipes.get(pageNumber);
	}

}
