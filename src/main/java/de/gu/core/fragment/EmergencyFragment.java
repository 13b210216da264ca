/*
 * Builds the emergency-tips screen. It puts a clickable title view in the action bar, and the
 * title is read from the arguments. It then loads a bundled HTML page into the web view of the
 * reused imprint layout. The host must be a SherlockFragmentActivity that is also a
 * SlidingMenuActivity, and the arguments must be set, or the casts and the title lookup fail.
 */
package de.gu.core.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingMenuActivity;

import de.gu.sistogo.R;

/**
 * Shows the emergency tips (assets/emergency.html).
 */
public class EmergencyFragment extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The imprint layout is shared with this screen, which is why its web view is looked up
		// under the web_imprint id further down.
		View view = inflater.inflate(R.layout.fragment_imprint, null);

		((SherlockFragmentActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
		((SherlockFragmentActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbar_textview, null);
		((TextView) v.findViewById(R.id.title)).setText(getArguments().getString("de.gu.core.RecipeListActivity.title"));
		v.findViewById(R.id.title).setBackgroundResource(R.drawable.actionbar_list_selector);
		// The title doubles as the menu button: each tap opens or closes the host's sliding menu.
		v.findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SlidingMenuActivity) getActivity()).toggle();
			}
		});
		((SherlockFragmentActivity) getActivity()).getSupportActionBar().setCustomView(v);

		WebView webEmergency = (WebView) view.findViewById(R.id.web_imprint);
		webEmergency.setBackgroundColor(Color.parseColor("#FFFFFF"));
		webEmergency.loadUrl("file:///android_asset/emergency.html");

		return view;
	}
}
