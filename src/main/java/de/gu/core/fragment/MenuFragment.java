/*
 * Builds the sliding menu's entries from MenuProperties. For each entry index from 1 up to the
 * configured count that has a title, it inflates a row, sets the title and icon, and puts a
 * three-part separator before every index after the first. Arguments for the target fragment come
 * from a static method named getArgumentsMenuItem plus the index on a provider class, found by
 * reflection, and the action bar title is added to them. A click closes the menu and swaps in a
 * new instance of the target fragment. An optional indicator class per entry fills the row's
 * IndicatorView, and the shopping list indicator is kept so that refreshShoppingListItems can
 * update it.
 */
package de.gu.core.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingMenuActivity;

import de.gu.core.indicator.IndicatorCallable;
import de.gu.core.indicator.ShoppingListIndicatorCallable;
import de.gu.core.model.ShoppingListItem;
import de.gu.core.properties.MenuProperties;
import de.gu.core.view.IndicatorView;
import de.gu.sistogo.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MenuFragment extends Fragment {
	public static final String ARG_USE_TITLE = "de.gu.core.MenuFragment.useTitle";
	/**
	 * Bundle key under which every menu entry stores the action bar title for its target fragment.
	 */
	public static final String ARG_TITLE = "de.gu.core.RecipeListActivity.title";
	public static final String ARG_RECIPES = "de.gu.core.RecipeListFragment.recipes";

	private LinearLayout btnTimer;
	private IndicatorView btnTimerIndicator;
	private int seconds = 0;
	private int minutes;
	private int hours;
	/**
	 * Set only when an entry's indicator is a ShoppingListIndicatorCallable; otherwise it stays
	 * null, which refreshShoppingListItems checks.
	 */
	private IndicatorView btnShoppingListIndicator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recipe_overview_menu, null);
		LinearLayout menu = (LinearLayout) view.findViewById(R.id.menu);

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float density = metrics.density;

		// The casts truncate the pixel dimensions rather than rounding them.
		int separatorTopHeight = (int) getResources().getDimension(R.dimen.fragment_menu_separator_top_height);
		int separatorCenterHeight = (int) getResources().getDimension(R.dimen.fragment_menu_separator_center_height);
		int separatorBottomHeight = (int) getResources().getDimension(R.dimen.fragment_menu_separator_bottom_height);

		int separatorPaddingLeft = (int) getResources().getDimension(R.dimen.activity_left_margin);
		int separatorPaddingRight = (int) getResources().getDimension(R.dimen.activity_right_margin);

		MenuProperties properties = new MenuProperties(getActivity());
		int numberOfMenuEntries = properties.menuItemCount();
		Class<?> argumentsProvider = properties.getMenuItemArgumentsProvider();
		// Entry indexes are 1-based, matching the numbered getters on MenuProperties and the
		// reflective method names.
		for (int i = 1; i <= numberOfMenuEntries; i++) {
			LinearLayout entry = (LinearLayout) inflater.inflate(R.layout.fragment_recipe_overview_menu_item, null);

			int titleId = properties.getMenuItemTitle(i);
			// entries without a title are skipped
			if (titleId > 0) {

				// add separator
				if (i > 1) {
					// The check uses the index, not whether an earlier entry was shown, so if
					// entry 1 has no title, entry 2 still gets a separator above it.
					ImageView separatorTop = new ImageView(getActivity());
					LinearLayout.LayoutParams lpSeparatorTop = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, separatorTopHeight);
					separatorTop.setLayoutParams(lpSeparatorTop);
					separatorTop.setBackgroundColor(getResources().getColor(
							R.color.fragment_menu_separator_top_color));
					separatorTop.setPadding(separatorPaddingLeft, 0, separatorPaddingRight, 0);

					ImageView separatorCenter = new ImageView(getActivity());
					LinearLayout.LayoutParams lpSeparatorCenter = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, separatorCenterHeight);
					separatorCenter.setLayoutParams(lpSeparatorCenter);
					separatorCenter.setBackgroundColor(getResources().getColor(
							R.color.fragment_menu_separator_center_color));
					separatorCenter.setPadding(separatorPaddingLeft, 0, separatorPaddingRight, 0);

					ImageView separatorBottom = new ImageView(getActivity());
					LinearLayout.LayoutParams lpSeparatorBottom = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, separatorBottomHeight);
					separatorBottom.setLayoutParams(lpSeparatorBottom);
					separatorBottom.setBackgroundColor(getResources().getColor(
							R.color.fragment_menu_separator_bottom_color));
					separatorBottom.setPadding(separatorPaddingLeft, 0, separatorPaddingRight, 0);

					// The three views stack vertically in this order: top, center, bottom.
					menu.addView(separatorTop);
					menu.addView(separatorCenter);
					menu.addView(separatorBottom);
				}

				((TextView) entry.findViewById(R.id.btnMenuItem)).setText(titleId);

				int iconId = properties.getMenuItemIcon(i);
				((TextView) entry.findViewById(R.id.btnMenuItem)).setCompoundDrawablesWithIntrinsicBounds(iconId, 0,
						0, 0);

				// For entry 3 this looks up getArgumentsMenuItem3(Context); getDeclaredMethod
				// finds only methods declared on the provider class itself, not inherited ones.
				String methodName = "getArgumentsMenuItem" + i;
				Bundle args = null;
				try {
					Method method = argumentsProvider.getDeclaredMethod(methodName, Context.class);
					if (method != null) {
						// Invoked with a null receiver, so the provider method has to be static
						// and return a Bundle.
						args = (Bundle) method.invoke(null, getActivity());
					}
				} catch (NoSuchMethodException e) {
					// no methodName implemented in arguments provider class, do nothing.
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				// A missing method or a failed call leaves args null, so a fresh Bundle is made to
				// carry the title.
				if (args == null) {
					args = new Bundle();
				}
				args.putString(ARG_TITLE, getString(properties.getMenuItemABTitle(i)));
				// The target class comes from the properties; a null target makes the click only
				// close the menu.
				entry.setOnClickListener(new OnClickMenuItem(properties.getMenuItemTarget(i), args));

				IndicatorCallable indicator;
				try {
					IndicatorView indicatorView = (IndicatorView) entry.findViewById(R.id.indicMenuItem);
					Class<? extends IndicatorCallable> indicatorClass = properties.getMenuItemIndicatorClass(i);
					if (indicatorClass != null) {
						// The indicator class needs an accessible no-argument constructor; if
						// creating it fails, the entry is still added without an indicator. run is
						// called right away, while the view is being built.
						indicator = indicatorClass.newInstance();
						indicator.setContext(getActivity());
						indicator.setIndicatorView(indicatorView);
						indicator.run();
						if (indicator instanceof ShoppingListIndicatorCallable) {
							btnShoppingListIndicator = indicatorView;
						}
					}
				} catch (java.lang.InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

				menu.addView(entry);
			}
		}

		return view;
	}

	public void refreshShoppingListItems() {
		// A count of zero clears the text, so no "0" badge is shown.
		long shoppingListCount = ShoppingListItem.count(getActivity());
		if (btnShoppingListIndicator != null) {
			btnShoppingListIndicator.setText(shoppingListCount > 0 ? Long.toString(shoppingListCount) : "");
		}
	}

	/**
	 * Click handler bound to one entry's target fragment class and argument Bundle.
	 */
	private class OnClickMenuItem implements View.OnClickListener {
		private Class<? extends Fragment> fragmentClass;
		private Bundle arguments;

		public OnClickMenuItem() {
			this.fragmentClass = null;
			this.arguments = null;
		}

		public OnClickMenuItem(Class<? extends Fragment> fragmentClass) {
			this.fragmentClass = fragmentClass;
			this.arguments = null;
		}

		public OnClickMenuItem(Class<? extends Fragment> fragmentClass, Bundle arguments) {
			this.fragmentClass = fragmentClass;
			this.arguments = arguments;
		}

		@Override
		public void onClick(View v) {
			((SlidingMenuActivity) getActivity()).toggle();
			if (fragmentClass != null) {
				try {
					// A fresh fragment is created on each click and needs a public no-argument
					// constructor; if creating it fails, the exception is printed and the content
					// stays as it was, though the menu was already toggled.
					Fragment fragmentInstance = fragmentClass.newInstance();
					if (arguments != null) {
						fragmentInstance.setArguments(arguments);
					}
					((SlidingMenuActivity) getActivity()).setContentFragment(fragmentInstance);
				} catch (java.lang.InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
