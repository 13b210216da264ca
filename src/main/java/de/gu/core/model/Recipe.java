/*
 * Recipe is a row of the "recipes" table mapped by ORMLite, and it can also be passed between
 * Android components as a Parcelable. The static finders fetch the recipe DAO from DBConnector on
 * each call and catch every SQLException, print it and carry on, so callers get null, empty or
 * partial results rather than exceptions. findByQuery merges recipes whose title matches with
 * recipes reached through ingredients whose names match, using RecipeIngredientMap, and removes
 * duplicates by id. writeToParcel and Recipe(Parcel) must keep the same field order. isFavorite
 * caches its first lookup in a field that is neither stored in the table nor parceled.
 */
package de.gu.core.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import de.gu.core.persistence.DBConnector;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable(tableName = "recipes")
public class Recipe implements Parcelable {

    /**
     * The primary key is a caller-supplied string and is not generated, so createOrUpdate decides
     * between insert and update on this value. findByQuery also uses it to drop duplicates.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String title;
    @DatabaseField
    private String shortDescription;
    @DatabaseField
    private String additionalDescription;
    @DatabaseField
    private int timeTotal;
    @DatabaseField
    private int timeCooking;
    @DatabaseField
    private int colorcodeAR;
    @DatabaseField
    private int colorcodeAG;
    @DatabaseField
    private int colorcodeAB;
    @DatabaseField
    private int colorcodeBR;
    @DatabaseField
    private int colorcodeBG;
    @DatabaseField
    private int colorcodeBB;
    @DatabaseField
    private String calories;

    // Position of the recipe in its book
    @DatabaseField
    private int pageNumber;
    @DatabaseField
    private int recipeNumber;

    @DatabaseField
    private String additionalDescriptionTitle;
    @DatabaseField
    private int difficulty;
    @DatabaseField
    private String defaultAmount;

    // Recipe book information
    @DatabaseField
    private String bookTitle;
    @DatabaseField
    private String seriesTitle;
    @DatabaseField
    private String isbn;
    @DatabaseField
    private String authors;

    @DatabaseField
    private String daytime;

    @DatabaseField
    private int baseAmount;
    @DatabaseField
    private String baseAmountUnit;
    @DatabaseField
    private String baseAmountText;

    //Hinweis:
    @DatabaseField
    private String notice;

    /**
     * A null value means the lookup has not happened yet. The field is not a column and is not
     * written to the parcel, so a recipe loaded from the database or rebuilt from a Parcel looks
     * it up again. Once set, it is never cleared on this instance.
     */
    private Boolean isFavorite = null;

    // ~ Methods
    // ------------------------------------------------------------------------

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public String getSeriesTitle() {
        return seriesTitle;
    }

    public void setSeriesTitle(String seriesTitle) {
        this.seriesTitle = seriesTitle;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getAuthors() {
        return authors;
    }

    public void setAuthors(String authors) {
        this.authors = authors;
    }

    public String getDaytime() {
        return daytime;
    }

    public void setDaytime(String daytime) {
        this.daytime = daytime;
    }

    public int getBaseAmount() {
        return baseAmount;
    }

    public void setBaseAmount(int baseAmount) {
        this.baseAmount = baseAmount;
    }

    public String getBaseAmountUnit() {
        return baseAmountUnit;
    }

    public void setBaseAmountUnit(String baseAmountUnit) {
        this.baseAmountUnit = baseAmountUnit;
    }

    public String getBaseAmountText() {
        return baseAmountText;
    }

    public void setBaseAmountText(String baseAmountText) {
        this.baseAmountText = baseAmountText;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getAdditionalDescription() {
        return additionalDescription;
    }

    public String getAdditionalDescriptionTitle() {
        return additionalDescriptionTitle;
    }

    public String getCalories() {
        return calories;
    }

    public int getColorcodeAB() {
        return colorcodeAB;
    }

    public int getColorcodeAG() {
        return colorcodeAG;
    }

    public int getColorcodeAR() {
        return colorcodeAR;
    }

    public int getColorcodeBB() {
        return colorcodeBB;
    }

    public int getColorcodeBG() {
        return colorcodeBG;
    }

    public int getColorcodeBR() {
        return colorcodeBR;
    }

    public String getDefaultAmount() {
        return defaultAmount;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public String getId() {
        return id;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getRecipeNumber() {
        return recipeNumber;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public int getTimeCooking() {
        return timeCooking;
    }

    public int getTimeTotal() {
        return timeTotal;
    }

    public String getTitle() {
        return title;
    }

    public void setAdditionalDescription(String additionalDescription) {
        this.additionalDescription = additionalDescription;
    }

    public void setAdditionalDescriptionTitle(String additionalDescriptionTitle) {
        this.additionalDescriptionTitle = additionalDescriptionTitle;
    }

    public void setCalories(String calories) {
        this.calories = calories;
    }

    public void setColorcodeAB(int colorcodeAB) {
        this.colorcodeAB = colorcodeAB;
    }

    public void setColorcodeAG(int colorcodeAG) {
        this.colorcodeAG = colorcodeAG;
    }

    public void setColorcodeAR(int colorcodeAR) {
        this.colorcodeAR = colorcodeAR;
    }

    public void setColorcodeBB(int colorcodeBB) {
        this.colorcodeBB = colorcodeBB;
    }

    public void setColorcodeBG(int colorcodeBG) {
        this.colorcodeBG = colorcodeBG;
    }

    public void setColorcodeBR(int colorcodeBR) {
        this.colorcodeBR = colorcodeBR;
    }

    public void setDefaultAmount(String defaultAmount) {
        this.defaultAmount = defaultAmount;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * ORMLite inserts the row when no row has this id and updates it otherwise. A failure is only
     * printed, so the caller cannot tell whether the write happened.
     */
    public static void createOrUpdate(Context context, Recipe recipe) {

        // Get recipe DAO and create or update the recipe
        Dao<Recipe, String> dao = DBConnector.getConnector(context).getRecipeDao();
        try {
            dao.createOrUpdate(recipe);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // Return an array of all Recipes in the database
    public static ArrayList<Recipe> findAll(Context context) {
        Dao<Recipe, String> recipeDao = DBConnector.getConnector(context).getRecipeDao();

        // The list stays null when the query throws, so callers must handle null as well as an
        // empty list.
        ArrayList<Recipe> results = null;
        try {

            QueryBuilder<Recipe, String> q = recipeDao.queryBuilder();
            // The database does the sort, ascending by title, so no sort is needed in Java here.
            q.orderBy("title", true);

            results = (ArrayList<Recipe>) q.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return results;
    }

    // Find Recipe by id
    public static Recipe findByRecipeId(Context context, String id) {

        // Get recipe DAO
        Dao<Recipe, String> recipeDao = DBConnector.getConnector(context).getRecipeDao();

        // Build query for "SELECT * FROM Recipe WHERE id=ID"
        QueryBuilder<Recipe, String> query = recipeDao.queryBuilder();
        // Only the Where is created here; the eq condition is added inside the try because it can
        // throw SQLException.
        Where<Recipe, String> where = query.where();

        // Return result
        Recipe result = null;
        try {

            where.eq("id", id);

            List<Recipe> recipes = recipeDao.query(query.prepare());
            // Because id is the primary key, at most one row can match. The result is null when no
            // row matches or when the query fails.
            if (recipes != null && !recipes.isEmpty()) {
                result = recipes.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setRecipeNumber(int recipeNumber) {
        this.recipeNumber = recipeNumber;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public void setTimeCooking(int timeCooking) {
        this.timeCooking = timeCooking;
    }

    public void setTimeTotal(int timeTotal) {
        this.timeTotal = timeTotal;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A Parcel is read by position, so these 27 values must stay in exactly the order that
     * Recipe(Parcel) reads them. Adding a field means adding it at the same position in both
     * places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(shortDescription);
        dest.writeString(additionalDescription);
        dest.writeInt(timeTotal);
        dest.writeInt(timeCooking);
        dest.writeInt(colorcodeAR);
        dest.writeInt(colorcodeAG);
        dest.writeInt(colorcodeAB);
        dest.writeInt(colorcodeBR);
        dest.writeInt(colorcodeBG);
        dest.writeInt(colorcodeBB);
        dest.writeString(calories);
        dest.writeInt(pageNumber);
        dest.writeInt(recipeNumber);
        dest.writeString(additionalDescriptionTitle);
        dest.writeInt(difficulty);
        dest.writeString(defaultAmount);
        dest.writeString(bookTitle);
        dest.writeString(seriesTitle);
        dest.writeString(isbn);
        dest.writeString(authors);
        dest.writeString(daytime);
        dest.writeInt(baseAmount);
        dest.writeString(baseAmountUnit);
        dest.writeString(baseAmountText);
        dest.writeString(notice);
    }

    /**
     * createFromParcel hands the Parcel to Recipe(Parcel), which restores every stored field but
     * leaves isFavorite null.
     */
    public static final Parcelable.Creator<Recipe> CREATOR = new Parcelable.Creator<Recipe>() {

        @Override
        public Recipe createFromParcel(Parcel source) {

            return new Recipe(source);
        }

        @Override
        public Recipe[] newArray(int size) {

            // Asking this creator for an array throws instead of returning one.
            throw new UnsupportedOperationException();
        }
    };

    /**
     * Reads the values in the order writeToParcel wrote them; any mismatch would shift every later
     * value into the wrong field.
     */
    public Recipe(Parcel in) {
        // A null parcel leaves all fields at their defaults
        if (in != null) {

            id = in.readString();
            title = in.readString();
            shortDescription = in.readString();
            additionalDescription = in.readString();
            timeTotal = in.readInt();
            timeCooking = in.readInt();
            colorcodeAR = in.readInt();
            colorcodeAG = in.readInt();
            colorcodeAB = in.readInt();
            colorcodeBR = in.readInt();
            colorcodeBG = in.readInt();
            colorcodeBB = in.readInt();
            calories = in.readString();
            pageNumber = in.readInt();
            recipeNumber = in.readInt();
            additionalDescriptionTitle = in.readString();
            difficulty = in.readInt();
            defaultAmount = in.readString();
            bookTitle = in.readString();
            seriesTitle = in.readString();
            isbn = in.readString();
            authors = in.readString();
            daytime = in.readString();
            baseAmount = in.readInt();
            baseAmountUnit = in.readString();
            baseAmountText = in.readString();
            notice = in.readString();

        }
    }

    // Empty constructor needed for ORM Lite
    public Recipe() {}

    /**
     * Loads all Favorite rows and collects the recipe each one points to, then sorts them by title
     * in memory. Every favorite's recipe and title must be non-null for the comparator to work.
     */
    public static ArrayList<Recipe> findAllFavorites(Context context) {

        // Only get recipes that are marked as favorites
        List<Favorite> favorites = Favorite.findAll(context);

        ArrayList<Recipe> result = new ArrayList<>();
        for (Favorite favorite : favorites) {
            result.add(favorite.getRecipe());
        }

        // Sort recipes by title
        Collections.sort(result, new Comparator<Recipe>() {
            public int compare(Recipe r1, Recipe r2) {
                return r1.getTitle().compareTo(r2.getTitle());
            }
        });

        // An empty result becomes null here, while findByQuery returns an empty list, so callers
        // of this method must check for null.
        if (result.size() <= 0)
            result = null;

        return result;
    }

    /**
     * The lookup itself lives in AppVarRecipeMap; this method only forwards the context and the
     * array.
     */
    public static ArrayList<Recipe> findByAppVars(Context context, AppVar[] appVars) {

        return AppVarRecipeMap.findRecipesByAppVars(context, appVars);
    }

    /**
     * Runs two searches and merges them into one map keyed by recipe id. The first matches the
     * title; the second matches an ingredient's singular or plural name and follows
     * RecipeIngredientMap to the recipes that use that ingredient. A failure in the second search
     * still keeps the title matches. The result is sorted by title and is never null.
     */
    public static ArrayList<Recipe> findByQuery(Context context, String query) {

        // Recipes
        // Make new query
        Map<String, Recipe> finalResult = new HashMap<>();

        // Get recipe DAO
        Dao<Recipe, String> dao = DBConnector.getConnector(context).getRecipeDao();
        // Build query for "SELECT * FROM Recipe WHERE title LIKE %query%"
        QueryBuilder<Recipe, String> qbRecipe = dao.queryBuilder();
        Where<Recipe, String> qwRecipe = qbRecipe.where();
        try {

            // SelectArg sends the pattern as a bound parameter. Wrapping the query in % makes it a
            // substring match, so "ei" matches "Reis", and a % or _ typed by the user also acts as
            // a wildcard.
            qwRecipe.like("title", new SelectArg("%" + query + "%"));
            ArrayList<Recipe> result = (ArrayList<Recipe>) dao.query(qbRecipe.prepare());

            if (result != null) {
                for (Recipe result_recipe : result) {
                    // Keying by id means a recipe found by both its title and one of its
                    // ingredients is listed only once.
                    finalResult.put(result_recipe.getId(), result_recipe);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Ingredients
        Dao<Ingredient, Integer> iDao = DBConnector.getConnector(context).getIngredientDao();
        // Build query for "SELECT * FROM Ingredient WHERE singular LIKE %query% OR plural LIKE %query%"
        QueryBuilder<Ingredient, Integer> qbIngredient = iDao.queryBuilder();
        Where<Ingredient, Integer> qwIngredient = qbIngredient.where();

        try {

            qwIngredient.like("singular", new SelectArg("%" + query + "%"));
            // Joins the two like clauses so an ingredient matches on either its singular or its
            // plural name.
            qwIngredient.or();
            qwIngredient.like("plural", new SelectArg("%" + query + "%"));
            ArrayList<Ingredient> ingredients = (ArrayList<Ingredient>) qbIngredient.query();
            if (ingredients != null && ingredients.size() > 0) {

                // Join through the RecipeIngredientMap
                Dao<RecipeIngredientMap, Integer> riMapDao = DBConnector.getConnector(context).getRecipeIngredientMapDao();
                QueryBuilder<RecipeIngredientMap, Integer> qbRIMap = riMapDao.queryBuilder();
                Where<RecipeIngredientMap, Integer> qwRIMap = qbRIMap.where();

                // One eq clause is added per ingredient. or(n) then combines the last n clauses
                // into a single group. For example, ingredients 4, 7 and 9 give (ingredient_id=4
                // OR ingredient_id=7 OR ingredient_id=9).
                for (Ingredient ingredient : ingredients) {

                    qwRIMap.eq("ingredient_id", ingredient.getId());
                }
                qwRIMap.or(ingredients.size());
                // and(2) combines the not-null check with the OR group built above, so map rows
                // that have no recipe are left out.
                qwRIMap.isNotNull("recipe_id").and(2);
                ArrayList<RecipeIngredientMap> riMapResult = (ArrayList<RecipeIngredientMap>) qbRIMap.query();
                if (riMapResult != null && riMapResult.size() > 0) {

                    // Fresh query on the recipe DAO for the recipes referenced by the maps
                    QueryBuilder<Recipe, String> _qbRecipe = dao.queryBuilder();
                    Where<Recipe, String> _qwRecipe = _qbRecipe.where();
                    for (RecipeIngredientMap riMap : riMapResult) {
                        // One eq clause per map row. The same recipe can appear more than once if
                        // several of its ingredients matched; that only repeats a clause and does
                        // not change the rows returned.
                        _qwRecipe.eq("id", riMap.getRecipe().getId());
                    }
                    _qwRecipe.or(riMapResult.size());

                    ArrayList<Recipe> recipeWithIngredients = (ArrayList<Recipe>) _qbRecipe.query();
                    if (recipeWithIngredients != null) {

                        for (Recipe recipe : recipeWithIngredients) {
                            // put replaces any entry with the same id, so recipes already found by
                            // title are not duplicated.
                            finalResult.put(recipe.getId(), recipe);
                        }
                    }
                }
            }
        } catch (SQLException e) {
            // An error anywhere in the ingredient search drops only the ingredient matches; the
            // title matches already in finalResult are kept.
            e.printStackTrace();
        }

        // The order of a HashMap is undefined, so sorting by title is what gives callers a stable
        // order. Titles must be non-null here, as in findAllFavorites.
        ArrayList<Recipe> arrayListResult = new ArrayList<>(finalResult.values());
        Collections.sort(arrayListResult, new Comparator<Recipe>() {
            public int compare(Recipe r1, Recipe r2) {
                return r1.getTitle().compareTo(r2.getTitle());
            }
        });

        return arrayListResult;
    }

    /**
     * The first call queries Favorite.findByRecipe and stores the answer. Later calls return the
     * stored value without touching the database, even if the favorites have changed since.
     */
    public boolean isFavorite(Context context) {

        // Don't check everytime if the recipe is favorite.
        if (isFavorite == null) {

            if (Favorite.findByRecipe(context, this) != null) {
                isFavorite = true;
            }
            else {
                isFavorite = false;
            }
        }

        return isFavorite;
    }

    /**
     * Forwards to AppVarRecipeMap with this recipe.
     */
    public ArrayList<AppVar> getAppVars(Context context) {

        return AppVarRecipeMap.findAppVarsByRecipe(context, this);
    }
}
