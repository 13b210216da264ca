/*
 * Hosts a search screen with two tabs, each backed by a child fragment: one chooses recipes by
 * toggle buttons, the other searches by text. The first time, both children are added to the
 * activity's fragment manager under fixed tags. After recreation they are looked up by those tags,
 * so their state survives. The tab listener shows one child's view, hides the other and tracks the
 * current tab in selectedTab. onCreate sets the title before onCreateView puts it into the action
 * bar.
 */
package de.gu.core.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingMenuActivity;

import de.gu.core.properties.AppProperties;
import de.gu.core.view.TabView;
import de.gu.sistogo.R;

public class SearchFragment extends SherlockFragment {
	
	private Fragment chooseFragment;
	private Fragment searchFragment;
	
	private TabView tab1;
	private TabView tab2;
	
	/**
	 * Starts as whichever tab is visible: tab2 when the choose tab is turned off, otherwise tab1.
	 */
	TabView selectedTab = null;
	
	private String title;

	public SearchFragment() {}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, null);
		
		AppProperties properties = new AppProperties(getActivity());
		
		this.tab1 = (TabView) view.findViewById(R.id.tabChoose);
		this.tab2 = (TabView) view.findViewById(R.id.tabSearch);
		this.tab1.setTabListener(new SearchTabListener());
		this.tab2.setTabListener(new SearchTabListener());
			
		// With the choose tab turned off, the whole tab bar is hidden, so the search child is the
		// only content and tabs can never be switched.
		if (!properties.showSearchTabChoose()) {
			view.findViewById(R.id.layoutTabbar).setVisibility(View.GONE);
			this.tab1.setVisibility(View.GONE);
			this.tab2.setVisibility(View.GONE);
			this.selectedTab = tab2;
		} else {
			this.selectedTab = tab1;
		}
		
		if (savedInstanceState != null) {
			// the fragment manager has restored the tabs' fragments
			this.chooseFragment = this.getActivity().getSupportFragmentManager().findFragmentByTag("de.gu.core.SearchFragment.choose");
			this.searchFragment = this.getActivity().getSupportFragmentManager().findFragmentByTag("de.gu.core.SearchFragment.search");
		} else {
			this.chooseFragment = new SearchTabChooseFragment();
			this.searchFragment = new SearchTabSearchFragment();
			FragmentTransaction ft = this.getActivity().getSupportFragmentManager().beginTransaction();
			// The same property check keeps the choose child out of the container when its tab is
			// hidden.
			if (properties.showSearchTabChoose()) {
				ft.add(R.id.root, this.chooseFragment, "de.gu.core.SearchFragment.choose");
			}
			ft.add(R.id.root, this.searchFragment, "de.gu.core.SearchFragment.search");
			ft.commit();
		}
		
		// add a clickable custom title view to the action bar
		((SherlockFragmentActivity) this.getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
		((SherlockFragmentActivity) this.getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbar_textview, null);
		((TextView) v.findViewById(R.id.title)).setText(this.title);
		v.findViewById(R.id.title).setBackgroundResource(R.drawable.actionbar_list_selector);
		// The click handler casts the host to a sliding-menu activity, so this fragment needs such
		// a host.
		v.findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((SlidingMenuActivity) getActivity()).toggle();
			}
		});
		((SherlockFragmentActivity) this.getActivity()).getSupportActionBar().setCustomView(v);
		
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On first creation the fragment must have arguments, because getArguments() is used
		// without a null check.
		if (savedInstanceState == null) {
			this.title = this.getArguments().getString("de.gu.core.RecipeListActivity.title");
		} else {
			this.title = savedInstanceState.getString("de.gu.core.RecipeListActivity.title");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("de.gu.core.RecipeListActivity.title", this.title);
		super.onSaveInstanceState(outState);
	}


	private class SearchTabListener implements TabView.TabListener {

		@Override
		public void onTabSelected(final TabView tab) {
			
			// The old tab is cleared first so only one tab shows as selected; clicking the current
			// tab again clears it and then selects it once more.
			selectedTab.setSelected(false);
			
			// Tabs switch by changing visibility rather than by fragment transactions, so each
			// child keeps its views and input while hidden.
			if (tab == tab1) {
				chooseFragment.getView().setVisibility(View.VISIBLE);
				searchFragment.getView().setVisibility(View.GONE);
			} else if (tab == tab2) {
				chooseFragment.getView().setVisibility(View.GONE);
				searchFragment.getView().setVisibility(View.VISIBLE);
			}
			
			tab.setSelected(true);
			selectedTab = tab;
		}

		@Override
		public void onTabUnselected(final TabView tab) {}
	}
	
}
