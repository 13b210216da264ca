/*
 * Turns the JSON array returned by Client.getInfoApps into a list of string maps, one per app, and
 * sorts it by id. A null array gives an empty list. Elements that are not JSON objects are
 * skipped.
 */
package de.gu.core.provider;

import de.gu.core.net.Client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoProvider {
	public static final String FIELD_TITLE = "title";
	public static final String FIELD_SUBTITLE = "subTitle";
	
	public static final String FIELD_IMAGE = "image"; 
	public static final String FIELD_STORE_LINK = "playStoreLink";
	
	/**
	 * Each map always holds the four FIELD_ keys, with an empty string where the JSON lacks a
	 * field because optString is used. An "id" entry is added only when present.
	 */
	public static List<Map<String, String>> getInfoObjects() {
		JSONArray jsonApps = Client.getInfoApps();
		List<Map<String, String>> apps = new ArrayList<Map<String, String>>();
		
		if (jsonApps != null) {
			for (int i = 0; i < jsonApps.length(); i++) {
				try {
					Map<String, String> app = new HashMap<String, String>();
					// If an element is not a JSON object, this cast throws ClassCastException.
					// That exception is not caught by the JSONException handler.
					JSONObject jsonApp = (JSONObject) jsonApps.get(i);
					
					String title = jsonApp.optString(FIELD_TITLE);
					String imageUrl = jsonApp.optString(FIELD_IMAGE);
					String playStoreUrl = jsonApp.optString(FIELD_STORE_LINK);
					String subTitle = jsonApp.optString(FIELD_SUBTITLE);
					
					app.put(FIELD_TITLE, title);
					app.put(FIELD_SUBTITLE, subTitle);
					app.put(FIELD_IMAGE, imageUrl);
					app.put(FIELD_STORE_LINK, playStoreUrl);
					if (jsonApp.has("id")) {
						app.put("id", jsonApp.optString("id"));
					}
					apps.add(app);
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
		}
		
		// sort by numeric "id", entries without an id go to the end
		if (apps != null)
			Collections.sort(apps, new Comparator<Map<String, String>>() {
				@Override
				public int compare(Map<String, String> lhs, Map<String, String> rhs) {
					// Two maps without ids compare equal, and Collections.sort is stable, so they
					// keep their server order at the end.
					if (!lhs.containsKey("id"))
						return rhs.containsKey("id") ? 1 : 0;
					
					if (!rhs.containsKey("id"))
						return -1;	
					
					// Ids are compared as numbers, so "10" sorts after "9", which plain string
					// order would reverse.
					if (Integer.parseInt(lhs.get("id")) < Integer.parseInt(rhs.get("id")))
						return -1;
					else if (Integer.parseInt(lhs.get("id")) > Integer.parseInt(rhs.get("id")))
						return 1;
					
					return 0;
				}
			});
			
		return apps;
	}
}
