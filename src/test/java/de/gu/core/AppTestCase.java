package de.gu.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.mobeta.android.dslv.DragSortListView;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import de.gu.core.persistence.DBConnector;
import de.gu.core.view.IndicatorView;
import de.gu.sistogo.R;

/**
 * Starts the app the way Android does and taps through it. DBConnector and ORMLite's OpenHelperManager keep
 * one helper per JVM: each test releases it, since every test has its own application and files.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void runAsyncTasksInline() {
		// AsyncTasks run on the calling thread, so their results are applied before the next
		// assertion.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	@After
	public void releaseDatabase() throws Exception {
		// Reflection, because dbHelper is private. Clearing it and releasing the ORMLite helper
		// makes the next test open the database of its own application.
		Field helper = DBConnector.class.getDeclaredField("dbHelper");
		helper.setAccessible(true);
		// Releases only when the test opened the database.
		if (helper.get(null) != null) {
			helper.set(null, null);
			OpenHelperManager.releaseHelper();
		}
	}

	/** The first start copies the database and opens the Wecker. */
	protected static MainActivity firstStart() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** A later start opens the recipe overview. */
	protected static MainActivity start() {
		// The first run sets up the state that makes the second launch a later start.
		firstStart();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The activity that {@code from} started last, started in turn: its intent crosses a parcel as on a device. */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		// Fails unless the last activity started from {@code from} is of {@code type}.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// A round trip through a parcel, so the new activity sees only what survives marshalling.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Rewinds to the start, or reading would begin at the end of what was written.
		parcel.setDataPosition(0);
		return Robolectric.buildActivity(type, Intent.CREATOR.createFromParcel(parcel)).setup().get();
	}

	/** A tap on a row of the recipe overview opens the recipe. */
	protected static RecipeDetailActivity openRecipe(MainActivity main, int index) {
		tapRow((ListView) main.findViewById(R.id.listRecipe), index);
		return follow(main, RecipeDetailActivity.class);
	}

	/** The view of the recipe on page {@code index} of the detail's pager. */
	protected static View page(RecipeDetailActivity detail, int index) {
		// FragmentPagerAdapter tags its page fragments "android:switcher:<pager id>:<position>".
		return detail.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pagerRecipe + ":" + index).getView();
	}

	protected static Fragment content(FragmentActivity activity) {
		return activity.getSupportFragmentManager()
				.findFragmentById(com.jeremyfeinstein.slidingmenu.lib.R.id.content_frame);
	}

	protected static void idle() {
		// Runs the main looper's pending messages, so posted work is done before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void tap(View view) {
		view.performClick();
		idle();
	}

	protected static void tapRow(ListView list, int position) {
		// A fresh row view from the adapter is passed as the clicked child. The row id is always
		// 0.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		idle();
	}

	protected static void tapMenu(Activity activity, int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
		idle();
	}

	protected static String title(SherlockFragmentActivity activity) {
		// The screens set a TextView as the custom action-bar view, so this cast holds for them.
		return ((TextView) activity.getSupportActionBar().getCustomView()).getText().toString();
	}

	/** The action-bar title opens the menu; a tap on the entry shows its screen. */
	protected static void openFromMenu(MainActivity main, String entry) {
		tap(main.getSupportActionBar().getCustomView());
		tap(menuEntry(main, entry));
	}

	protected static View menuEntry(MainActivity main, String entry) {
		LinearLayout menu = (LinearLayout) main.findViewById(R.id.menu);
		// Children without a btnMenuItem are skipped; a missing entry fails the test.
		for (int i = 0; i < menu.getChildCount(); i++) {
			TextView title = (TextView) menu.getChildAt(i).findViewById(R.id.btnMenuItem);
			if (title != null && entry.equals(title.getText().toString())) {
				return menu.getChildAt(i);
			}
		}
		throw new AssertionError("no menu entry " + entry);
	}

	/** The count or time that the menu shows beside an entry. */
	protected static String indicator(MainActivity main, String entry) throws Exception {
		// Reads IndicatorView's private text field directly.
		Field text = IndicatorView.class.getDeclaredField("text");
		text.setAccessible(true);
		return (String) text.get(menuEntry(main, entry).findViewById(R.id.indicMenuItem));
	}

	/** The text of view {@code textId} in each row of a list. */
	protected static List<String> rows(ListView list, int textId) {
		// DragSortListView wraps its adapter. The input adapter holds the rows as they were given.
		ListAdapter adapter = list instanceof DragSortListView ? ((DragSortListView) list).getInputAdapter() : list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// A row that is itself a TextView is its own text.
			TextView text = (TextView) (row instanceof TextView ? row : row.findViewById(textId));
			rows.add(text.getText().toString());
		}
		return rows;
	}

	/** Switches on a style setting in the StyleProperties that {@code owner} keeps in its field styleProperties. */
	protected static void style(Object owner, String key) throws Exception {
		// getDeclaredField ignores superclasses, so the owner's own class must declare
		// styleProperties.
		Field styles = owner.getClass().getDeclaredField("styleProperties");
		styles.setAccessible(true);
		((Properties) styles.get(owner)).setProperty(key, "true");
	}

	/** Types a value into a number picker, as a user does. */
	protected static void pick(NumberPicker picker, int value) {
		EditText input = (EditText) picker.findViewById(net.simonvt.numberpicker.R.id.np__numberpicker_input);
		input.setText(String.valueOf(value));
		// Losing focus makes the picker read the typed text and apply it, as leaving the field
		// does.
		input.getOnFocusChangeListener().onFocusChange(input, false);
	}
}
