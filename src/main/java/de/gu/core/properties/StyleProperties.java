/*
 * Exposes display toggles as boolean getters, each forwarding one fixed key string and a literal
 * flag to the inherited getBooleanProperty. The constructor hands the superclass the
 * style_settings raw resource id together with a Context.
 */
package de.gu.core.properties;

import android.content.Context;

import de.gu.sistogo.R;

public class StyleProperties extends AbstractProperties {
	private static final long serialVersionUID = 1L;

	public StyleProperties(Context ctx) {
		// No getter touches the Context directly; it is only passed upward with the resource id.
		super(ctx, R.raw.style_settings);
	}
	
	public boolean isSlidingActionBarEnabled() {
		// Of the nine getters, four pass true as the literal flag and five, including this one,
		// pass false.
		return getBooleanProperty("sliding_action_bar_enabled", false);
	}
	
	public boolean useRecipeColorOnActionbar() {
		return getBooleanProperty("use_recipe_color_on_actionbar", true);
	}
	
	public boolean useRecipeColorOnTabbar() {
		return getBooleanProperty("use_recipe_color_on_tabbar", true);
	}
	
	public boolean showAppVarsInIngredientsHeader() {
		return getBooleanProperty("show_appvars_in_ingredients_header", false);
	}
	
	public boolean alternateColorOfInstructionItems() {
		return getBooleanProperty("alternate_color_of_instruction_items", true);
	}
	
	public boolean useRecipeColorOnTipHeader() {
		return getBooleanProperty("use_recipe_color_on_tip_header", true);
	}
	
	public boolean showNoticeButtonOnRecipeDetails() {
		return getBooleanProperty("show_notice_button_on_recipe_details", false);
	}
	
	public boolean useCustomBackgroundOnSearch() {
		return getBooleanProperty("use_custom_background_on_search", false);
	}
	
	public boolean recipelistUseAlternativeConcept() {
		return getBooleanProperty("recipelist_use_alternative_concept", false);
	}
}
