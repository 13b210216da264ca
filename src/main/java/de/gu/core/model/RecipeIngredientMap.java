/*
 * Persists and loads the rows that tie a recipe to an ingredient, together with the amount, unit,
 * position, source text and two flags, through ORMLite. Each static helper fetches the DAO from
 * DBConnector for the given Context on every call. They handle SQLException by printing the stack
 * trace, so callers see a null result rather than an exception.
 */
package de.gu.core.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import de.gu.core.persistence.DBConnector;

import java.sql.SQLException;
import java.util.List;

/**
 * Every DatabaseField below maps to a column of this table, and the column name matches the field
 * name.
 */
@DatabaseTable(tableName = "recipe_ingredient_maps")
public class RecipeIngredientMap {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int index;

    @DatabaseField
    private double amount;

    @DatabaseField
    private String unit;

    /**
     * ORMLite stores only the referenced id in a recipe_id column, and foreignAutoRefresh loads
     * the full Recipe with an extra query whenever a row is read; the same applies to ingredient
     * below.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Recipe recipe;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Ingredient ingredient;

    @DatabaseField
    private String originalText;

    @DatabaseField
    private boolean mainIngredient;

    @DatabaseField
    private boolean defaultAmount;

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public double getAmount() {
        return amount;
    }

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public Ingredient getIngredient() {
        return ingredient;
    }

    public String getOriginalText() {
        return originalText;
    }

    public Recipe getRecipe() {
        return recipe;
    }

    public boolean isDefaultAmount() {
        return defaultAmount;
    }

    public boolean isMainIngredient() {
        return mainIngredient;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setDefaultAmount(boolean defaultAmount) {
        this.defaultAmount = defaultAmount;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setIngredient(Ingredient ingredient) {
        this.ingredient = ingredient;
    }

    public void setMainIngredient(boolean mainIngredient) {
        this.mainIngredient = mainIngredient;
    }

    public void setOriginalText(String originalText) {
        this.originalText = originalText;
    }

    public void setRecipe(Recipe recipe) {
        this.recipe = recipe;
    }

    /**
     * ORMLite inserts the row when no row with its id exists and updates it otherwise; a failure
     * is only printed, so the caller cannot tell it happened.
     */
    public static void createOrUpdate(Context context, RecipeIngredientMap join) {

        Dao<RecipeIngredientMap, Integer> dao = DBConnector.getConnector(context).getRecipeIngredientMapDao();

        try {
            dao.createOrUpdate(join);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // Empty constructor needed for ORM Lite
    public RecipeIngredientMap() {}

    // Return the RecipeIngredientMap entries for a specific Recipe
    public static List<RecipeIngredientMap> findAllByRecipe(Context context, String recipeKey, boolean defaultAmount) {

        // Get recipeIngredientMap DAO
        Dao<RecipeIngredientMap, Integer> dao = DBConnector.getConnector(context).getRecipeIngredientMapDao();

        // Build query for "SELECT * FROM recipe_ingredient_maps WHERE recipe_id=ID AND defaultAmount=..."
        QueryBuilder<RecipeIngredientMap, Integer> query = dao.queryBuilder();
        // The recipe_id column is compared against the string key, and both conditions must match.
        Where<RecipeIngredientMap, Integer> where = query.where();

        // Return result
        List<RecipeIngredientMap> result = null;
        try {

            where.eq("recipe_id", recipeKey).and().eq("defaultAmount", defaultAmount);

            // The query runs only after the where clause is filled in, because prepare() captures
            // the conditions at that moment.
            result = dao.query(query.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // A SQL failure returns null; when nothing matches, the list is empty instead, so callers
        // must handle both.
        return result;
    }

    // Add custom ingredient as RecipeIngredientMap
    public static RecipeIngredientMap addCustom(Context context, Ingredient ingredient) {

        RecipeIngredientMap result = null;
        // Get recipeIngredientMap DAO
        Dao<RecipeIngredientMap, Integer> dao = DBConnector.getConnector(context).getRecipeIngredientMapDao();
        try {
            result = new RecipeIngredientMap();
            // A custom entry belongs to no recipe, so its recipe_id stays empty and
            // findAllByRecipe never returns it.
            result.setRecipe(null);
            result.setIngredient(ingredient);
            // On success, create fills in the generated id on the object, so the returned entry
            // can later be passed to createOrUpdate.
            dao.create(result);
        } catch (SQLException e) {
            e.printStackTrace();
            // Resetting to null ensures a half-built entry whose insert failed is never returned.
            result = null;
        }
        return result;
    }
}
