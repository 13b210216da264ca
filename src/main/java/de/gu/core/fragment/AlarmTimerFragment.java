/*
 * Lets the user pick a time and a lead of 15 or 30 minutes and, while the switch is on, schedules
 * three daily repeating wake-up alarms: the time minus the lead, then 5 and 10 hours later.
 * Picker, radio and switch callbacks all lead to setAlert, which derives the times and hands them
 * to setAlarm1-3; switching off goes to cancelAlert. A private preferences file keeps the picked
 * time, the lead and the three trigger times, and a stored first trigger time turns the switch on
 * when the view is rebuilt. A fired alarm reaches DefaultTimerAlarmReceiver, whose notification
 * leads to NotificationDeleteReceiver when tapped or dismissed.
 */
package de.gu.core.fragment;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingMenuActivity;

import de.gu.core.MainActivity;
import de.gu.core.view.CountDownView;
import de.gu.sistogo.R;

import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

public class AlarmTimerFragment extends Fragment implements
		NumberPicker.OnValueChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private static final String TAG = AlarmTimerFragment.class.getSimpleName();

    private SharedPreferences sharedPreferences;

    private NumberPicker pickerHour;
    private NumberPicker pickerMinute;
    RadioButton radioButton15Min;
    RadioButton radioButton30Min;
    private Switch swtToggleStartStop;

    /**
     * Hour and minute last reported by onValueChange; both stay 0 until a picker changes, and
     * setAlert treats 0 and 0 as a signal to read the pickers directly.
     */
    private int hours = 0;
    private int minutes = 0;
    private int seconds = 0;

    private String title;

    /**
     * Broadcast target of all three alarms; cancelAlert must build its intents with the same
     * class, because AlarmManager matches the alarm to cancel by intent and request code.
     */
    private Class<? extends BroadcastReceiver> receiverClass = DefaultTimerAlarmReceiver.class;

    /**
     * Request codes that keep the three PendingIntents apart: the intents are otherwise identical,
     * so with one shared code each setAlarm call would replace the alarm set just before it.
     */
    public static final int ALARM1 = 1;
    public static final int ALARM2 = 2;
    public static final int ALARM3 = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_alarmtimer, null);

        // On first creation the title comes from the arguments; after the fragment is recreated it
        // comes back from onSaveInstanceState under the same key.
        if (savedInstanceState == null) {
            title = getArguments().getString("de.gu.core.RecipeListActivity.title");
        } else {
            title = savedInstanceState.getString("de.gu.core.RecipeListActivity.title");
        }

        ((SherlockFragmentActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((SherlockFragmentActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.actionbar_textview, null);

        ((TextView) v.findViewById(R.id.title)).setText(title);
        v.findViewById(R.id.title).setBackgroundResource(R.drawable.actionbar_list_selector);
        // Tapping the action bar title opens or closes the sliding menu, so the hosting activity
        // must be a SlidingMenuActivity as well as a SherlockFragmentActivity.
        v.findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SlidingMenuActivity) (getActivity())).toggle();
            }
        });

        ((SherlockFragmentActivity) getActivity()).getSupportActionBar().setCustomView(v);


        pickerHour = (NumberPicker) view.findViewById(R.id.pickerHour);
        pickerMinute = (NumberPicker) view.findViewById(R.id.pickerMinute);
        radioButton15Min = (RadioButton)view.findViewById(R.id.btn_15min_before);
        radioButton15Min.setOnClickListener(this);
        radioButton30Min = (RadioButton)view.findViewById(R.id.btn_30min_before);
        radioButton30Min.setOnClickListener(this);

        swtToggleStartStop = (Switch) view.findViewById(R.id.alert_switcher);
        swtToggleStartStop.setOnCheckedChangeListener(this);

        // default für alarmzeit, falls sich die activity beendet
        sharedPreferences = getActivity().getSharedPreferences("de.kto.alarmtimer.prefs", Context.MODE_PRIVATE);

        // hours von 0 bis 23
        pickerHour.setMinValue(0);
        pickerHour.setMaxValue(23);
        // Values are restored before the change listeners are attached below, so restoring them
        // neither fires onValueChange nor reschedules anything.
        pickerHour.setValue(sharedPreferences.getInt("de.kto.alarmtimer.prefs.selectedHour", 0));

        // minutes von 0 bis 59
        pickerMinute.setMinValue(0);
        pickerMinute.setMaxValue(59);
        pickerMinute.setValue(sharedPreferences.getInt("de.kto.alarmtimer.prefs.selectedMinute", 0));

        pickerHour.setOnValueChangedListener(this);
        pickerMinute.setOnValueChangedListener(this);

        // The stored flag is true when the 15-minute lead was last chosen; with nothing stored it
        // defaults to 15 minutes. setChecked does not fire the radio buttons' click listener.
        if (sharedPreferences.getBoolean("de.kto.alarmtimer.prefs.timerDelay", true)){
            radioButton15Min.setChecked(true);
        } else {
            radioButton30Min.setChecked(true);
        }

        // Schalter ist an, wenn ein Alarm gespeichert ist
        if (sharedPreferences.getLong("de.kto.alarmtimer.prefs.AlarmTimer1", 0) != 0) {
            swtToggleStartStop.setChecked(true);
        }   else {
            swtToggleStartStop.setChecked(false);
        }

        return view;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Takes the new value from the picker that changed and the current value of the other one,
        // so both fields match the screen; a running alarm is then rescheduled at once.
        if (picker == pickerMinute) {
            minutes = newVal;
            hours = pickerHour.getValue();
        } else {
            minutes = pickerMinute.getValue();
            hours = newVal;
        }
        if (swtToggleStartStop.isChecked()) {
            setAlert();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the title goes into instance state; the picked time is kept in preferences by
        // onPause.
        outState.putString("de.gu.core.RecipeListActivity.title", title);
        super.onSaveInstanceState(outState);
    }

    // speichert die gewählte Zeit
    @Override
    public void onPause() {
        // Saving on pause lets onCreateView restore the picked time even when no alarm is set;
        // commit writes synchronously.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("de.kto.alarmtimer.prefs.selectedMinute", pickerMinute.getValue())
                .putInt("de.kto.alarmtimer.prefs.selectedHour", pickerHour.getValue())
                .commit();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Wenn alarm gesetzt wurde
        if (swtToggleStartStop.isChecked()) {
            setAlert();
        }

        SharedPreferences prefs = getActivity().getSharedPreferences("de.kto.alarmtimer.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stores true for the 15-minute lead and false for 30, which onCreateView reads back to
        // check the matching button.
        editor.putBoolean("de.kto.alarmtimer.prefs.timerDelay", radioButton15Min.isChecked())
                .commit();

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // On: all three alarms replace any earlier ones. Off: all three are cancelled and their
        // stored times removed.
        if (swtToggleStartStop.isChecked()) {
            setAlert();
        } else {
            cancelAlert(getActivity(), receiverClass);
        }
    }

    public void setAlert() {
        Calendar calendar = Calendar.getInstance();
        // When neither field has been set by onValueChange (both 0), the pickers are read
        // directly; a picked time of 00:00 also takes this path and reads the same values back.
        if (hours == 0 && minutes == 0) {
            this.hours = pickerHour.getValue();
            this.minutes = pickerMinute.getValue();
        }
        // Builds today's date at the chosen time with seconds and milliseconds cleared, then
        // subtracts the lead. Example: 07:00 with 15 minutes gives 06:45, with 30 minutes 06:30;
        // 00:10 minus 15 rolls back to 23:55 of the previous day.
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if(radioButton15Min.isChecked())
            calendar.add(Calendar.MINUTE,  -15);
        else
            calendar.add(Calendar.MINUTE,  -30);

        // calendar für das Mittagessen, 5 Stunden später
        Calendar calendarLunch = (Calendar) calendar.clone();
        calendarLunch.add(Calendar.HOUR_OF_DAY, 5);

        // calendar für das Abendessen, 10 Stunden später
        Calendar calendarDinner = (Calendar) calendar.clone();
        calendarDinner.add(Calendar.HOUR_OF_DAY, 10);

        Calendar today = Calendar.getInstance();
        // ich will den alarm für den nächsten tag, wenn ich jetzt 15:10 schreibe und den wecker auf 10:30 stelle
        if (calendar.before(today)) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        if (calendarDinner.before(today)) {
            calendarDinner.add(Calendar.DAY_OF_MONTH, 1);
        }
        if (calendarLunch.before(today)) {
            calendarLunch.add(Calendar.DAY_OF_MONTH, 1);
        }

        Log.d(TAG, calendar.toString());
        Log.d(TAG, calendarLunch.toString());
        Log.d(TAG, calendarDinner.toString());

        // Each call replaces the alarm under its own request code and records its trigger time;
        // the first alarm's key is the one onCreateView checks for the switch state.
        setAlarm1(getActivity(), calendar.getTimeInMillis(), receiverClass);
        setAlarm2(getActivity(), calendarLunch.getTimeInMillis(), receiverClass);
        setAlarm3(getActivity(), calendarDinner.getTimeInMillis(), receiverClass);
    }

    /**
     * Schedules a daily repeating RTC_WAKEUP broadcast to receiverClass under ALARM1.
     * FLAG_CANCEL_CURRENT first drops any earlier PendingIntent with that code, and the trigger
     * time is then stored to mark the alarm as set.
     */
    private static void setAlarm1(Context context, long triggerAtMillis, Class<? extends BroadcastReceiver> receiverClass) {
        Intent intent = new Intent(context, receiverClass);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, ALARM1, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, AlarmManager.INTERVAL_DAY, pendingIntent);

        SharedPreferences prefs = context.getSharedPreferences("de.kto.alarmtimer.prefs", Context.MODE_PRIVATE);
        prefs.edit().putLong("de.kto.alarmtimer.prefs.AlarmTimer1", triggerAtMillis).commit();
    }

    /**
     * Same steps as setAlarm1, under request code ALARM2 and preference key AlarmTimer2.
     */
    private static void setAlarm2(Context context, long triggerAtMillis, Class<? extends BroadcastReceiver> receiverClass) {
        Intent intent = new Intent(context, receiverClass);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, ALARM2, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, AlarmManager.INTERVAL_DAY, pendingIntent);

        SharedPreferences prefs = context.getSharedPreferences("de.kto.alarmtimer.prefs", Context.MODE_PRIVATE);
        prefs.edit().putLong("de.kto.alarmtimer.prefs.AlarmTimer2", triggerAtMillis).commit();
    }

    /**
     * Same steps as setAlarm1, under request code ALARM3 and preference key AlarmTimer3.
     */
    private static void setAlarm3(Context context, long triggerAtMillis, Class<? extends BroadcastReceiver> receiverClass) {
        Intent intent = new Intent(context, receiverClass);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, ALARM3, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, AlarmManager.INTERVAL_DAY, pendingIntent);

        SharedPreferences prefs = context.getSharedPreferences("de.kto.alarmtimer.prefs", Context.MODE_PRIVATE);
        prefs.edit().putLong("de.kto.alarmtimer.prefs.AlarmTimer3", triggerAtMillis).commit();
    }

    /**
     * Rebuilds the PendingIntent for each request code with the same intent, so AlarmManager can
     * find and cancel the matching alarm, then removes all three stored times; with AlarmTimer1
     * gone, the switch comes up off next time.
     */
    private static void cancelAlert(Context context, Class<? extends BroadcastReceiver> receiverClass) {
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, receiverClass);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, ALARM1, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);

        intent = new Intent(context, receiverClass);
        pendingIntent = PendingIntent.getBroadcast(
                context, ALARM2, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);

        intent = new Intent(context, receiverClass);
        pendingIntent = PendingIntent.getBroadcast(
                context, ALARM3, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);

        SharedPreferences prefs = context.getSharedPreferences("de.kto.alarmtimer.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("de.kto.alarmtimer.prefs.AlarmTimer1").commit();
        editor.remove("de.kto.alarmtimer.prefs.AlarmTimer2").commit();
        editor.remove("de.kto.alarmtimer.prefs.AlarmTimer3").commit();
    }

	    /**
	     * Runs whenever any of the three alarms fires: starts the ringtone service, posts the
	     * notification, vibrates for one second and briefly wakes the screen.
	     */
	    public static class DefaultTimerAlarmReceiver extends BroadcastReceiver {
        NotificationManager notificationManager;
        @Override
        public void onReceive(Context context, Intent intent) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = new Notification(R.drawable.ic_launcher,
                    "notificationAlert",System.currentTimeMillis());
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            notification = new Notification(R.drawable.ic_launcher, "Alarm",
                    System.currentTimeMillis());

            // hide the notification after its selected
            PendingIntent contentIntent = PendingIntent.getBroadcast(context, (int)System.currentTimeMillis(), new Intent(context, NotificationDeleteReceiver.class), 0);

            // The sound runs in a service, so it keeps playing after onReceive returns until
            // NotificationDeleteReceiver stops it.
            Intent intentSound = new Intent(context,CountDownView.RingtonePlayingService.class);
            context.startService(intentSound);

            notification.setLatestEventInfo(context,
                    context.getString(R.string.app_name), "Es ist Zeit zu essen", contentIntent);
            // Dismissing the notification also reaches NotificationDeleteReceiver, so the sound
            // stops whether it is tapped or swiped away.
            notification.deleteIntent = PendingIntent.getBroadcast(context,
                    0, new Intent(context, NotificationDeleteReceiver.class), 0);
            // FLAG_INSISTENT repeats the sound until the notification is handled, and
            // FLAG_AUTO_CANCEL removes it when tapped. Id 1 makes a later alarm replace an
            // unhandled earlier notification.
            notification.flags = Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(1, notification);

            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(1000);

            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired, and ON_AFTER_RELEASE keeps
            // it on a little longer after the immediate release.
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP
                            | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");

            wakeLock.acquire();
            wakeLock.release();
        }

    }

    /**
     * Stops the ringtone and brings up MainActivity once the alarm notification is tapped or
     * dismissed.
     */
    public static class NotificationDeleteReceiver extends BroadcastReceiver {
        NotificationManager notificationManager;
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent intentStop = new Intent(context,CountDownView.RingtonePlayingService.class);
            context.stopService(intentStop);

            // nachdem die benachrichtigungsbox sowie der ton verschwinden, wird hier noch öffnet sich die App
            Intent intentLaunchApp = new Intent(context, MainActivity.class);
            // NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP
            // closes activities above an existing MainActivity instead of stacking a new one.
            intentLaunchApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentLaunchApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intentLaunchApp);
        }
    }
}
