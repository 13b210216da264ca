/*
 * Join table linking AppVars to Recipes, with queries in both directions. findRecipesByAppVars
 * returns the recipes linked to all of the given AppVars, sorted by title. findAppVarsByRecipe
 * first reads a recipe's link rows and then loads the linked AppVars in a second query. Both
 * methods print an SQLException and return null, and return an empty list when there is nothing to
 * query.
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@DatabaseTable(tableName = "app_var_recipe_maps")
public class AppVarRecipeMap {
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Without foreignAutoRefresh, only the AppVar's id is filled in when a map row is read, which
     * is why findAppVarsByRecipe reloads the AppVars by id.
     */
    @DatabaseField(foreign = true)
    private AppVar appVar;

    /**
     * foreignAutoRefresh makes ORMLite load the whole Recipe when a map row is read, so getRecipe
     * returns usable fields such as the title used for sorting.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Recipe recipe;

    public int getId() {
        return id;
    }

    public AppVar getAppVar() {
        return appVar;
    }

    public Recipe getRecipe() {
        return recipe;
    }

    public void setAppVar(AppVar appVar) {
        this.appVar = appVar;
    }

    public void setRecipe(Recipe recipe) {
        this.recipe = recipe;
    }

    public static void createOrUpdate(Context context, AppVarRecipeMap join) {
        final DBConnector connector = DBConnector.getConnector(context);
        Dao<AppVarRecipeMap, Integer> appVarRecipeMapDao = connector.getAppVarRecipeMapDao();
        try {
            appVarRecipeMapDao.createOrUpdate(join);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<Recipe> findRecipesByAppVars(Context context, AppVar[] appVars) {
        DBConnector connector = DBConnector.getConnector(context);
        Dao<AppVarRecipeMap, Integer> mapDao = connector.getAppVarRecipeMapDao();
        ArrayList<Recipe> recipes = null;
        try {
            QueryBuilder<AppVarRecipeMap, Integer> qb = mapDao.queryBuilder();
            Where<AppVarRecipeMap, Integer> where = qb.where();

            // Create an OR statement for each given AppVar
            int numAppVars = 0;
            for (int i = 0; i < appVars.length; ++i) {
                // Null entries are skipped and do not count toward numAppVars, which later sets
                // both the width of the OR and the group size a recipe must reach.
                if (appVars[i] != null) {
                    numAppVars++;
                    where.eq("appVar_id", appVars[i].getId());
                }
            }
            if (numAppVars == 0) {
                return new ArrayList<>();
            }
            where.or(numAppVars);

            /*
             * Group by recipe and only match having groups that match all AppVars
             * E.g.: When searching for potato and cheese recipes, only recipes will result
             * with both ingredients in the group.
             */
            qb.groupBy("recipe_id");
            // Grouping leaves one map row per surviving recipe, so the query yields one
            // AppVarRecipeMap per matching recipe, whose Recipe is collected below.
            qb.having("count(appVar_id) = " + numAppVars);

            // Get the Recipe of each matching query result
            List<AppVarRecipeMap> queryRecipes = qb.query();
            recipes = new ArrayList<>();
            for (AppVarRecipeMap r : queryRecipes) {
                recipes.add(r.getRecipe());
            }

            // Sort recipes by title
            Collections.sort(recipes, new Comparator<Recipe>() {
                @Override
                public int compare(Recipe lhs, Recipe rhs) {
                    return lhs.getTitle().compareTo(rhs.getTitle());
                }
            });

        } catch (SQLException e) {
            e.printStackTrace();
            // A failed query returns null rather than a partly filled list.
            recipes = null;
        }
        return recipes;
    }

    public static ArrayList<AppVar> findAppVarsByRecipe(Context context, Recipe recipe) {
        DBConnector connector = DBConnector.getConnector(context);
        Dao<AppVarRecipeMap, Integer> mapDao = connector.getAppVarRecipeMapDao();
        ArrayList<AppVar> appVars = null;
        try {
            QueryBuilder<AppVarRecipeMap, Integer> qb = mapDao.queryBuilder();
            Where<AppVarRecipeMap, Integer> where = qb.where();

            where.eq("recipe_id", recipe.getId());
            List<AppVarRecipeMap> queryMaps = qb.query();

            List<Integer> appVarIds = new ArrayList<>();

            for (AppVarRecipeMap map : queryMaps) {
                appVarIds.add(map.getAppVar().getId());
            }
            // A recipe with no map rows returns an empty list here, before a second query is built
            // with no clauses to OR.
            if (appVarIds.isEmpty()) {
                return new ArrayList<>();
            }
            Dao<AppVar, Integer> appVarDao = connector.getAppVarDao();
            QueryBuilder<AppVar, Integer> appVarQb = appVarDao.queryBuilder();
            Where<AppVar, Integer> appVarWhere = appVarQb.where();
            for (Integer appVarId : appVarIds) {
                appVarWhere.eq("id", appVarId);
            }
            // Combines one id clause per map row into a single OR, so all linked AppVars come back
            // in one query; on SQLException appVars stays null.
            appVarWhere.or(appVarIds.size());
            List<AppVar> queryAppVars = appVarQb.query();


            appVars = new ArrayList<>(queryAppVars);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return appVars;
    }
}
