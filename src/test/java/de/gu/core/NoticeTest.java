/*
 * Opens the notice screen from a recipe detail and checks that the typed notice is saved to the
 * recipe when the activity is torn down. A second activity started from the same intent must show
 * the saved text again.
 */
package de.gu.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import de.gu.core.fragment.NoticeFragment;
import de.gu.core.model.Recipe;
import de.gu.sistogo.R;

public class NoticeTest extends AppTestCase {

	@Test
	public void noticeIsSavedOnPauseAndShownNextTime() {
		RecipeDetailActivity detail = openRecipe(start(), 3);
		tap(detail.findViewById(R.id.btnNotice));
		Intent notice = shadowOf(detail).getNextStartedActivity();
		// Row 3 of the overview is the recipe with id r-01, passed on under NoticeFragment's key.
		assertEquals("r-01", notice.getStringExtra(NoticeFragment.ARG_RECIPE_ID));

		ActivityController<NoticeActivity> first = Robolectric.buildActivity(NoticeActivity.class, notice).setup();
		((EditText) first.get().findViewById(R.id.edit)).setText("Mit frischem Basilikum");
		// Pausing, stopping and destroying the first activity must write the text to the recipe's
		// notice.
		first.pause().stop().destroy();
		assertEquals("Mit frischem Basilikum", Recipe.findByRecipeId(app, "r-01").getNotice());

		NoticeActivity again = Robolectric.buildActivity(NoticeActivity.class, notice).setup().get();
		assertEquals("Mit frischem Basilikum", ((EditText) again.findViewById(R.id.edit)).getText().toString());
	}
}
