/*
 * Drives a one-second countdown shown as text in the indicator view held by the parent
 * IndicatorCallable. run and startTimer read the current duration from CountDownView, cancel any
 * running countdown and start a fresh inner CountDownTimer, whose onTick writes the remaining
 * hours, minutes and seconds. stopTimer cancels the countdown and clears the text. The timer field
 * holds the one countdown this object drives, so a restart replaces it rather than adding a
 * second.
 */
package de.gu.core.indicator;

import android.content.Context;
import android.os.CountDownTimer;

import de.gu.core.view.CountDownView;
import de.gu.core.view.IndicatorView;

public class TimerIndicatorCallable extends IndicatorCallable {

    private CustomCountDownTimer timer;

    public TimerIndicatorCallable() {
        super();
    }

    public TimerIndicatorCallable(IndicatorView indicatorView, Context context) {
        super(indicatorView, context);
    }

    @Override
    public void run() {
        // (re)starts the countdown shown in the indicator
        startTimer();
    }

    public void startTimer() {
        // The returned value is passed on as the timer length in milliseconds.
        long durationInMillis = CountDownView.getCurrentDurationInSeconds(getContext());
        // Cancelling first keeps two timers from writing to the same view when startTimer is
        // called again.
        if (timer != null)
            timer.cancel();
        // With -1 no new countdown starts, and the text already in the view is left as it was.
        if (durationInMillis != -1) {
            timer = new CustomCountDownTimer(durationInMillis, 1000);
            timer.start();
        }
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
        // The text is cleared even when no timer was ever started.
        getIndicatorView().setText("");
    }

    /**
     * Keeps the remaining time split into hours, minutes and an inverted seconds value, where
     * seconds holds 60 minus the whole seconds left.
     */
    private class CustomCountDownTimer extends CountDownTimer {

        private int hours;
        private int minutes;
        private int seconds;

        public CustomCountDownTimer(long duration, long interval) {
            super(duration, interval);
            long remainingMillis = duration;
            // Uses the same split as onTick, so the fields hold the full duration before the first
            // tick arrives.
            this.hours = (int) (remainingMillis / (60 * 60 * 1000));
            remainingMillis -= (hours * 1000 * 60 * 60);
            this.minutes = (int) (remainingMillis / (60 * 1000));
            remainingMillis -= (minutes * 60 * 1000);
            this.seconds = (60 - (int) (remainingMillis / 1000));
        }

        @Override
        public void onFinish() {
            // Only the fields are reset; the view keeps whatever the last tick wrote.
            minutes = 0;
            hours = 0;
            seconds = 0;
        }

        @Override
        public void onTick(long millisRemaining) {
            hours = (int) (millisRemaining / (60 * 60 * 1000));
            millisRemaining -= (hours * 1000 * 60 * 60);
            minutes = (int) (millisRemaining / (60 * 1000));
            millisRemaining -= (minutes * 60 * 1000);
            // Example: 3,725,400 ms left gives hours 1, minutes 2 and a remainder of 5,400 ms, so
            // seconds = 60 - 5 = 55.
            seconds = (60 - (int) (millisRemaining / 1000));
            int minutesToDisplay = minutes;
            if (minutes > 0 || hours > 0) {
                if (seconds == 0)
                    minutesToDisplay++;
            }
            // The printed seconds are 60 - seconds, so the 55 above shows as " 01:02:05"; a
            // remainder under one second makes seconds 60 and prints ":00".
            getIndicatorView().setText(
                    (hours < 10 ? (" 0") : " ") + hours
                            + (minutesToDisplay < 10 ? (":0") : ":") + minutesToDisplay
                            + (60 - seconds < 10 ? (":0") : ":")
                            + (seconds != 0 ? (60 - seconds) : "00"));
            if (seconds < 0 || minutes < 0 || hours < 0) {
                timer.cancel();
                getIndicatorView().setText("");
            }
        }
    }

}
