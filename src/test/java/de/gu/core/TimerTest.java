/*
 * Drives the kitchen timer and the count-down view behind it. Starting stores the end time in
 * shared preferences and schedules an AlarmManager alarm to CountDownView's receiver. Pause,
 * resume and cancel change or clear that stored end and the alarm. A reopened activity resumes
 * from the stored end. A fired alarm posts a notification and starts the ringtone service;
 * dismissing that notification stops the service and reopens the timer. startTimer sets main,
 * which the indicator check reads.
 */
package de.gu.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;

import de.gu.core.fragment.TimerFragment;
import de.gu.core.view.CountDownView;
import de.gu.sistogo.R;

public class TimerTest extends AppTestCase {

	/**
	 * These are the preferences file and key the count-down view writes its end time to; the test
	 * reads them directly.
	 */
	private static final String PREFS = "de.skandy.view.countdownview.prefs";

	private static final String TIMER_END = "de.skandy.view.countdownview.prefs.timerEnd";

	private MainActivity main;

	private View startTimer(int hours, int minutes) {
		main = start();
		openFromMenu(main, "Küchentimer");
		View timer = content(main).getView();
		pick((NumberPicker) timer.findViewById(R.id.pickerHour), hours);
		pick((NumberPicker) timer.findViewById(R.id.pickerMinute), minutes);
		tap(timer.findViewById(R.id.btnToggleStartStop));
		return timer;
	}

	private AlarmManager alarms() {
		return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	private long timerEnd() {
		// Mode 0 is MODE_PRIVATE, and -1 means no end is stored, which the tests treat as no
		// running timer.
		return app.getSharedPreferences(PREFS, 0).getLong(TIMER_END, -1);
	}

	@Test
	public void startKeepsTheEndSchedulesTheAlarmAndCountsDown() throws Exception {
		long before = System.currentTimeMillis();
		View timer = startTimer(1, 5);
		long after = System.currentTimeMillis();

		// One hour five minutes is 65 × 60000 = 3,900,000 ms. The exact start instant is unknown,
		// so the end is bracketed by the clock read before and after starting.
		assertTrue(timerEnd() >= before + 65 * 60000 && timerEnd() <= after + 65 * 60000);
		ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
		assertTrue(Math.abs(alarm.triggerAtTime - timerEnd()) < 1000);
		assertEquals(CountDownView.DefaultTimerAlarmReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(View.VISIBLE, timer.findViewById(R.id.layoutDisplay).getVisibility());
		assertEquals(View.INVISIBLE, timer.findViewById(R.id.viewCountDown).getVisibility());

		// Advancing the main looper by two seconds makes the display tick. Of 65 minutes it leaves
		// 1 hour and 4 minutes, with the seconds in the fifties.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("01", ((TextView) timer.findViewById(R.id.txtHour)).getText().toString());
		assertEquals("04", ((TextView) timer.findViewById(R.id.txtMinute)).getText().toString());
		String indicator = indicator(main, "Küchentimer");
		assertTrue(indicator, indicator.startsWith(" 01:04:5"));
	}

	@Test
	public void pauseCancelsTheAlarmAndStartGoesOnWithTheRestCancelResets() {
		View timer = startTimer(0, 10);
		tap(timer.findViewById(R.id.btnPause));
		// Pausing cancels the alarm and clears the stored end, while the count-down view becomes
		// visible.
		assertNull(shadowOf(alarms()).getNextScheduledAlarm());
		assertEquals(-1, timerEnd());
		assertEquals(View.VISIBLE, timer.findViewById(R.id.viewCountDown).getVisibility());

		tap(timer.findViewById(R.id.btnToggleStartStop));
		// Resuming sets a new end from the remaining time of about ten minutes; the nine-minute
		// bound allows for time spent in the test.
		assertTrue(timerEnd() > System.currentTimeMillis() + 9 * 60000);
		assertNotNull(shadowOf(alarms()).getNextScheduledAlarm());

		tap(timer.findViewById(R.id.btnCancel));
		assertEquals(-1, timerEnd());
		// Cancel resets the picker to zero, and with no duration the start button is disabled.
		assertEquals(0, ((NumberPicker) timer.findViewById(R.id.pickerMinute)).getValue());
		assertFalse(timer.findViewById(R.id.btnToggleStartStop).isEnabled());
	}

	@Test
	public void storedEndResumesTheCountdownWhenTheTimerOpensAgain() {
		startTimer(0, 30);
		Intent open = new Intent(app, MainActivity.class).putExtra(MainActivity.ARG_OPEN_KEY, MainActivity.ARG_OPEN_TIMER);
		MainActivity again = Robolectric.buildActivity(MainActivity.class, open).setup().get();

		View timer = content(again).getView();
		assertEquals(View.VISIBLE, timer.findViewById(R.id.layoutDisplay).getVisibility());
		// The remaining time is just under 30 minutes, so the minute picker shows 29.
		assertEquals(29, ((NumberPicker) timer.findViewById(R.id.pickerMinute)).getValue());
	}

	@Test
	public void alarmNotifiesRingsAndItsDismissalReopensTheTimer() throws Exception {
		startTimer(0, 1);
		// Sending the scheduled PendingIntent stands for the alarm firing, and idle runs the
		// receiver's work.
		shadowOf(alarms()).getNextScheduledAlarm().operation.send();
		idle();

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(CountDownView.RingtonePlayingService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// The notification's delete intent is what swiping it away sends.
		notification.deleteIntent.send();
		idle();
		assertEquals(CountDownView.RingtonePlayingService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Intent reopen = shadowOf(app).getNextStartedActivity();
		MainActivity timer = Robolectric.buildActivity(MainActivity.class, reopen).setup().get();
		assertTrue(content(timer) instanceof TimerFragment);
	}
}
