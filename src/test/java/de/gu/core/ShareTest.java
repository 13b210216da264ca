/*
 * Checks that the share button on a recipe's detail screen starts a chooser. The chooser wraps an
 * ACTION_SEND intent of type text/html with a subject, and its text lists the ingredients and then
 * the numbered steps.
 */
package de.gu.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import de.gu.sistogo.R;

public class ShareTest extends AppTestCase {

	@Test
	public void shareSendsTheRecipeAsHtmlToAChooser() {
		// Index 1 is Linsensuppe in the recipe list order that StartTest asserts.
		RecipeDetailActivity detail = openRecipe(start(), 1);
		tap(detail.findViewById(R.id.btnSend));

		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Rezept teilen", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/html", send.getType());
		assertEquals("Ein Rezept für dich", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// The full text is passed as the failure message, so a mismatch prints what was actually
		// sent.
		assertTrue(text, text.contains("Linsensuppe\n\nZutaten\n\n80 g Linsen\n1 Zwiebel\n1 Karotte\n"));
		assertTrue(text, text.contains("Zubereitung\n\n1.\nZwiebel und Karotte würfeln und andünsten.\n2.\n"));
	}
}
