/*
 * Initializes the Settings singleton with the application context before the base onCreate runs.
 */
package de.gu.core;

import android.app.Application;

import de.gu.core.persistence.Settings;

public class MainApplication extends Application {
	@Override
	public void onCreate() {
		Settings.getInstance().initialize(getApplicationContext());
		super.onCreate();
	}
}
