package com.actionbarsherlock.util;

import com.actionbarsherlock.R;

public class Util {

	/**
	 * Returns the ID of the action bar title view.
	 */
	public static int getTextViewID() {
		return R.id.abs__action_bar_title;
	}

	public static int getHomeViewId() {
		return R.id.abs__home;
	}

}
