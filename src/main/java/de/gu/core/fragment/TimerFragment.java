/*
 * Hosts a countdown timer view and its digital readout, and shows either the timer view or the
 * readout with its buttons, depending on timer state. A listener on the timer view formats each
 * tick into hours, minutes and seconds. The same listener swaps visibility on start and stop and
 * refreshes the activity menu. The action bar title is handled like other list screens, including
 * save and restore of the title.
 */
package de.gu.core.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingMenuActivity;

import de.gu.core.MainActivity;
import de.gu.core.view.CountDownView;
import de.gu.sistogo.R;

public class TimerFragment extends Fragment {

	private String title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_timer, null);

		final CountDownView viewCountDown = (CountDownView) view.findViewById(R.id.viewCountDown);

		if (savedInstanceState == null) {
			// Unlike the read from saved state, this path has no guard, so a fresh instance needs
			// its arguments set.
			title = getArguments().getString("de.gu.core.RecipeListActivity.title");
		} else {
			title = savedInstanceState.getString("de.gu.core.RecipeListActivity.title");
		}
		// Für den CustomView
		((SherlockFragmentActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
		((SherlockFragmentActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbar_textview, null);
		((TextView) v.findViewById(R.id.title)).setText(title);
		v.findViewById(R.id.title).setBackgroundResource(R.drawable.actionbar_list_selector);
		v.findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((SlidingMenuActivity) getActivity()).toggle();

			}
		});
		((SherlockFragmentActivity) getActivity()).getSupportActionBar().setCustomView(v);

		viewCountDown.setOnTimerListener(new CountDownView.OnTimerListener() {

			@Override
			public void onTick(CountDownView coutdownView, long millisUntilFinished) {
				// Splits the remaining time into fields. For example, 3725000 ms gives hour 1,
				// remaining 125000, minutes 2, then remaining 5000, so seconds becomes 55. The
				// text then shows 60 − 55 = 5 as "05".
				int hour = (int) (millisUntilFinished / (3600000));
			    int remaining = (int) (millisUntilFinished - hour*1000*60*60); 
			    int minutes = (int) (remaining/60000);
			    remaining = (int) (remaining - minutes*60*1000);
			    int seconds = (60 - (int)(remaining / 1000));
				
				((TextView) view.findViewById(R.id.txtHour)).setText((hour < 10 ? "0" : "")
						+ Integer.toString(hour));
				((TextView) view.findViewById(R.id.txtMinute)).setText((minutes < 10 ? "0" : "")
						+ Integer.toString(minutes));
				((TextView) view.findViewById(R.id.txtSeconds)).setText(((60 - seconds < 10) ? "0" : "")
						+ ((seconds == 0) ? "0" : Integer.toString(60 - seconds)));
			}

			@Override
			public void onStop(CountDownView countdownView) {
				((MainActivity) getActivity()).refreshMenu();
				Log.d("CountDownView", "onStop");
				view.findViewById(R.id.layoutDisplay).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.layoutButtons).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.viewCountDown).setVisibility(View.VISIBLE);
			}

			@Override
			public void onStart(CountDownView countdownView, long durationInMillis) {
				((MainActivity) getActivity()).refreshMenu();
				view.findViewById(R.id.layoutDisplay).setVisibility(View.VISIBLE);
				view.findViewById(R.id.layoutButtons).setVisibility(View.VISIBLE);
				view.findViewById(R.id.viewCountDown).setVisibility(View.INVISIBLE);
			}
		});
		// Bei Timerstatus 1 dieselbe Anzeige wie nach dem Start zeigen.
		if (viewCountDown.getTimerState() == CountDownView.TIMER_RUNNING) {
			view.findViewById(R.id.layoutDisplay).setVisibility(View.VISIBLE);
			view.findViewById(R.id.layoutButtons).setVisibility(View.VISIBLE);
			view.findViewById(R.id.viewCountDown).setVisibility(View.INVISIBLE);
		}
		view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stopping the view triggers onStop above, which restores the timer view.
				viewCountDown.stop();
			}
		});
		view.findViewById(R.id.btnPause).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewCountDown.pause();
			}
		});
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		outState.putString("de.gu.core.RecipeListActivity.title", title);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

}
