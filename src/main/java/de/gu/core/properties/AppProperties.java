/*
 * Names the keys of the app settings resource and the default each key falls back to. Rows and
 * columns are counted per row, and the other getters are show/hide flags plus one class loaded by
 * name.
 */
package de.gu.core.properties;

import android.content.Context;

import de.gu.core.provider.BaseCaloriesProvider;
import de.gu.sistogo.R;

public class AppProperties extends AbstractProperties {
	private static final long serialVersionUID = 1L;

	public AppProperties(Context ctx) {
		super(ctx, R.raw.app_settings);
	}
	
	public int getNumberOfColumns(int rowNumber) {
		// The key embeds the row number, e.g. row 2 reads "appVar_row_2_columns"; without it a row
		// has 2 columns.
		return getNumericProperty("appVar_row_" + rowNumber + "_columns", 2);
	}
	
	public int getNumberOfRows() {
		return getNumericProperty("appVar_number_of_rows", 3);
	}
	
	public boolean showPortionSizeCalculator() {
		return getBooleanProperty("show_portion_size_calculator", true);
	}
	
	public boolean showRecipeDetailsArrows() {
		return getBooleanProperty("show_recipe_details_arrows", true);
	}
	
	public boolean showRecipeCount() {
		return getBooleanProperty("show_recipe_count", true);
	}
	
	public boolean showCalories() {
		return getBooleanProperty("show_calories", true);
	}
	
	/**
	 * A missing key falls back to the base provider's class name, so null comes back only when the
	 * value is empty or no class has that name. The cast is unchecked, so it is not verified here
	 * that the class extends BaseCaloriesProvider.
	 */
	@SuppressWarnings("unchecked")
	public Class<? extends BaseCaloriesProvider> getCaloriesTextProvider() {
		String className = getProperty("calories_text_provider", "de.gu.core.provider.BaseCaloriesProvider");
		
		if (className != null && className.length() > 0) {
			try {
				return (Class<? extends BaseCaloriesProvider>)Class.forName(className);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	public boolean showAdditionalRecipeInformation() {
		return getBooleanProperty("show_additional_recipe_information", true);
	}
	
	public boolean showSearchTabChoose() {
		return getBooleanProperty("show_search_tab_choose", true);
	}
	
	public boolean useRecipeColorsInRecipeLists() {
		return getBooleanProperty("use_recipe_colors_in_recipe_lists", true);
	}
}
