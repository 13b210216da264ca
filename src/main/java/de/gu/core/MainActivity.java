/*
 * Hosts a sliding-menu activity whose onCreate applies style settings, copies the bundled database
 * on first startup, installs a menu fragment and chooses one content fragment from an optional
 * intent extra. onCreate also sets FLAG_SHOW_DIALOG, which onStart reads afterwards to decide
 * whether to pop up the alarm dialog when a stored alarm time exists. onResume rebuilds the menu
 * fragment on every resume.
 */
package de.gu.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingMenuActivity;

import de.gu.core.fragment.AlarmTimerFragment;
import de.gu.core.fragment.EmergencyFragment;
import de.gu.core.fragment.FavoritesFragment;
import de.gu.core.fragment.MenuFragment;
import de.gu.core.fragment.RecipeListFragment;
import de.gu.core.fragment.ShoppingListFragment;
import de.gu.core.fragment.TimerFragment;
import de.gu.core.fragment.dialog.AlertTimerDialog;
import de.gu.core.model.Recipe;
import de.gu.core.persistence.DBConnector;
import de.gu.core.persistence.Settings;
import de.gu.core.properties.StyleProperties;
import de.gu.sistogo.R;

public class MainActivity extends SlidingMenuActivity {

	// ===========================================================
	// Constants
	// ===========================================================

	public static final String ARG_OPEN_KEY = "de.gu.core.MainActivity.open";

	/**
	 * These four values are matched against the string stored under ARG_OPEN_KEY to pick the
	 * content fragment that opens.
	 */
	public static final String ARG_OPEN_TIMER = "de.gu.core.MainActivity.timer";

	public static final String ARG_OPEN_SHOPPINGLIST = "de.gu.core.MainActivity.shoppingList";

	public static final String ARG_OPEN_FAVORITES = "de.gu.core.MainActivity.favorites";

	public static final String ARG_OPEN_EMERGENCY = "de.gu.core.MainActivity.emergency";

	// ===========================================================
	// Fields
	// ===========================================================

	public boolean FLAG_SHOW_DIALOG = false;

	/**
	 * Replaced with a fresh instance by refreshMenu, so getMenuFragment returns whichever instance
	 * was installed last.
	 */
	private MenuFragment menuFragment;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Load Styles
		StyleProperties styleProps = new StyleProperties(this);

		// set default style
		getSupportActionBar().setIcon(android.R.color.transparent);

		// on/off for dynamic action bar
		setSlidingActionBarEnabled(styleProps.isSlidingActionBarEnabled());

		// Read once and kept in a local, so the branch below still sees true on the first run even
		// after the setting is cleared.
		boolean firstStartup = Settings.getInstance().isFirstStartup();
		if (firstStartup) {
			// The first-startup setting is cleared only when the copy reports success, so a failed
			// copy is tried again on the next launch.
			if (DBConnector.copyDatabase(this)) {
				Settings.getInstance().setFirstStartup(false);
			}
		}

		menuFragment = new MenuFragment();
		setMenuFragment(menuFragment);

		// Launches that name a target screen suppress the alarm dialog; a value matching none of
		// the four constants leaves no content fragment set.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey(ARG_OPEN_KEY)) {
			FLAG_SHOW_DIALOG = false;
			if (getIntent().getExtras().getString(ARG_OPEN_KEY)
					.equals(ARG_OPEN_SHOPPINGLIST)) {
				Fragment fragment = new ShoppingListFragment();
				Bundle fragmentArgs = new Bundle();
				// Every content fragment receives its title under this same key, whichever branch
				// creates it.
				fragmentArgs.putString("de.gu.core.RecipeListActivity.title",
						getString(R.string.fragShoppingListTitle));
				fragment.setArguments(fragmentArgs);
				setContentFragment(fragment);
			} else if (getIntent().getExtras().getString(ARG_OPEN_KEY)
					.equals(ARG_OPEN_FAVORITES)) {
				Fragment fragment = new FavoritesFragment();
				Bundle fragmentArgs = new Bundle();
				// Favorites are loaded here and handed over as a parcelable list, so the fragment
				// gets the data through its arguments.
				fragmentArgs.putParcelableArrayList(
						"de.gu.core.RecipeListFragment.recipes",
						Recipe.findAllFavorites(this));
				fragmentArgs.putString("de.gu.core.RecipeListActivity.title",
						getString(R.string.fragRecipeListTitleFavorites));
				fragment.setArguments(fragmentArgs);
				setContentFragment(fragment);
			} else if (getIntent().getExtras().getString(ARG_OPEN_KEY)
					.equals(ARG_OPEN_TIMER)) {
				Fragment fragment = new TimerFragment();
				Bundle fragmentArgs = new Bundle();
				fragmentArgs.putString("de.gu.core.RecipeListActivity.title",
						getString(R.string.fragTimerTitle));
				fragment.setArguments(fragmentArgs);
				setContentFragment(fragment);
			} else if (getIntent().getExtras().getString(ARG_OPEN_KEY)
					.equals(ARG_OPEN_EMERGENCY)) {
				Fragment fragment = new EmergencyFragment();
				Bundle fragmentArgs = new Bundle();
				fragmentArgs.putString("de.gu.core.RecipeListActivity.title",
						"Notfallstipps");
				fragment.setArguments(fragmentArgs);
				setContentFragment(fragment);
			}

		} else {
			// Plain launches without the open key allow onStart to show the alarm dialog.
			FLAG_SHOW_DIALOG = true;
			if (firstStartup) {
				// On the very first run the alarm timer screen opens instead of the recipe
				// overview.
				Fragment fragment = new AlarmTimerFragment();
				Bundle fragmentArgs = new Bundle();
				fragmentArgs.putString("de.gu.core.RecipeListActivity.title", "Wecker");
				fragment.setArguments(fragmentArgs);
				setContentFragment(fragment);
			} else {
				Fragment fragment = new RecipeListFragment();
				Bundle fragmentArgs = new Bundle();
				fragmentArgs.putParcelableArrayList(
						"de.gu.core.RecipeListFragment.recipes",
						Recipe.findAll(MainActivity.this));
				fragmentArgs.putString("de.gu.core.RecipeListActivity.title",
						getString(R.string.fragRecipeListTitleOverview));
				fragment.setArguments(fragmentArgs);
				setContentFragment(fragment);
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public Fragment getMenuFragment() {
		return this.menuFragment;
	}

	/**
	 * Builds and installs a new menu fragment; any exception is swallowed, leaving the previous
	 * fragment in the field.
	 */
	public void refreshMenu() {
		try {
			this.menuFragment = new MenuFragment();
			setMenuFragment(this.menuFragment);
		} catch (Exception e) {
		}
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected void onResume() {
		// refresh menu
		refreshMenu();
		// The menu is rebuilt before the superclass resume runs.
		super.onResume();
	}

	@Override
	protected void onStart() {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// onStart runs after onCreate, so this sees the flag value chosen there.
		if (FLAG_SHOW_DIALOG) {
			SharedPreferences prefs = getSharedPreferences(
					"de.kto.alarmtimer.prefs", Context.MODE_PRIVATE);
			// A default of 0 stands for no saved alarm; any other stored value triggers the
			// dialog.
			long time = prefs.getLong("de.kto.alarmtimer.prefs.AlarmTimer1", 0);
			if (time != 0) {
				try {
					AlertTimerDialog d = new AlertTimerDialog();
					// DialogFragment.show adds the dialog to the given transaction and commits it,
					// so no separate commit is needed.
					d.show(ft, "alertTimerDialog");
				} catch (Exception e) {
					// A failure to show the dialog is only printed, and startup continues.
					e.printStackTrace();
				}

			}
		}
		super.onStart();
	}

}
