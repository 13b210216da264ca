/*
 * Checks the dialog that a later start shows while meal alarms are stored. The test writes the
 * three meal times straight into the alarm preferences, five hours apart, and starts the app under
 * a fixed time zone. It then reads the countdown text and follows the dialog's button to the
 * emergency tips.
 */
package de.gu.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.TimeZone;

import de.gu.core.fragment.EmergencyFragment;
import de.gu.sistogo.R;

public class EmergencyTest extends AppTestCase {

	/** The start, in Germany, with the meal alarms of a breakfast at {@code breakfast} set: it shows the dialog. */
	private DialogFragment startWithAlarms(long breakfast) {
		firstStart();
		app.getSharedPreferences("de.kto.alarmtimer.prefs", 0).edit()
				.putLong("de.kto.alarmtimer.prefs.AlarmTimer1", breakfast)
				.putLong("de.kto.alarmtimer.prefs.AlarmTimer2", breakfast + 5 * 3600000L)
				.putLong("de.kto.alarmtimer.prefs.AlarmTimer3", breakfast + 10 * 3600000L).commit();

		// The default zone is switched only while the activity starts and is restored in finally,
		// so other tests keep the JVM's zone even if the start throws.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("alertTimerDialog");
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	private static String timeLeft(DialogFragment dialog) {
		return ((TextView) dialog.getView().findViewById(R.id.textview_time)).getText().toString();
	}

	@Test
	public void withAnAlarmSetTheStartShowsTheTimeLeftAndItsButtonOpensTheEmergencyTips() {
		// Breakfast 2 h 30 min ahead gives "02:30", or "02:29" if a minute boundary passes before
		// the text is drawn.
		DialogFragment dialog = startWithAlarms(System.currentTimeMillis() + (2 * 60 + 30) * 60000L);
		assertTrue(timeLeft(dialog), timeLeft(dialog).matches("Noch 02:(29|30) Stunden"));

		tap(dialog.getView().findViewById(R.id.button));
		MainActivity tips = follow(dialog.getActivity(), MainActivity.class);
		assertTrue(content(tips) instanceof EmergencyFragment);
		assertEquals("Notfallstipps", title(tips));
		assertEquals("file:///android_asset/emergency.html",
				shadowOf((WebView) tips.findViewById(R.id.web_imprint)).getLastLoadedUrl());
	}

	@Test
	public void afterBreakfastTheDialogCountsToLunch() {
		// Breakfast half an hour ago makes lunch, 5 h after breakfast, the next meal: 5 h - 30 min
		// leaves 4 h 30 min.
		DialogFragment dialog = startWithAlarms(System.currentTimeMillis() - 30 * 60000L);
		assertTrue(timeLeft(dialog), timeLeft(dialog).matches("Noch 04:(29|30) Stunden"));
	}
}
