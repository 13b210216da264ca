/*
 * A countdown timer widget: two pickers choose hours (0–9) and minutes, and one button starts,
 * pauses or resumes it. Starting schedules an AlarmManager broadcast to the receiver class and
 * stores the wall-clock end time in shared preferences, while an in-view CountDownTimer ticks once
 * a second to move the pickers down. Because init resumes from that stored end time, a newly built
 * view picks up a countdown that is still running, and the alarm fires even when no view exists.
 * The default receiver then starts a ringtone service and posts a notification whose tap or
 * dismissal stops the ringtone and reopens the main activity.
 */
package de.gu.core.view;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import de.gu.core.MainActivity;
import de.gu.sistogo.R;

import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Signature des Timerintervalls (dhh:mm)
 * 
 * Anwendungsbeispiel:
 * 		1:00: 1 Stunde 
 * 		0:05: 5 Minuten 
 * 		2:16: 2 Stunden und 16 Minuten
 *
 */
public class CountDownView extends LinearLayout implements NumberPicker.OnValueChangeListener {
	/**
	 * Updates the enclosing view's hours, minutes and seconds fields in place, so it continues
	 * from whatever startCountDown or resumeCountDown set up before starting it.
	 */
	private class CustomCountDownTimer extends CountDownTimer {

		public CustomCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// On expiry the view returns to the not-set state with a disabled button, since zero
			// hours and minutes cannot be started; the stored end time is not removed here, but it
			// reads as expired once it has passed.
			minutes = 0;
			hours = 0;
			seconds = 0;
			pickerHour.setValue(0);
			pickerMinute.setValue(0);

			pickerHour.setEnabled(true);
			pickerMinute.setEnabled(true);
			btnToggleStartStop.setText(R.string.viewCountDownBtnStart);
			btnToggleStartStop.setEnabled(false);

			timerState = TIMER_NOT_SET;

			if (onTimerListener != null) {
				onTimerListener.onStop(CountDownView.this);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// seconds counts seconds elapsed within the current minute, not seconds remaining;
			// every 60th tick takes off a minute, borrowing from hours. Example: at 1:00 the 60th
			// tick finds minutes 0, so minutes becomes 59 and hours 0, and the pickers show 0:59.
			seconds++;
			if (seconds == 60) {
				if (minutes == 0) {
					minutes = 59;
					hours--;
					pickerHour.setValue(hours);
				} else {
					minutes--;
				}
				seconds = 0;
				pickerMinute.setValue(minutes);
			}

			if (onTimerListener != null) {
				onTimerListener.onTick(CountDownView.this, millisUntilFinished);
			}
		}
	}

	/**
	 * Default target of the alarm broadcast: starts RingtonePlayingService, posts notification id
	 * 1 and vibrates for one second. Both the tap intent and the delete intent go to
	 * NotificationDeleteReceiver, so either action silences the ringtone.
	 */
	public static class DefaultTimerAlarmReceiver extends BroadcastReceiver {

		NotificationManager notificationManager;

		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Create the Notification
			new Notification(R.drawable.ic_launcher, "notification", System.currentTimeMillis());

			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification mNotification = new Notification(R.drawable.ic_launcher, "Alarm", System.currentTimeMillis());
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, NotificationDeleteReceiver.class), 0);
			Intent i = new Intent(context, RingtonePlayingService.class);
			context.startService(i);

			mNotification.setLatestEventInfo(context, context.getString(R.string.app_name), context.getString(R.string.viewCountDownNotification),
					pendingIntent);
			mNotification.deleteIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, NotificationDeleteReceiver.class), 0);
			// FLAG_INSISTENT repeats the notification sound until it is cancelled;
			// FLAG_AUTO_CANCEL removes the notification when it is tapped.
			mNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
			mNotificationManager.notify(1, mNotification);

			Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(1000);

			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
					"MyWakeLock");
			wl.acquire();

			wl.release();
		}
	}

	/**
	 * Stopping the service runs its onDestroy, which stops the ringtone; the main activity is then
	 * opened with an extra naming the timer screen. FLAG_ACTIVITY_NEW_TASK is needed because a
	 * receiver's context is not an activity.
	 */
	public static class NotificationDeleteReceiver extends BroadcastReceiver {
		NotificationManager notificationManager;

		@Override
		public void onReceive(Context context, Intent intent) {
			Intent i = new Intent(context, RingtonePlayingService.class);

			context.stopService(i);

			Intent startActivityIntent = new Intent(context, MainActivity.class);
			startActivityIntent.putExtra("de.gu.core.MainActivity.open", "de.gu.core.MainActivity.timer");
			startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(startActivityIntent);
		}
	}

	/**
	 * Holds at most one ringtone: each start command stops the previous one before playing the
	 * default alarm sound, so repeated alarms do not overlap.
	 */
	public static class RingtonePlayingService extends Service {
		private Ringtone ringtone;

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			Log.d("CountDownView", "onStartCommand");

			Uri alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			if (ringtone != null) {
				ringtone.stop();
			}
			ringtone = RingtoneManager.getRingtone(this, alarmUri);
			ringtone.play();

			// START_NOT_STICKY means a killed service is not recreated, so the sound does not
			// restart on its own.
			return START_NOT_STICKY;
		}

		@Override
		public void onDestroy() {
			this.ringtone.stop();
		}
	}

	/**
	 * onStart receives the milliseconds being counted down and onTick the milliseconds remaining;
	 * onStop is called on expiry, on pause, on stop, and when a resume finds no live end time.
	 */
	public static interface OnTimerListener {
		public void onStart(CountDownView view, long millisUntilFinished);

		public void onTick(CountDownView view, long millisUntilFinished);

		public void onStop(CountDownView view);
	}

	/**
	 * The click handler chooses its action by these values: STOPPED means a duration is set and
	 * can be started, and NOT_SET means both pickers are zero and the button is disabled.
	 */
	public static final int TIMER_RUNNING = 1;
	public static final int TIMER_PAUSED = 2;
	public static final int TIMER_STOPPED = 0;
	public static final int TIMER_NOT_SET = 4;

	/**
	 * AlarmManager.cancel only finds the alarm if this PendingIntent matches the one built in
	 * setAlarm, with the same receiver class and request code 123123. The stored end time is
	 * cleared as well, so a later resume sees no running timer.
	 */
	private static void cancelAlarm(Context context, Class<? extends BroadcastReceiver> receiverClass) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, receiverClass);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 123123, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.cancel(pendingIntent);

		SharedPreferences pref = context.getSharedPreferences("de.skandy.view.countdownview.prefs", Context.MODE_PRIVATE);
		pref.edit().remove("de.skandy.view.countdownview.prefs.timerEnd").commit();
	}

	/**
	 * Returns milliseconds, not seconds, until the stored end time, or -1 when no end time is
	 * stored or it has passed. A missing key reads as -1, which is always below now; an end time
	 * stored 90,000 ms ahead gives 90000.
	 */
	public static long getCurrentDurationInSeconds(Context context) {
		SharedPreferences pref = context.getSharedPreferences("de.skandy.view.countdownview.prefs", Context.MODE_PRIVATE);
		long timerEnd = pref.getLong("de.skandy.view.countdownview.prefs.timerEnd", -1);
		long now = Calendar.getInstance().getTimeInMillis();
		if (timerEnd < now) {
			return -1;
		}
		return timerEnd - now;
	}

	/**
	 * RTC_WAKEUP uses wall-clock time and wakes the device; FLAG_CANCEL_CURRENT replaces any
	 * earlier PendingIntent with the same receiver and request code.
	 */
	private static void setAlarm(Context context, long timerDuration, Class<? extends BroadcastReceiver> receiverClass) {
		Intent intent = new Intent(context, receiverClass);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 123123, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timerDuration, pendingIntent);
	}

	private Context context;
	private Button btnToggleStartStop;
	private NumberPicker pickerHour, pickerMinute;
	private OnTimerListener onTimerListener = null;
	private int timerState = TIMER_STOPPED;

	private CustomCountDownTimer timer;
	/**
	 * Shared with CustomCountDownTimer: hours and minutes mirror the pickers, and seconds counts
	 * seconds elapsed within the current minute.
	 */
	private int hours = 0, minutes = 0, seconds = 0;

	/**
	 * Used both when setting and when cancelling the alarm, so both calls build matching
	 * PendingIntents.
	 */
	private Class<? extends BroadcastReceiver> receiverClass = DefaultTimerAlarmReceiver.class;

	public CountDownView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public CountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * Starts the count down
	 */
	private void startCountDown() {
		this.seconds = 0;
		Calendar cal = Calendar.getInstance();
		long timeStart = cal.getTimeInMillis();

		// seconds was just zeroed, so only whole hours and minutes count. Example: 2:16 gives
		// (7200 + 960) × 1000 = 8,160,000 ms; the largest picker values, 9:59, give 35,940,000,
		// which fits in int arithmetic.
		long timerDuration = ((hours * 60 * 60) + (minutes * 60) + seconds) * 1000;

		// The alarm fires independently of this view, so the countdown ends with a ringtone even
		// if the view is gone.
		setAlarm(getContext(), timerDuration, receiverClass);

		// speichert das Ende des Timers in die prefs
		SharedPreferences pref = context.getSharedPreferences("de.skandy.view.countdownview.prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		// resumeCountDown and getCurrentDurationInSeconds read this end time to rebuild the
		// countdown in a new view instance.
		edit.putLong("de.skandy.view.countdownview.prefs.timerEnd", timeStart + timerDuration).commit();

		timer = new CustomCountDownTimer(timerDuration, 1000);
		timer.start();

		if (onTimerListener != null) {
			onTimerListener.onStart(this, timerDuration);
		}
	}

	/**
	 * Pauses the count down
	 */
	private void pauseCountDown() {
		// Drops the alarm and the stored end time while the caller keeps hours and minutes, so the
		// next start counts the picker values again in whole minutes.
		cancelAlarm(getContext(), receiverClass);
		if (onTimerListener != null) {
			onTimerListener.onStop(this);
		}
	}

	/**
	 * Resumes a paused count down
	 */
	private void resumeCountDown() {
		// init calls this on every construction: with a live end time it restarts the in-view
		// timer for the remaining time, otherwise it resets the view.
		long durationInMillis = getCurrentDurationInSeconds(context);
		long duration = durationInMillis;
		// With no live end time everything is zeroed and the button disabled; timerState becomes
		// STOPPED, and the next picker change sets NOT_SET or STOPPED from the values.
		if (duration == -1) {
			pickerHour.setValue(0);
			pickerMinute.setValue(0);

			pickerHour.setEnabled(true);
			pickerMinute.setEnabled(true);
			minutes = 0;
			hours = 0;
			seconds = 0;

			btnToggleStartStop.setText(R.string.viewCountDownBtnStart);
			btnToggleStartStop.setEnabled(false);

			timerState = TIMER_STOPPED;
			if (onTimerListener != null) {
				onTimerListener.onStop(this);
			}
		} else {
			// Splits the remaining milliseconds, and makes seconds the elapsed part of the current
			// minute to match onTick. Example: 3,725,000 ms gives hours 1, minutes 2, 5,000 ms
			// left and seconds (60 − 5) % 60 = 55, so the fifth tick reaches 60 and the pickers
			// show 1:01. A remainder of 0 gives (60 − 0) % 60 = 0.
			hours = (int) (duration / (1000 * 60 * 60));

			duration = duration - (hours * 1000 * 60 * 60);

			minutes = (int) (duration / (1000 * 60));
			duration = duration - (minutes * 60 * 1000);
			seconds = (60 - (int) (duration / 1000)) % 60;

			pickerHour.setValue(hours);
			pickerMinute.setValue(minutes);

			// Counts the full remaining milliseconds, not the picker values.
			timer = new CustomCountDownTimer(durationInMillis, 1000);
			timer.start();

			btnToggleStartStop.setText(R.string.viewCountDownBtnStop);
			btnToggleStartStop.setEnabled(true);
			pickerHour.setEnabled(false);
			pickerMinute.setEnabled(false);
			timerState = TIMER_RUNNING;
			if (onTimerListener != null) {
				onTimerListener.onStart(this, durationInMillis);
			}
		}
	}

	/**
	 * Stops the count down
	 */
	private void stopCountDown() {
		// Notifies the listener first, then cancels the alarm and clears the stored end time.
		if (onTimerListener != null) {
			onTimerListener.onStop(this);
		}
		cancelAlarm(getContext(), receiverClass);

		SharedPreferences pref = context.getSharedPreferences("de.skandy.view.countdownview.prefs", Context.MODE_PRIVATE);
		pref.edit().remove("de.skandy.view.countdownview.prefs.timerEnd").commit();
	}

	private void init() {

		// Inflates the layout into this view, so the pickers and the button are its children.
		View view = inflate(context, R.layout.view_countdown, this);

		pickerHour = (NumberPicker) view.findViewById(R.id.pickerHour);
		pickerMinute = (NumberPicker) view.findViewById(R.id.pickerMinute);
		btnToggleStartStop = (Button) view.findViewById(R.id.btnToggleStartStop);

		pickerHour.setMinValue(0);
		// These ranges bound the duration that startCountDown computes.
		pickerHour.setMaxValue(9);
		pickerMinute.setMinValue(0);
		pickerMinute.setMaxValue(59);
		pickerHour.setOnValueChangedListener(this);
		pickerMinute.setOnValueChangedListener(this);

		// Resume runs before the click listener is attached, so a countdown left running by an
		// earlier instance shows as running straight away.
		resumeCountDown();

		btnToggleStartStop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// STOPPED starts a countdown from the pickers; RUNNING pauses it by cancelling the
				// alarm and the in-view timer while keeping the picker values; PAUSED resumes from
				// the stored end time. NOT_SET falls through to default, and the button is
				// disabled in that state.
				switch (timerState) {
					case TIMER_STOPPED:
						timerState = TIMER_RUNNING;
						startCountDown();
						btnToggleStartStop.setText(R.string.viewCountDownBtnStop);
						pickerHour.setEnabled(false);
						pickerMinute.setEnabled(false);
						break;
					case TIMER_RUNNING:
						timerState = TIMER_STOPPED;
						seconds = 0;
						pauseCountDown();
						btnToggleStartStop.setText(R.string.viewCountDownBtnStart);
						pickerHour.setEnabled(true);
						pickerMinute.setEnabled(true);
						// The click handler only reaches RUNNING after startCountDown or a
						// successful resume has created timer.
						timer.cancel();
						break;
					case TIMER_PAUSED:
						timerState = TIMER_RUNNING;
						resumeCountDown();
						btnToggleStartStop.setText(R.string.viewCountDownBtnStop);
						pickerHour.setEnabled(false);
						pickerMinute.setEnabled(false);
						break;
					default:
						break;
				}
			}
		});
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// Any picker change zeroes seconds and decides whether the button can be used: zero hours
		// and minutes give NOT_SET and a disabled button, any other values give STOPPED and an
		// enabled one.
		if (picker == pickerMinute) {
			minutes = newVal;
		} else {
			hours = newVal;
		}
		seconds = 0;

		if (minutes == 0 && hours == 0 && seconds == 0) {
			timerState = TIMER_NOT_SET;
			btnToggleStartStop.setEnabled(false);
		} else {
			timerState = TIMER_STOPPED;
			btnToggleStartStop.setEnabled(true);
		}
	}

	public void setCustomReceiver(Class<? extends BroadcastReceiver> receiverClass) {
		// The next setAlarm or cancelAlarm builds its PendingIntent from this class, and
		// cancelAlarm only matches an alarm set under the same class.
		this.receiverClass = receiverClass;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Only the in-view timer is cancelled; the alarm and stored end time remain, so the alarm
		// still fires and a new view resumes the countdown.
		if (timer != null) {
			timer.cancel();
		}
		super.onDetachedFromWindow();
	}

	public void setOnTimerListener(OnTimerListener onTimerListener) {
		this.onTimerListener = onTimerListener;
	}

	public int getTimerState() {
		return timerState;
	}

	/**
	 * Pauses count down
	 */
	public void pause() {
		// Takes the same steps as the RUNNING click case, but checks timer for null, so it can be
		// called before any countdown has been started.
		timerState = TIMER_STOPPED;
		seconds = 0;
		pauseCountDown();
		btnToggleStartStop.setText(R.string.viewCountDownBtnStart);
		pickerHour.setEnabled(true);
		pickerMinute.setEnabled(true);
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Resets and stop count down
	 */
	public void stop() {
		// Unlike pause, this also zeroes hours, minutes and both pickers and disables the button,
		// leaving nothing set.
		timerState = TIMER_STOPPED;
		seconds = 0;
		hours = 0;
		minutes = 0;
		stopCountDown();
		btnToggleStartStop.setText(R.string.viewCountDownBtnStart);
		btnToggleStartStop.setEnabled(false);
		pickerHour.setEnabled(true);
		pickerMinute.setEnabled(true);
		pickerHour.setValue(0);
		pickerMinute.setValue(0);
		if (timer != null) {
			timer.cancel();
		}
	}
}
