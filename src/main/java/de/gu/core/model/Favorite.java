/*
 * Keeps favourite recipes in the favorites table as rows holding only a recipe reference and no id
 * of their own, so lookups and deletes go through recipe_id. createOrUpdate adds a recipe only
 * when no existing favourite points to it. The other helpers find, count or delete rows through
 * the DAO from DBConnector, and print errors, giving null, 0 or no change.
 */
package de.gu.core.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import de.gu.core.persistence.DBConnector;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "favorites")
public class Favorite {
	/**
	 * foreignAutoRefresh loads the full Recipe when a favourite is read, so getRecipe().getId() in
	 * createOrUpdate works on loaded rows.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Recipe recipe;

	public Recipe getRecipe() {
		return recipe;
	}

	public void setRecipe(Recipe recipe) {
		this.recipe = recipe;
	}

	public static void createOrUpdate(Context context, Recipe recipe) {
		DBConnector connector = DBConnector
				.getConnector(context);

		Dao<Favorite, String> favoriteDao = connector
				.getFavoriteDao();

		try {
			// Reads every favourite and compares recipe ids with equals, so the cost grows with
			// the table. A match returns without writing, which keeps one row per recipe; rows are
			// only ever created here, never updated.
			List<Favorite> favoritesList = favoriteDao.queryForAll();

			for (Favorite fav : favoritesList) {
				// Check if favorite already exists
				if (fav.getRecipe().getId().equals(recipe.getId()))
					return;
			}

			Favorite fav = new Favorite();
			fav.setRecipe(recipe);

			favoriteDao.create(fav);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}


	public static void delete(Context context, Favorite favorite) {
		// favorites have no id of their own: delete by the recipe
		deleteByRecipe(context, favorite.getRecipe());
	}

	public static ArrayList<Favorite> findAll(Context context) {
		DBConnector connector = DBConnector
				.getConnector(context);

		Dao<Favorite, String> favoriteDao = connector
				.getFavoriteDao();

		ArrayList<Favorite> favorites = null;
		try {
			List<Favorite> queryFavorites = favoriteDao.queryForAll();

			favorites = new ArrayList<>(queryFavorites);

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return favorites;
	}


	public static Favorite findByRecipe(Context context, Recipe recipe) {
		DBConnector connector = DBConnector
				.getConnector(context);

		Dao<Favorite, String> favoriteDao = connector
				.getFavoriteDao();

		Favorite favorite = null;
		try {
			// Passing the Recipe object matches on its id, since ORMLite stores foreign fields by
			// id. Only the first match is returned, otherwise null.
			List<Favorite> queryFavorites = favoriteDao.queryForEq("recipe_id",
					recipe);
			if (queryFavorites != null && queryFavorites.size() > 0)
				favorite = queryFavorites.get(0);

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return favorite;
	}

	public static void deleteByRecipe(Context context, Recipe recipe) {
		DBConnector connector = DBConnector
				.getConnector(context);

		Dao<Favorite, String> favoriteDao = connector
				.getFavoriteDao();
		try {
			DeleteBuilder<Favorite, String> deleteBuilder = favoriteDao.deleteBuilder();
			Where<Favorite, String> where = deleteBuilder.where();

			where.eq("recipe_id", recipe.getId());
			// Removes every row for this recipe, including any duplicates.
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void deleteAll(Context context) {
		DBConnector connector = DBConnector
				.getConnector(context);

		Dao<Favorite, String> favoriteDao = connector
				.getFavoriteDao();
		try {
			DeleteBuilder<Favorite, String> deleteBuilder = favoriteDao.deleteBuilder();
			// With no where clause, every favourite row is deleted.
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static long count(Context context) {
		DBConnector connector = DBConnector
				.getConnector(context);

		Dao<Favorite, String> favoriteDao = connector
				.getFavoriteDao();
		long count = 0;
		try {
			// count stays 0 if the query fails, which looks the same as an empty table.
			count = favoriteDao.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return count;
	}
}
