/*
 * Shows a static imprint page from the app's bundled assets in a WebView and puts a custom title
 * in the action bar. Tapping the title acts like the back button.
 */
package de.gu.core.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import de.gu.sistogo.R;

public class ImprintFragment extends SherlockFragment {
	private static final int COLUMNS_PER_ROW = 3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_imprint, null);
		// Enables the menu callbacks; onCreateOptionsMenu only defers to the superclass, so no
		// items of its own are added.
		setHasOptionsMenu(true);

        ((SherlockFragmentActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((SherlockFragmentActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.actionbar_textview, null);

        ((TextView) v.findViewById(R.id.title)).setText(getString(R.string.fragImprintTitle));
        v.findViewById(R.id.title).setBackgroundResource(R.drawable.actionbar_list_selector);
        // Calling onBackPressed makes a title tap leave this screen just as the back key does.
        v.findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        ((SherlockFragmentActivity) getActivity()).getSupportActionBar().setCustomView(v);

        WebView webImprint = (WebView) view.findViewById(R.id.web_imprint);
        // The page is read from the app's assets folder, so it needs no network; the WebView
        // background behind it is white.
        webImprint.setBackgroundColor(Color.parseColor("#FFFFFF"));
        webImprint.loadUrl("file:///android_asset/imprint.html");

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Opens the URL given at construction with an ACTION_VIEW intent, letting the system pick an
	 * app that handles that URI; startActivity belongs to the enclosing fragment.
	 */
	private class onClickAppListener implements View.OnClickListener {

		private String playStoreUrl;

		public onClickAppListener(String playStoreUrl) {
			this.playStoreUrl = playStoreUrl;
		}

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl));
			startActivity(intent);
		}

	}

}
