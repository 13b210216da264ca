/*
 * Shows a list of recipes in a ListView and opens the detail screen for the tapped row. The first
 * creation reads the recipe list, the title and the action-bar title flag from the fragment
 * arguments. Later creations read them from the saved state, under the same keys that
 * onSaveInstanceState writes. onCreate runs before onCreateView, which builds the adapter from
 * whatever list was restored. A host can swap the list at any time through updateRecipes, whether
 * or not the view exists yet.
 */
package de.gu.core.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingMenuActivity;

import de.gu.core.RecipeDetailActivity;
import de.gu.core.adapter.RecipeListAdapter;
import de.gu.core.model.Recipe;
import de.gu.sistogo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Darstellung einer Liste von Rezepten.
 */
public class RecipeListFragment extends SherlockFragment {

	/**
	 * Stays null until arguments, saved state or updateRecipes supply a list; a null list and an
	 * empty list both show the no-recipes text.
	 */
	protected List<Recipe> recipes = null;
	protected RecipeListAdapter adapter;
	private String title;
	private View view;
	
	/** Ob der Titel als eigene Ansicht in der Actionbar gesetzt wird */
	private boolean useActionbarTitle = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);

		// Every argument is optional, and a missing flag leaves the title view on.
		if (savedInstanceState == null) {
			if (this.getArguments() != null) {
				if (this.getArguments().containsKey("de.gu.core.RecipeListFragment.recipes")) {
					this.recipes = this.getArguments().getParcelableArrayList("de.gu.core.RecipeListFragment.recipes");
				}
				if (this.getArguments().containsKey("de.gu.core.RecipeListActivity.title")) {
					this.title = this.getArguments().getString("de.gu.core.RecipeListActivity.title");
				}
				this.useActionbarTitle =
						this.getArguments().getBoolean("de.gu.core.MenuFragment.useTitle", true);
			}
		} else {
			// The recipes stay null here when the list was null at save time, because
			// onSaveInstanceState then skips that key.
			this.recipes = savedInstanceState.getParcelableArrayList("de.gu.core.RecipeListFragment.recipes");
			this.title = savedInstanceState.getString("de.gu.core.RecipeListActivity.title");
			this.useActionbarTitle = savedInstanceState.getBoolean("de.gu.core.MenuFragment.useTitle", true);
		}

		// Hosts that manage the action bar themselves, such as the search tab, pass the flag as
		// false so this fragment leaves the custom view alone.
		if (this.useActionbarTitle) {
			// add a clickable custom title view to the action bar
			((SherlockFragmentActivity) this.getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
			((SherlockFragmentActivity) this.getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
			LayoutInflater inflator = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflator.inflate(R.layout.actionbar_textview, null);
			((TextView) v.findViewById(R.id.title)).setText(this.title);
			v.findViewById(R.id.title).setBackgroundResource(R.drawable.actionbar_list_selector);
			v.findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Inside a sliding-menu activity the title opens or closes the menu; in any
					// other activity it acts as Up to the parent activity.
					if (getActivity() instanceof SlidingMenuActivity) {
						((SlidingMenuActivity) getActivity()).toggle();
					} else {
						NavUtils.navigateUpFromSameTask(getActivity());
					}
				}
			});
			((SherlockFragmentActivity) this.getActivity()).getSupportActionBar().setCustomView(v);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The cast requires recipes to be an ArrayList, which lists from arguments or saved state
		// are.
		if (this.recipes != null) {
			outState.putParcelableArrayList("de.gu.core.RecipeListFragment.recipes", (ArrayList<Recipe>)this.recipes);
		}
		outState.putString("de.gu.core.RecipeListActivity.title", this.title);
		outState.putBoolean("de.gu.core.MenuFragment.useTitle", this.useActionbarTitle);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		this.view = inflater.inflate(R.layout.fragment_recipe_list, null);
		
		// The adapter starts with the list held at this moment; later lists reach it only through
		// updateRecipes.
		this.adapter = new RecipeListAdapter(this.getActivity(), this.recipes);
		((ListView)this.view.findViewById(R.id.listRecipe)).setAdapter(this.adapter);

		((ListView)this.view.findViewById(R.id.listRecipe)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				Intent intent = new Intent(getActivity(), RecipeDetailActivity.class);
				Bundle args = new Bundle();
				// The whole list travels with the tapped position, so tapping the third row sends
				// index 2 into that same list.
				args.putParcelableArrayList("de.gu.recipeDetailActivity.recipes", (ArrayList<Recipe>)RecipeListFragment.this.recipes);
				args.putInt("de.gu.core.recipeDetailFragment.recipeIndex", position);
				intent.putExtras(args);
				startActivity(intent);
			}
		});

		if (this.recipes == null || this.recipes.size() == 0) {
			this.view.findViewById(R.id.txtNoRecipes).setVisibility(View.VISIBLE);
		}
		
		return this.view;
	}

	/**
	 * The field is always stored, while the view and adapter are touched only if they already
	 * exist. An empty search result shows the no-recipes text, and a later non-empty result hides
	 * it again.
	 */
	public void updateRecipes(final List<Recipe> recipes) {
		this.recipes = recipes;
		
		if (this.view != null && (recipes == null || recipes.size() == 0)) {
			this.view.findViewById(R.id.txtNoRecipes).setVisibility(View.VISIBLE);
		} else if (view != null) {
			this.view.findViewById(R.id.txtNoRecipes).setVisibility(View.GONE);
		}

		if (this.adapter != null) {
			this.adapter.setRecipes(recipes);
			this.adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
}
