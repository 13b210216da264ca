/*
 * Builds a pipe-separated summary line from a recipe's base amount, unit, calories and cooking
 * minutes.
 */
package de.gu.core.provider;

import de.gu.core.model.Recipe;

public class BaseCaloriesProvider {

	public String getCaloriesString(Recipe recipe) {
		return recipe.getBaseAmount() + " " + recipe.getBaseAmountUnit() + " | " +
		recipe.getCalories() + " | " +
		recipe.getTimeCooking() + " Min";
	}

}
