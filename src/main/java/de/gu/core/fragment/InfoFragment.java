/*
 * Shows a grid of apps loaded in the background, each a tappable image that opens its store link,
 * under a custom action bar title that toggles the sliding menu. onCreateView inflates the layout,
 * sets up the action bar and starts an AsyncTask. Its onPreExecute shows only the progress bar,
 * doInBackground fetches a list of maps from InfoProvider, and onPostExecute builds table rows of
 * three items and reveals the content. Each map is read by the keys playStoreLink, image and
 * title. The options menu adds an entry that opens the imprint screen.
 */
package de.gu.core.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingMenuActivity;

import de.gu.core.ImprintActivity;
import de.gu.core.provider.InfoProvider;
import de.gu.core.view.LazyImageView;
import de.gu.sistogo.R;

import java.util.List;
import java.util.Map;

public class InfoFragment extends SherlockFragment {
	/**
	 * Items per table row, also used to divide the display width when sizing each image: on a 720
	 * px wide display with 8 px margins each image is scaled to 720 / 3 - 8 - 8 = 224 px.
	 */
	private static final int COLUMNS_PER_ROW = 3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_info, null);

		// Needed so that onCreateOptionsMenu is called for this fragment.
		this.setHasOptionsMenu(true);
		(((SherlockFragmentActivity) getActivity())).getSupportActionBar().setDisplayShowCustomEnabled(true);
		(((SherlockFragmentActivity) getActivity())).getSupportActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The title is a custom view so that it can take clicks; tapping it opens or closes the
		// sliding menu, so the host activity must be a SlidingMenuActivity.
		View v = inflator.inflate(R.layout.actionbar_textview, null);
		((TextView) v.findViewById(R.id.title)).setText(getString(R.string.fragInfoTitle));
		v.findViewById(R.id.title).setBackgroundResource(R.drawable.actionbar_list_selector);
		v.findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((SlidingMenuActivity) InfoFragment.this.getActivity()).toggle();
			}
		});
		((SherlockFragmentActivity) getActivity()).getSupportActionBar().setCustomView(v);

		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		// Adding 0.5 before the int cast rounds the pixel dimension to the nearest whole pixel
		// instead of truncating it, so 7.6 becomes 8; all four margins read the same dimension.
		final int itemMarginLeft = (int) (getResources().getDimension(R.dimen.default_item_space) + 0.5);
		final int itemMarginTop = (int) (getResources().getDimension(R.dimen.default_item_space) + 0.5);
		final int itemMarginRight = (int) (getResources().getDimension(R.dimen.default_item_space) + 0.5);
		final int itemMarginBottom = (int) (getResources().getDimension(R.dimen.default_item_space) + 0.5);

		// A new load starts each time onCreateView runs; the task captures the final view, display
		// and margins declared above.
		AsyncTask<Object, Integer, List<Map<String, String>>> asyncTask = new AsyncTask<Object, Integer, List<Map<String, String>>>() {

			@Override
			protected void onPreExecute() {
				// Only the progress bar is visible until the result arrives.
				view.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
				view.findViewById(R.id.layoutHeader).setVisibility(View.GONE);
				view.findViewById(R.id.tableApps).setVisibility(View.GONE);
				view.findViewById(R.id.txtManual).setVisibility(View.GONE);
				super.onPreExecute();
			}

			@Override
			protected List<Map<String, String>> doInBackground(Object... params) {
				// Runs off the UI thread; a null result is handled in onPostExecute like an empty
				// list.
				return InfoProvider.getInfoObjects();
			}

			@Override
			protected void onPostExecute(List<Map<String, String>> result) {
				// the screen was left while loading
				if (getActivity() == null) {
					return;
				}
				// A row is added to the table only when the next row starts or after the loop, so
				// a partly filled last row is still shown.
				TableRow row = null;
				for (int i = 0; result != null && i < result.size(); i++) {
					// A new row starts at every index divisible by COLUMNS_PER_ROW: with 7 apps
					// the rows hold indexes 0-2, 3-5 and 6.
					if ((i % COLUMNS_PER_ROW) == 0) {
						if (row != null) {
							((TableLayout) view.findViewById(R.id.tableApps)).addView(row);
						}
						row = new TableRow(getActivity());
						TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(
								TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
						row.setLayoutParams(rowParams);
						row.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_info_row));
					}
					Map<String, String> app = result.get(i);
					LinearLayout item = new LinearLayout(getActivity());
					item.setOrientation(LinearLayout.VERTICAL);

					LazyImageView image = new LazyImageView(getActivity());
					image.setPadding(itemMarginLeft, itemMarginTop, itemMarginRight, itemMarginBottom);
					// Each image gets its own listener holding that app's store link.
					image.setOnClickListener(new onClickAppListener(app.get("playStoreLink")));
					image.scaleToWidth(display.getWidth() / COLUMNS_PER_ROW - itemMarginLeft - itemMarginRight);
					image.setImageFile(getActivity(), null, app.get("image"), 0);
					item.addView(image);

					TextView text = new TextView(getActivity());
					// No top padding, so the title sits right under its image.
					text.setPadding(itemMarginTop, 0, itemMarginRight, itemMarginBottom);
					text.setText(app.get("title"));
					item.addView(text);

					row.addView(item);
				}
				if (row != null) {
					((TableLayout) view.findViewById(R.id.tableApps)).addView(row);
				}

				view.findViewById(R.id.progressBar1).setVisibility(View.GONE);

				// The header is shown only when there is at least one app; the table and the
				// manual text are shown in both cases.
				if ((result == null) || (result.size() == 0)) {
					view.findViewById(R.id.layoutHeader).setVisibility(View.GONE);
				} else {
					view.findViewById(R.id.layoutHeader).setVisibility(View.VISIBLE);
				}

				view.findViewById(R.id.tableApps).setVisibility(View.VISIBLE);
				view.findViewById(R.id.txtManual).setVisibility(View.VISIBLE);

				super.onPostExecute(result);
			}
		};
		asyncTask.execute();

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		(((SherlockFragmentActivity) getActivity())).getSupportActionBar().setTitle(getString(R.string.fragInfoTitle));
	}

	/**
	 * Opens the stored link with ACTION_VIEW, so the system chooses an app that handles that URI.
	 */
	private class onClickAppListener implements View.OnClickListener {
		private String playStoreUrl;

		public onClickAppListener(String playStoreUrl) {
			this.playStoreUrl = playStoreUrl;
		}

		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl));
			startActivity(intent);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.info, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the imprint item has an action, but true is returned for every item, so the
		// selection is always reported as handled.
		switch (item.getItemId()) {
		case R.id.action_imprint:
			Intent intent = new Intent(getActivity(), ImprintActivity.class);
			startActivity(intent);
			break;
		}
		return true;
	}

}
