/*
 * Shows a dialog titled "Wecker" that reports how long until the nearest of up to three daily
 * alarm times stored in shared preferences. onCreateView builds the view and fills the time text
 * through getTextFromPref, which reads the stored times, folds each into the coming 24 hours and
 * formats the smallest gap. Tapping the background dismisses the dialog, while the button starts
 * MainActivity with a title extra and an extra naming what to open.
 */
package de.gu.core.fragment.dialog;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import de.gu.core.MainActivity;
import de.gu.core.view.CustomFontTextView;
import de.gu.sistogo.R;

import java.util.Calendar;
import java.util.TimeZone;

public class AlertTimerDialog extends DialogFragment {

    private static final String TAG = AlertTimerDialog.class.getSimpleName();

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {

        // Inflated without a parent, so no layout params from the container are applied to the
        // root view.
        View v = inflater.inflate(R.layout.fragment_dialog_alarmtimer, null);
        getDialog().setTitle("Wecker");

        RelativeLayout r = (RelativeLayout) v.findViewById(R.id.dialog_timer_layout);
        // Touching anywhere on the root layout closes the dialog.
        r.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("pressed", "pressed");
                AlertTimerDialog.this.dismiss();
            }
        });

        Button b = (Button) v.findViewById(R.id.button);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("de.gu.core.RecipeListActivity.title", "Notfallstipps");
                intent.putExtra("de.gu.core.MainActivity.open", "de.gu.core.MainActivity.emergency");
                // CLEAR_TOP finishes activities stacked above an existing MainActivity and brings
                // it forward instead of adding another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }
        });

        CustomFontTextView textViewTime = (CustomFontTextView) v.findViewById(R.id.textview_time);
        // The text is computed once when the view is created and is not refreshed while the dialog
        // stays open.
        textViewTime.setText(getTextFromPref());

        return v;
    }

    /**
     * Returns the time until the soonest of the three stored alarms as hours and minutes, for
     * example "Noch 07:30 Stunden".
     */
    private String getTextFromPref() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("de.kto.alarmtimer.prefs", Context.MODE_PRIVATE);
        // Values are epoch milliseconds; only their time of day matters below, because the
        // differences are taken modulo one day.
        long timeCalendar1 = sharedPreferences.getLong("de.kto.alarmtimer.prefs.AlarmTimer1", 1);
        // an unset slot counts as the first alarm
        long timeCalendar2 = sharedPreferences.getLong("de.kto.alarmtimer.prefs.AlarmTimer2", timeCalendar1);
        long timeCalendar3 = sharedPreferences.getLong("de.kto.alarmtimer.prefs.AlarmTimer3", timeCalendar1);

        Calendar today = Calendar.getInstance();
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(timeCalendar1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(timeCalendar2);
        Calendar calendar3 = Calendar.getInstance();
        calendar3.setTimeInMillis(timeCalendar3);

        Log.d(TAG, calendar1.toString());
        Log.d(TAG, calendar2.toString());
        Log.d(TAG, calendar3.toString());

        // the alarms repeat daily: a time that has passed rings again a whole number of days later
        long day = AlarmManager.INTERVAL_DAY;
        // Java's % keeps the sign of the dividend, so adding day and taking % again maps the
        // difference into 0 to day minus 1: an alarm 2 h ago gives -7,200,000 % 86,400,000 =
        // -7,200,000, then +86,400,000 = 79,200,000 ms, i.e. 22 h left; an alarm exactly now gives
        // 0.
        long timeLeft1 = ((calendar1.getTimeInMillis() - today.getTimeInMillis()) % day + day) % day;
        long timeLeft2 = ((calendar2.getTimeInMillis() - today.getTimeInMillis()) % day + day) % day;
        long timeLeft3 = ((calendar3.getTimeInMillis() - today.getTimeInMillis()) % day + day) % day;

        // The soonest alarm wins; slots that copy the first alarm can never push the minimum below
        // that alarm's own gap.
        long timeLeft = Math.min(timeLeft1, timeLeft2);
        timeLeft = Math.min(timeLeft3, timeLeft);


        // A UTC calendar reads the duration as plain hours and minutes with no zone offset added;
        // since timeLeft is under one day, the hour field stays between 0 and 23.
        Calendar calTimeLeft = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calTimeLeft.setTimeInMillis(timeLeft);


        // Seconds are dropped, not rounded: 79,199,000 ms (21:59:59) shows as 21:59.
        return "Noch " + String.format("%02d" , calTimeLeft.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", calTimeLeft.get(Calendar.MINUTE)) + " Stunden";
    }


}
