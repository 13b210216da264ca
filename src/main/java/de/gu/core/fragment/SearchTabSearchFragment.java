/*
 * Shows a query field above an embedded recipe list and refreshes the list as the text changes.
 * The list fragment is created once with all recipes and with its action-bar title flag off, so
 * the hosting search screen keeps control of the action bar. After recreation the list is found
 * again by its tag. Text of two or more characters runs a query, and empty text restores all
 * recipes.
 */
package de.gu.core.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.gu.core.model.Recipe;
import de.gu.sistogo.R;

import java.util.ArrayList;

public class SearchTabSearchFragment extends Fragment {
	
	private RecipeListFragment fragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_tab_search, null);
		EditText editQuery = (EditText) view.findViewById(R.id.editQuery);
		editQuery.addTextChangedListener(this.editTextWatcher);
	
		if (savedInstanceState != null) {
			// the fragment manager has restored the list
			this.fragment = (RecipeListFragment) this.getActivity().getSupportFragmentManager().findFragmentByTag("de.gu.core.SearchTabSearchFragment.list");
		} else {
			ArrayList<Recipe> recipes = Recipe.findAll(this.getActivity());
						
			this.fragment = new RecipeListFragment();
			
			Bundle args = new Bundle();
			args.putParcelableArrayList("de.gu.core.RecipeListFragment.recipes", recipes);
			args.putBoolean("de.gu.core.MenuFragment.useTitle", false);
			this.fragment.setArguments(args);
						
			FragmentTransaction ft = this.getActivity().getSupportFragmentManager().beginTransaction();
			// replace removes whatever already sits in the placeholder before adding the list.
			ft.replace(R.id.fragmentPlaceholder, this.fragment, "de.gu.core.SearchTabSearchFragment.list");
			ft.commit();
		}
		
		return view;
	}
	
	private TextWatcher editTextWatcher = new TextWatcher() {
		
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		public void afterTextChanged(Editable s) {
			// One character changes nothing, so the list keeps its previous results: typing "ab"
			// runs a query, deleting back to "a" keeps the "ab" results, and clearing the field
			// shows all recipes again.
			if (s.toString().length() >= 2) {
				ArrayList<Recipe> recipes = Recipe.findByQuery(getActivity(), s.toString());
				fragment.updateRecipes(recipes);
			} else if (s.toString().length() == 0) {
				ArrayList<Recipe> recipes = Recipe.findAll(getActivity());
				fragment.updateRecipes(recipes);
			}
		}
	};

}
