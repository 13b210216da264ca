/*
 * Loads a raw resource into a Properties map once, at construction, and gives subclasses typed
 * readers for integer, boolean and integer-list values. A subclass passes its resource id to the
 * constructor, and its getters then only read the map, falling back to defaults and logging a
 * warning when a value cannot be parsed.
 */
package de.gu.core.properties;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public abstract class AbstractProperties extends Properties {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Kept so subclasses can resolve resource names after loading.
	 */
	protected Context context;
	
	protected AbstractProperties(Context ctx, int res) {
		this.context = ctx;
		InputStream inputStream = ctx.getResources().openRawResource(res);

    	// A failed load is only logged, so the object keeps whatever entries were read and every
    	// getter falls back to its default; the stream is closed in either case.
    	try {
			load(inputStream);
		} catch (IOException e) {
			Log.wtf(this.getClass().getName(), "could not load properties: " + e.getMessage());
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				Log.w(this.getClass().getName(), "could not close properties: " + e.getMessage());
			}
		}
	}
	
	protected int getNumericProperty(String propName, int defaultValue) {
		try {
			// The default is passed in as a string, so a missing key parses back to the default
			// itself; a value such as "abc" throws, is logged, and the untouched default is
			// returned.
			defaultValue = Integer.parseInt(getProperty(propName, String.valueOf(defaultValue)));
		} catch (NumberFormatException e) {
			Log.w(this.getClass().getName(), "property " + propName + " not an integer");
		}
		
		return defaultValue;
	}
	
	protected boolean getBooleanProperty(String propName, boolean defaultValue) {
		// Only a case-insensitive "true" yields true, so a set value such as "yes" gives false
		// rather than the default.
		return Boolean.parseBoolean(getProperty(propName, String.valueOf(defaultValue)));
	}
	
	protected List<Integer> getIntegerListProperty(String propName, int minValue, int maxValue) {
		List<Integer> list = new ArrayList<Integer>();
		String propValue = getProperty(propName);
		
		if (propValue != null) {
			// Splits on commas with any surrounding spaces, e.g. "1, 5 ,x,12" with range 1..10
			// gives [1, 5]: "x" is logged and 12 is dropped silently.
			String[] parts = propValue.split("\\s*,\\s*");
			
			for (int i = 0; i < parts.length; i++) {
				try {
					int part = Integer.parseInt(parts[i]);
					if (part < minValue || part > maxValue) continue;
					
					list.add(part);
				} catch (NumberFormatException e) {
					Log.w(this.getClass().getName(), "property " + propName + " is not a valid integer list");
				}
			}
		}
		
		return list;
	}
}
