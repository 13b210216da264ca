/*
 * Singleton wrapper around a private SharedPreferences file. initialize(context) must run before
 * any getter or setter, because each of them opens the preferences through the stored context.
 */
package de.gu.core.persistence;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {
	
	private static final String FIRST_STARTUP = "first_startup";

	private static final String INFO_JSON_URL_SETTING = "info_json_url";

	private static final String SETTINGS_FILE_NAME = "settings.properties";
	
	private Context context;
	private static Settings instance;
	
	public static Settings getInstance() {
		if(instance == null) {
			instance = new Settings();
		}
		
		return instance;
	}
	
	private Settings() {
		
	}
	
	public void initialize(Context context) {
		this.context = context;
	}
	
	public boolean isFirstStartup() {
		SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        
		// Returns true until a value has been written.
		return settings.getBoolean(FIRST_STARTUP, true);
	}
	
	public void setFirstStartup(boolean firstStartup) {
		SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putBoolean(FIRST_STARTUP, firstStartup);
		
		// Commit the edits!
		editor.commit();
	}
	
	/**
	 * This default applies whenever no info_json_url entry has been stored.
	 */
	private static final String INFO_JSON_URL = "http://203.0.113.10/gu/kochbuch/json/and_kochen/info_play_store.json";
	
	public String getURLforInfoJson() {
		return context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE).getString(INFO_JSON_URL_SETTING, INFO_JSON_URL);
	}
	
}
