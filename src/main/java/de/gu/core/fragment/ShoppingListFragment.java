/*
 * Shows the shopping list in two switchable forms, grouped by recipe and as a flat ingredient
 * list, each in a drag-sortable list view. The two list adapters are built off the UI thread by
 * AdapterTask, and only then are the lists, tabs and delete buttons wired to them. Reordering in
 * one list refreshes the other through a DropTask. A shared delete mode switches both adapters,
 * the options menu and the toolbar together. The options menu starts it either directly or through
 * a dialog, and the buttons or the dialog result end it.
 */
package de.gu.core.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingMenuActivity;
import com.mobeta.android.dslv.DragSortListView;

import de.gu.core.MainActivity;
import de.gu.core.adapter.ShoppingListByIngredientsAdapter;
import de.gu.core.adapter.ShoppingListByRecipesAdapter;
import de.gu.core.fragment.dialog.ShoppingListDeleteDialogFragment;
import de.gu.core.listener.OnDialogDismissListener;
import de.gu.core.model.ShoppingListItem;
import de.gu.core.properties.StyleProperties;
import de.gu.core.view.TabView;
import de.gu.sistogo.R;

public class ShoppingListFragment extends SherlockFragment implements TabView.TabListener {

	private MenuInflater inflater;

	private TabView tabRecipe;
	private TabView tabIngredients;

	private Button btnDelete;
	private Button btnDeleteAll;

	private View view;

	private String title;

	private DragSortListView listIngredients;
	private DragSortListView listIngredientsRecipes;

	private Menu menu;

	private ShoppingListByRecipesAdapter shoppingListByRecipesAdapter;
	private ShoppingListByIngredientsAdapter shoppingListByIngredientsAdapter;

	private StyleProperties styleProperties;

	private LinearLayout layoutToolbar;

	// a task runs only once: each view gets a new one
	private class AdapterTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Builds both adapters off the UI thread. Until this has run, the adapter fields are null,
		 * so tab, menu and delete handling must not run before onPostExecute.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			shoppingListByRecipesAdapter = new ShoppingListByRecipesAdapter(getActivity());
			shoppingListByIngredientsAdapter = new ShoppingListByIngredientsAdapter(getActivity());

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			listIngredientsRecipes.setAdapter(shoppingListByRecipesAdapter);
			listIngredients.setAdapter(shoppingListByIngredientsAdapter);

			listIngredients.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Marks the tapped row as bought, then reloads the ingredient data so the
					// change is shown.
					shoppingListByIngredientsAdapter.setBought(position);
					shoppingListByIngredientsAdapter.refreshData();

				}

			});
			listIngredientsRecipes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					shoppingListByRecipesAdapter.setBought(position);
					shoppingListByRecipesAdapter.notifyDataSetChanged();
				}

			});

			// Both lists get a drop listener, but no remove listener is set, so drag-to-remove is
			// not active.
			listIngredients.setDropListener(dropListenerIngredients);
			listIngredientsRecipes.setDropListener(dropListenerRecipes);

			// The same scroll profile is set on both lists.
			listIngredientsRecipes.setDragScrollProfile(scrollProfileIngredients);
			listIngredients.setDragScrollProfile(scrollProfileIngredients);

			tabRecipe.setTabListener(ShoppingListFragment.this);
			tabIngredients.setTabListener(ShoppingListFragment.this);
			btnDelete.setOnClickListener(new de.gu.core.listener.OnClickBtnDeleteListener(ShoppingListFragment.this,
					tabRecipe, shoppingListByIngredientsAdapter, shoppingListByRecipesAdapter));
			btnDeleteAll.setOnClickListener(new de.gu.core.listener.OnClickBtnDeleteAllListener(ShoppingListFragment.this,
					shoppingListByIngredientsAdapter, shoppingListByRecipesAdapter));

		}

	}
	/**
	 * Moves the dragged ingredient by removing it and inserting it at the target index. It then
	 * lets the adapter renumber its order and redraw. The recipe view is refreshed afterwards
	 * through a DropTask, so its grouping reflects the new order.
	 */
	private DragSortListView.DropListener dropListenerIngredients = new DragSortListView.DropListener() {

		@Override
		public void drop(int from, int to) {
			ShoppingListItem item = (ShoppingListItem) shoppingListByIngredientsAdapter.getItem(from);
			shoppingListByIngredientsAdapter.remove(item);
			shoppingListByIngredientsAdapter.insert(item, to);

			shoppingListByIngredientsAdapter.reorder();
			shoppingListByIngredientsAdapter.notifyDataSetChanged();

			DropTask task = new DropTask();
			task.execute(shoppingListByRecipesAdapter);

		}

	};

	private DragSortListView.RemoveListener removeListenerIngredients = new DragSortListView.RemoveListener() {

		@Override
		public void remove(int which) {
			shoppingListByIngredientsAdapter.remove((ShoppingListItem) shoppingListByIngredientsAdapter.getItem(which));
		}

	};
	/**
	 * While a drag nears the list edge, w is the position inside the scroll region. Above 0.8 the
	 * speed becomes count × 1000, so 20 items give 20000. Below that it is 5 × w, so 0.5 gives
	 * 2.5.
	 */
	private DragSortListView.DragScrollProfile scrollProfileIngredients = new DragSortListView.DragScrollProfile() {

		@Override
		public float getSpeed(float w, long t) {
			if (w > 0.8f) {
				return shoppingListByIngredientsAdapter.getCount() / 0.001f;
			} else {
				return 5.0f * w;
			}
		}
	};
	/**
	 * Accepts a drop only if the target lies strictly between the item's own recipe title and the
	 * next title, so items cannot leave their recipe. For example, with a title at 3 and the next
	 * at 8, moving 5 to 6 is applied. Moving it to 3 or 8 is ignored and the list stays unchanged.
	 */
	private DragSortListView.DropListener dropListenerRecipes = new DragSortListView.DropListener() {

		@Override
		public void drop(int from, int to) {
			ShoppingListItem item = (ShoppingListItem) shoppingListByRecipesAdapter.getItem(from);
			if (to > shoppingListByRecipesAdapter.getTitlePositionOfItem(from)
					&& to < shoppingListByRecipesAdapter.getNextTitlePositionOfItem(from)) {
				shoppingListByRecipesAdapter.remove(from);
				shoppingListByRecipesAdapter.insert(item, to);
				shoppingListByRecipesAdapter.reorder(from);
				shoppingListByRecipesAdapter.notifyDataSetChanged();

				DropTask task = new DropTask();
				task.execute(shoppingListByIngredientsAdapter);

			}
		}

	};

	private DragSortListView.RemoveListener removeListenerRecipes = new DragSortListView.RemoveListener() {

		@Override
		public void remove(int which) {

		}

	};
	private DragSortListView.DragScrollProfile scrollProfileRecipes = new DragSortListView.DragScrollProfile() {

		@Override
		public float getSpeed(float w, long t) {
			if (w > 0.8f) {
				return shoppingListByIngredientsAdapter.getCount() / 0.001f;
			} else {
				return 5.0f * w;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		styleProperties = new StyleProperties(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent, and the returned view is kept in a field for
		// later lookups.
		view = inflater.inflate(R.layout.fragment_shoppinglist, null);

		setHasOptionsMenu(true);

		// On first creation the title comes from the fragment arguments. If there are none, the
		// exception is only logged and the title stays null. After recreation the title comes from
		// the state saved under the same key in onSaveInstanceState.
		if (savedInstanceState == null) {
			try {
				title = getArguments().getString("de.gu.core.RecipeListActivity.title");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			title = savedInstanceState.getString("de.gu.core.RecipeListActivity.title");
		}
		// Für den CustomView
		((SherlockFragmentActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
		((SherlockFragmentActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
		// Replaces the action bar title with a custom text view whose click toggles the sliding
		// menu. The casts require the host activity to be both a SherlockFragmentActivity and a
		// SlidingMenuActivity.
		LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbar_textview, null);
		((TextView) v.findViewById(R.id.title)).setText(title);
		v.findViewById(R.id.title).setBackgroundResource(R.drawable.actionbar_list_selector);
		v.findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((SlidingMenuActivity) getActivity()).toggle();

			}
		});
		((SherlockFragmentActivity) getActivity()).getSupportActionBar().setCustomView(v);

		btnDelete = (Button) view.findViewById(R.id.btnDelete);
		btnDeleteAll = (Button) view.findViewById(R.id.btnDeleteAll);
		layoutToolbar = (LinearLayout) view.findViewById(R.id.layoutToolbar);
		listIngredientsRecipes = (DragSortListView) view.findViewById(R.id.listIngredientsRecipes);
		listIngredients = (DragSortListView) view.findViewById(R.id.listIngredients);

		tabRecipe = (TabView) view.findViewById(R.id.tabRecipe);
		tabIngredients = (TabView) view.findViewById(R.id.tabIngredients);

		// Started last, because onPostExecute uses every view field assigned above.
		new AdapterTask().execute();

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		outState.putString("de.gu.core.RecipeListActivity.title", title);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onTabSelected(TabView tab) {
		setDeleteMode(false);
		if (tab == tabRecipe) {
			shoppingListByRecipesAdapter.refreshData();
			tabIngredients.setSelected(false);

			listIngredients.setVisibility(View.GONE);
			listIngredientsRecipes.setVisibility(View.VISIBLE);
		} else if (tab == tabIngredients) {
			shoppingListByIngredientsAdapter.refreshData();
			tabRecipe.setSelected(false);

			listIngredients.setVisibility(View.VISIBLE);
			listIngredientsRecipes.setVisibility(View.GONE);
		}
	}

	@Override
	public void onTabUnselected(TabView tab) {

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Kept so setDeleteMode can later clear and refill the menu. setDeleteMode therefore needs
		// this to have run first.
		this.inflater = inflater;
		this.menu = menu;
		inflater.inflate(R.menu.shoppinglist_by_ingredients, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// With the alternative concept, delete is offered through a dialog. Any existing fragment
		// tagged "dialog" is removed first so only one is shown. The dialog result 1 deletes the
		// selection, 2 deletes everything, and any other value does nothing. Without it, the
		// inline delete mode with its toolbar is used.
		if (item.getItemId() == R.id.action_shoppingList_menu_delete) {
			if (styleProperties.recipelistUseAlternativeConcept()) {
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
				if (prev != null) {
					ft.remove(prev);
				}

				ft.addToBackStack(null);

				// Create and show the dialog.
				ShoppingListDeleteDialogFragment newFragment = ShoppingListDeleteDialogFragment.newInstance();
				newFragment.show(ft, "dialog");
				newFragment.setOnDialogDismissListener(new OnDialogDismissListener() {

					@Override
					public void onDismiss(int dismissBy) {
						switch (dismissBy) {
						case 1:
							new de.gu.core.listener.OnClickBtnDeleteListener(ShoppingListFragment.this, tabRecipe,
									shoppingListByIngredientsAdapter, shoppingListByRecipesAdapter).onClick(null);
							break;
						case 2:
							new de.gu.core.listener.OnClickBtnDeleteAllListener(ShoppingListFragment.this,
									shoppingListByIngredientsAdapter, shoppingListByRecipesAdapter).onClick(null);
							break;
						default:
							break;
						}
					}
				});
			} else {
				setDeleteMode(true);
			}
		} else if (item.getItemId() == R.id.action_shoppingList_menu_abort) {
			setDeleteMode(false);
		} else if (item.getItemId() == R.id.action_shoppingList_menu_addCustom) {
			AlertDialog.Builder builder = prepareDialogBuilder(getString(R.string.fragShoppingListDlgIngredient));
			builder.show();
		}
		// Reports every menu item as handled, including ids not matched above.
		return true;
	}

	/**
	 * Sets both adapters, swaps the menu between the abort menu and the normal menu, and shows the
	 * toolbar only in delete mode.
	 */
	public void setDeleteMode(boolean mode) {
		shoppingListByIngredientsAdapter.setDeleteMode(mode);
		shoppingListByRecipesAdapter.setDeleteMode(mode);
		menu.clear();
		inflater.inflate(mode ? R.menu.shoppinglist_abort : R.menu.shoppinglist_by_ingredients, menu);

		layoutToolbar.setVisibility(mode ? View.VISIBLE : View.GONE);

		// Rebinds the visible rows of the ingredient list by passing each existing child view back
		// to getView. For example, with first 4 and last 7, children 0 to 3 are updated for
		// positions 4 to 7.
		int start = listIngredients.getFirstVisiblePosition();
		int last = listIngredients.getLastVisiblePosition();
		for (int i = start; i <= last; i++) {
			View itemView = listIngredients.getChildAt(i - start);
			listIngredients.getAdapter().getView(i, itemView, listIngredients);

		}
	}

	private class OnClickBtnDeleteListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (tabRecipe.getSelected()) {
				shoppingListByRecipesAdapter.deleteSelected();
				shoppingListByRecipesAdapter.notifyDataSetChanged();
				setDeleteMode(false);
				shoppingListByIngredientsAdapter.refreshData();
				shoppingListByIngredientsAdapter.reorder();
			} else {
				shoppingListByIngredientsAdapter.deleteSelected();
				setDeleteMode(false);
				shoppingListByRecipesAdapter.refreshData();
				shoppingListByIngredientsAdapter.reorder();
			}
			((MainActivity) getActivity()).refreshMenu();
			((MenuFragment) ((MainActivity) getActivity()).getMenuFragment()).refreshShoppingListItems();

		}
	}

	private class OnClickBtnDeleteAllListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			ShoppingListItem.deleteAll(getActivity());

			shoppingListByRecipesAdapter.refreshData();
			shoppingListByIngredientsAdapter.refreshData();
			shoppingListByIngredientsAdapter.reorder();

			setDeleteMode(false);
			((MainActivity) getActivity()).refreshMenu();
			((MenuFragment) ((MainActivity) getActivity()).getMenuFragment()).refreshShoppingListItems();

		}

	}

	/**
	 * Static, so it holds no reference to the fragment, only to the adapter it is given.
	 */
	private static class DropTask extends AsyncTask<BaseAdapter, Void, Void> {

		private BaseAdapter adapter;

		@Override
		protected Void doInBackground(BaseAdapter... params) {
			// The background step only stores the adapter. The refresh happens in onPostExecute on
			// the UI thread, after the current drop has finished.
			adapter = params[0];

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The refresh is chosen by runtime type, and any other adapter type is left untouched.
			if (adapter instanceof ShoppingListByIngredientsAdapter) {
				((ShoppingListByIngredientsAdapter) adapter).refreshData();
			} else if (adapter instanceof ShoppingListByRecipesAdapter) {
				((ShoppingListByRecipesAdapter) adapter).refreshData();
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Builds, but does not show, a dialog with a single text field. OK stores the entered text as
	 * a custom ingredient, even if it is empty. It then adds that ingredient to the ingredient
	 * list, reorders it, and reloads the recipe view and the activity menu. Cancel only closes the
	 * dialog.
	 */
	private AlertDialog.Builder prepareDialogBuilder(String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		alert.setTitle("Zutat erstellen");
		alert.setMessage(message);

		// Set an EditText view to get user input
		final EditText input = new EditText(getActivity());
		alert.setView(input);
		input.setHint("Zutat");

		alert.setPositiveButton(getActivity().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				shoppingListByIngredientsAdapter.addCustom(ShoppingListItem.addCustomIngredient(getActivity(), input
						.getText().toString()));
				shoppingListByIngredientsAdapter.notifyDataSetChanged();
				shoppingListByIngredientsAdapter.reorder();

				shoppingListByRecipesAdapter.reinitData();

				((MainActivity) getActivity()).refreshMenu();
			}
		});

		alert.setNegativeButton(getActivity().getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		return alert;
	}

}
