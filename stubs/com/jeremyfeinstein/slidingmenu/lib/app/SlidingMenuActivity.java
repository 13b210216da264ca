/*
 * Stand-in for the SlidingMenu library's SlidingMenuActivity, which no registry serves. Written for
 * this project from its callers, not from the library: a SherlockFragmentActivity with a content pane
 * and a menu pane laid over it, and only the members the app calls. The menu shows when it is open;
 * it does not slide or follow gestures.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.R;

public class SlidingMenuActivity extends SherlockFragmentActivity {

	private View menuFrame;

	private boolean slidingActionBarEnabled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout contentFrame = new FrameLayout(this);
		contentFrame.setId(R.id.content_frame);
		menuFrame = new FrameLayout(this);
		menuFrame.setId(R.id.menu_frame);
		menuFrame.setVisibility(View.GONE);

		FrameLayout root = new FrameLayout(this);
		root.addView(contentFrame);
		root.addView(menuFrame);
		setContentView(root);
	}

	public void setMenuFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, fragment).commit();
	}

	public void setContentFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		menuFrame.setVisibility(View.GONE);
	}

	/** Opens the menu when it is closed and closes it when it is open. */
	public void toggle() {
		menuFrame.setVisibility(menuFrame.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		this.slidingActionBarEnabled = slidingActionBarEnabled;
	}
}
