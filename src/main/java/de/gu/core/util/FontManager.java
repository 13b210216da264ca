package de.gu.core.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the typefaces of the custom-font views. A font resource is a string naming a font file in
 * the assets; each is loaded once.
 */
public class FontManager {

	private static final Map<Integer, Typeface> fonts = new HashMap<Integer, Typeface>();

	public static Typeface getFontFromRes(Context context, int resource) {
		Typeface typeface = fonts.get(resource);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), context.getString(resource));
			fonts.put(resource, typeface);
		}
		return typeface;
	}
}
