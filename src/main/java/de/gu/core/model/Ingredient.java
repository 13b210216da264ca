/*
 * Stores ingredient rows in the "ingredients" table through ORMLite and offers static helpers that
 * fetch the ingredient DAO from the context's DBConnector for each call. createOrUpdate saves an
 * existing or new instance, addCustom builds and inserts a user-named entry, and findBySingular
 * looks up a row by its singular name. Database errors are printed rather than thrown, so callers
 * learn of failure only through a null result.
 */
package de.gu.core.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.gu.core.persistence.DBConnector;

import java.sql.SQLException;
import java.util.List;

@DatabaseTable(tableName = "ingredients")
public class Ingredient {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String singular;
    @DatabaseField
    private String plural;
    /**
     * Defaults to false; in this class only addCustom sets it to true.
     */
    @DatabaseField
    private boolean custom = false;

    public int getId() {
        return this.id;
    }

    public String getPlural() {
        return plural;
    }

    public String getSingular() {
        return singular;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public void setPlural(String plural) {
        this.plural = plural;
    }

    public void setSingular(String singular) {
        this.singular = singular;
    }

    /**
     * Inserts or updates by id; an SQLException is printed and swallowed, so the caller cannot
     * tell whether the row was saved.
     */
    public static void createOrUpdate(Context context, Ingredient ingredient) {
        DBConnector connector = DBConnector.getConnector(context);
        Dao<Ingredient, Integer> ingredientDao = connector
                .getIngredientDao();
        try {
            ingredientDao.createOrUpdate(ingredient);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static Ingredient addCustom(Context context, String ingredientName) {
        DBConnector connector = DBConnector.getConnector(context);
        Dao<Ingredient, Integer> ingredientDao = connector
                .getIngredientDao();
        // Both name forms get the same text, because a custom entry has only the one name the user
        // typed.
        Ingredient ingredient = new Ingredient();
        ingredient.setCustom(true);
        ingredient.setPlural(ingredientName);
        ingredient.setSingular(ingredientName);
        try {
            ingredientDao.create(ingredient);
        } catch (SQLException e) {
            e.printStackTrace();
            // A null result tells the caller the insert failed.
            ingredient = null;
        }
        return ingredient;
    }

    public static Ingredient findBySingular(Context context, String singular) {
        DBConnector connector = DBConnector.getConnector(context);
        Dao<Ingredient, Integer> ingredientDao = connector.getIngredientDao();
        try {
            List<Ingredient> matching = ingredientDao.queryForEq("singular", singular);
            // With duplicate singular names the first returned row wins; an empty result throws
            // IndexOutOfBoundsException, caught below so the method returns null.
            return matching.get(0);
        } catch (SQLException e) {
            System.out.println("Singular is " + singular);
            e.printStackTrace();
        } catch (IndexOutOfBoundsException ignored) {
        }
        return null;
    }
}
