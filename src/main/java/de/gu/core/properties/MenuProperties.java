/*
 * Describes a menu whose items are numbered by id, each with keys "menu_item_<id>_" plus title,
 * ab_title, target, icon and indicator. Titles and icons are stored as resource names and turned
 * into resource ids through the stored context. Targets and indicators are class names loaded with
 * Class.forName. Missing entries give -1 or null instead of throwing.
 */
package de.gu.core.properties;

import android.content.Context;
import android.support.v4.app.Fragment;

import de.gu.core.indicator.IndicatorCallable;
import de.gu.sistogo.R;

public class MenuProperties extends AbstractProperties {
	private static final long serialVersionUID = 1L;

	public MenuProperties(Context ctx) {
		super(ctx, R.raw.menu_settings);
	}
	
	public int menuItemCount() {
		return getNumericProperty("menu_item_count", 5);
	}
	
	public Class<?> getMenuItemArgumentsProvider() {
		// Unlike the per-item getters there is no default here, so a missing key returns null.
		String className = getProperty("menu_item_arguments_class");
		
		if (className != null && className.length() > 0) {
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	public int getMenuItemTitle(int id) {
		String titleName = getProperty("menu_item_" + id + "_title", "");
		
		if (titleName != null && titleName.length() > 0) {
			// getIdentifier returns 0 when no string has this name, which is distinct from the -1
			// returned for an empty or missing title.
			return context.getResources().getIdentifier(titleName, "string", context.getPackageName());
		}
		
		return -1;
	}
	
	public int getMenuItemABTitle(int id) {
		String titleName = getProperty("menu_item_" + id + "_ab_title", "");
		
		if (titleName != null && titleName.length() > 0) {
			// The action-bar title follows the same rule: 0 for an unknown name, -1 when the key
			// is empty or absent.
			return context.getResources().getIdentifier(titleName, "string", context.getPackageName());
		}
		
		return -1;
	}
	
	@SuppressWarnings("unchecked")
	public Class<? extends Fragment> getMenuItemTarget(int id) {
		String className = getProperty("menu_item_" + id + "_target");
		
		if (className != null && className.length() > 0) {
			try {
				return (Class<? extends Fragment>)Class.forName(className);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	public int getMenuItemIcon(int id) {
		String iconName = getProperty("menu_item_" + id + "_icon", "");
		
		if (iconName != null && iconName.length() > 0) {
			// The name is looked up among drawables, not strings, so an icon name that exists only
			// as another resource type gives 0.
			return context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
		}
		
		return -1;
	}
	
	@SuppressWarnings("unchecked")
	public Class<? extends IndicatorCallable> getMenuItemIndicatorClass(int id) {
		String className = getProperty("menu_item_" + id + "_indicator");
		
		// The literal text "null" is treated like a missing value, so an item can declare that it
		// has no indicator.
		if (className != null && className.length() > 0 && !className.equals("null")) {
			try {
				return (Class<? extends IndicatorCallable>)Class.forName(className);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}

}
