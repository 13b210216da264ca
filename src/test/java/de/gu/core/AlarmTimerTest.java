/*
 * Drives the Wecker screen of a first start through the shared tap helpers and checks the outcome
 * in two places. Robolectric's alarm-manager shadow shows what was scheduled, and the alarm
 * preferences show each meal's stored ring time. The current hour is read once per test instance,
 * and every expected time is derived from it.
 */
package de.gu.core;

import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MINUTE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

import de.gu.core.fragment.AlarmTimerFragment;
import de.gu.sistogo.R;

public class AlarmTimerTest extends AppTestCase {

	/**
	 * One day in milliseconds, the upper bound for how far ahead a stored alarm may lie.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	private final SharedPreferences prefs = app.getSharedPreferences("de.kto.alarmtimer.prefs", 0);

	/**
	 * Captured once when the test is created, so the breakfast picked and the alarm hours asserted
	 * all come from the same hour.
	 */
	private final int hour = Calendar.getInstance().get(HOUR_OF_DAY);

	private MainActivity main;

	/** On the Wecker of the first start: breakfast at {@code breakfastHour}:00, the alarm switched on. */
	private View switchOn(int breakfastHour, int radio) {
		main = firstStart();
		View wecker = content(main).getView();
		// Wraps past midnight: at 23 o'clock, hour + 2 = 25 is picked as 1.
		pick((NumberPicker) wecker.findViewById(R.id.pickerHour), breakfastHour % 24);
		pick((NumberPicker) wecker.findViewById(R.id.pickerMinute), 0);
		tap(wecker.findViewById(radio));
		tap(wecker.findViewById(R.id.alert_switcher));
		return wecker;
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** The stored alarm rings at hour:minute within the next day. */
	private long assertAlarm(int number, int hour, int minute) {
		// The meal number 1, 2 or 3 selects breakfast, lunch or dinner in the stored keys; a
		// missing key reads as 0 and fails the range check below.
		long time = prefs.getLong("de.kto.alarmtimer.prefs.AlarmTimer" + number, 0);
		Calendar alarm = Calendar.getInstance();
		alarm.setTimeInMillis(time);
		// Normalises expected hours that run outside 0..23: hour - 1 at midnight gives -1, stored
		// as 23, and hour + 11 at 15 o'clock gives 26, stored as 2.
		assertEquals((hour + 24) % 24, alarm.get(HOUR_OF_DAY));
		assertEquals(minute, alarm.get(MINUTE));
		long now = System.currentTimeMillis();
		assertTrue(time > now && time <= now + DAY);
		return time;
	}

	@Test
	public void switchSetsBreakfastLunchAndDinnerAlarmsAndOffCancelsThem() {
		// Breakfast two hours ahead with a 15-minute lead rings at hour + 1:45, and lunch and
		// dinner follow 5 and 10 hours after it.
		View wecker = switchOn(hour + 2, R.id.btn_15min_before);
		assertAlarm(1, hour + 1, 45);
		assertAlarm(2, hour + 6, 45);
		assertAlarm(3, hour + 11, 45);
		assertEquals(3, alarms().size());
		for (ScheduledAlarm alarm : alarms()) {
			assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		}

		// Reopening the screen must restore the switch and the picked hour from what was stored.
		openFromMenu(main, "Wecker");
		wecker = content(main).getView();
		assertTrue(((CompoundButton) wecker.findViewById(R.id.alert_switcher)).isChecked());
		assertEquals((hour + 2) % 24, ((NumberPicker) wecker.findViewById(R.id.pickerHour)).getValue());

		tap(wecker.findViewById(R.id.alert_switcher));
		assertTrue(alarms().isEmpty());
		assertFalse(prefs.contains("de.kto.alarmtimer.prefs.AlarmTimer1"));
	}

	@Test
	public void thirtyMinutesAheadOfABreakfastThatHasPassedRingsTomorrow() {
		// Breakfast at the current hour's :00 has already begun, so 30 minutes before it (hour -
		// 1:30) is past and must move to tomorrow.
		switchOn(hour, R.id.btn_30min_before);
		long breakfast = assertAlarm(1, hour - 1, 30);
		// Proves the next-day case: the breakfast alarm lies more than twelve hours ahead.
		assertTrue(breakfast > System.currentTimeMillis() + DAY / 2);
		assertAlarm(2, hour + 4, 30);
		assertAlarm(3, hour + 9, 30);
		assertFalse(prefs.getBoolean("de.kto.alarmtimer.prefs.timerDelay", true));
	}

	@Test
	public void alarmNotifiesAndItsDismissalReopensTheApp() throws Exception {
		switchOn(hour + 2, R.id.btn_15min_before);
		// Fires the first scheduled PendingIntent by hand, as the alarm manager would at the ring
		// time.
		alarms().get(0).operation.send();
		idle();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(AlarmTimerFragment.DefaultTimerAlarmReceiver.class.getName(),
				shadowOf(alarms().get(0).operation).getSavedIntent().getComponent().getClassName());

		// Dismissing the notification sends its delete intent, which must start the main activity.
		notification.deleteIntent.send();
		idle();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
