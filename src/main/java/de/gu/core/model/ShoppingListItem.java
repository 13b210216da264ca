/*
 * Stores one shopping-list entry as an ORMLite row that links a RecipeIngredientMap to a bought
 * flag and two sort keys, and offers static helpers for creating, finding, updating and deleting
 * such rows. Each helper fetches the DAO from DBConnector on every call, prints any SQLException
 * and then returns null, 0 or nothing. The helpers create and update keep orderByIngredients equal
 * across rows that share an ingredient id and a bought state, so findAll returns those rows next
 * to each other. The lookups and deletes by recipe or ingredient load every row and filter it in
 * memory.
 */
package de.gu.core.model;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import de.gu.core.persistence.DBConnector;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

@DatabaseTable(tableName = "shopping_list_items")
public class ShoppingListItem {
	
	@DatabaseField(generatedId=true)
	private int id;
	
	/**
	 * Stored as the column recipeIngredientMap_id, which create queries by name. Auto refresh
	 * fills in the referenced map on every read, and the ingredient and recipe comparisons below
	 * need it filled.
	 */
	@DatabaseField(foreign=true, foreignAutoRefresh=true)
	private RecipeIngredientMap recipeIngredientMap;
	
	@DatabaseField
	private boolean bought;
	
	/**
	 * The column name is repeated as a string in findAll and in both update methods, so renaming
	 * the field would break those queries.
	 */
	@DatabaseField
	private int orderByIngredients;
	
	@DatabaseField
	private int orderByRecipe;

	/**
	 * ORMLite needs a no-argument constructor to build objects from query rows.
	 */
	public ShoppingListItem() {
		
	}
	
	public RecipeIngredientMap getRecipeIngredientMap() {
		return this.recipeIngredientMap;
	}
	
	public boolean isBought() {
		return this.bought;
	}
	
	public void setBought(boolean bought) {
		this.bought = bought;
	}
	
	public int getId() {
		return this.id;
	}
	
	public void setRecipeIngredientMap(RecipeIngredientMap recipeIngredientMap) {
		this.recipeIngredientMap = recipeIngredientMap;
	}

	public void setOrderByIngredient(int orderByIngredient) {
		this.orderByIngredients = orderByIngredient;
	}

	public int getOrderByIngredient() {
		return this.orderByIngredients;
	}
	
	public void setOrderByRecipe(int orderByRecipe) {
		this.orderByRecipe = orderByRecipe;
	}

	public int getOrderByRecipe() {
		return this.orderByRecipe;
	}
	
	/**
	 * The passed item must already hold a RecipeIngredientMap with an id. If a row already
	 * references the same map, nothing is inserted. Otherwise the item takes orderByIngredients
	 * from the first row that has the same ingredient id and bought state, or a new key at the end
	 * of the list, and then it is inserted.
	 */
	public static void create(Context context, ShoppingListItem shoppingListItem) {
		Dao<ShoppingListItem, Integer> shoppingListItemDao = DBConnector.getConnector(context).getShoppingListItemDao();
		
		{
			QueryBuilder<ShoppingListItem, Integer> queryBuilder = shoppingListItemDao.queryBuilder();
			
			try {
				Where<ShoppingListItem, Integer> where = queryBuilder.where();
				where.eq("recipeIngredientMap_id", shoppingListItem.getRecipeIngredientMap().getId());
				
				List<ShoppingListItem> results = shoppingListItemDao.query(queryBuilder.prepare());
				
				// dont insert when the item already is in the list
				if(results.size() != 0) {
					return;
				}
				
				boolean exists = false;
				// This loads every row once. The list serves both for the matching scan and,
				// through its size, as the next free sort key.
				List<ShoppingListItem> shoppingListItems = shoppingListItemDao.queryForAll();
				for(ShoppingListItem item : shoppingListItems) {
					if(item.getRecipeIngredientMap().getIngredient().getId() == shoppingListItem.getRecipeIngredientMap().getIngredient().getId() 
							&& item.isBought() == shoppingListItem.isBought()) {
						exists = true;
						shoppingListItem.setOrderByIngredient(item.getOrderByIngredient());
						break;
					}
				}
				if(!exists) {
					// Example: with three rows and no match, the new item gets key 3, which sorts
					// after keys 0 to 2 if those were assigned the same way.
					shoppingListItem.setOrderByIngredient(shoppingListItems.size());
				}
				shoppingListItemDao.create(shoppingListItem);
			} catch (SQLException e) {
				e.printStackTrace();
				
				return;
			}
		}
	}
	
	/**
	 * Returns every row sorted ascending by orderByIngredients, or null if the query throws.
	 */
	public static List<ShoppingListItem> findAll(Context context) {
		Dao<ShoppingListItem, Integer> shoppingListItemDao = DBConnector.getConnector(context).getShoppingListItemDao();
		List<ShoppingListItem> shoppingListItems = null;
		
		{
			QueryBuilder<ShoppingListItem, Integer> queryBuilder = shoppingListItemDao.queryBuilder();
			
			try {
				queryBuilder.orderBy("orderByIngredients", true);
				shoppingListItems = shoppingListItemDao.query(queryBuilder.prepare());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return shoppingListItems;
	}
	
	/**
	 * Works like findAll, but sorts by orderByRecipe.
	 */
	public static List<ShoppingListItem> findAllOrderedByRecipes(Context context) {
		Dao<ShoppingListItem, Integer> shoppingListItemDao = DBConnector.getConnector(context).getShoppingListItemDao();
		List<ShoppingListItem> shoppingListItems = null;
		
		{
			QueryBuilder<ShoppingListItem, Integer> queryBuilder = shoppingListItemDao.queryBuilder();
			
			try {
				queryBuilder.orderBy("orderByRecipe", true);
				shoppingListItems = shoppingListItemDao.query(queryBuilder.prepare());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return shoppingListItems;
	}
	
	/**
	 * Loads all rows in orderByRecipe order and keeps only those whose ingredient is not custom
	 * and whose recipe id equals recipeId. The iterator's remove drops the other rows during the
	 * loop without a ConcurrentModificationException.
	 */
	public static List<ShoppingListItem> findByRecipeId(Context context, String recipeId) {
		Dao<ShoppingListItem, Integer> shoppingListItemDao = DBConnector.getConnector(context).getShoppingListItemDao();
		List<ShoppingListItem> shoppingListItems = null;
		
		{
			QueryBuilder<ShoppingListItem, Integer> queryBuilder = shoppingListItemDao.queryBuilder();
			
			try {
				queryBuilder.orderBy("orderByRecipe", true);
				shoppingListItems = shoppingListItemDao.query(queryBuilder.prepare());
				Iterator<ShoppingListItem> iterator = shoppingListItems.iterator();
				while(iterator.hasNext()) {
					ShoppingListItem currentShoppingListItem = iterator.next();
					// Because && short-circuits, getRecipe() is never called for custom
					// ingredients.
					if(!(!currentShoppingListItem.getRecipeIngredientMap().getIngredient().isCustom() && currentShoppingListItem.getRecipeIngredientMap().getRecipe().getId().equals(recipeId))) {
						iterator.remove();
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return shoppingListItems;
	}
	
	/**
	 * Collects the matching rows in memory and removes them in a single batch delete. Rows with no
	 * recipe are skipped, so custom entries survive.
	 */
	public static void deleteAllByRecipeId(Context context, String recipeId) {
		List<ShoppingListItem> shoppingListItems = ShoppingListItem.findAll(context);
		List<ShoppingListItem> shoppingListItemsForRemove = new ArrayList<ShoppingListItem>();
		for(ShoppingListItem currentShoppingListItem : shoppingListItems) {
			// own ingredients belong to no recipe
			if(currentShoppingListItem.getRecipeIngredientMap().getRecipe() != null
					&& currentShoppingListItem.getRecipeIngredientMap().getRecipe().getId().equals(recipeId)) {
				shoppingListItemsForRemove.add(currentShoppingListItem);
			}
		}
		Dao<ShoppingListItem, Integer> shoppingListItemDao = DBConnector.getConnector(context).getShoppingListItemDao();
		try {
			shoppingListItemDao.delete(shoppingListItemsForRemove);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every row for that ingredient id, whatever its bought state or recipe.
	 */
	public static void deleteAllByIngredients(Context context, int ingredientId) {
		List<ShoppingListItem> shoppingListItemsForRemove = new ArrayList<ShoppingListItem>();
		List<ShoppingListItem> shoppingListItems = findAll(context);
		for(ShoppingListItem currentShoppingListItem : shoppingListItems) {
			if(currentShoppingListItem.getRecipeIngredientMap().getIngredient().getId() == ingredientId) {
				shoppingListItemsForRemove.add(currentShoppingListItem);
			}
		}
		Dao<ShoppingListItem, Integer> shoppingListItemDao = DBConnector.getConnector(context).getShoppingListItemDao();
		try {
			shoppingListItemDao.delete(shoppingListItemsForRemove);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A DeleteBuilder with no where clause empties the whole table.
	 */
	public static void deleteAll(Context context) {
		Dao<ShoppingListItem, Integer> shoppingListItemDao = DBConnector.getConnector(context).getShoppingListItemDao();
		try {
			DeleteBuilder<ShoppingListItem, Integer> deleteBuilder = shoppingListItemDao.deleteBuilder();
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public static void delete(Context context, ShoppingListItem shoppingListItem) {
		Dao<ShoppingListItem, Integer> shoppingListItemDao = DBConnector.getConnector(context).getShoppingListItemDao();
		try {
			shoppingListItemDao.delete(shoppingListItem);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates a custom Ingredient, then its RecipeIngredientMap, then the item that points to it.
	 * The item keeps the defaults: bought is false and both sort keys are 0. Returns null if the
	 * insert throws.
	 */
	public static ShoppingListItem addCustomIngredient(Context context, String ingredientName) {
		ShoppingListItem shoppingListItem = new ShoppingListItem();
		Ingredient ingredient = Ingredient.addCustom(context, ingredientName);
		RecipeIngredientMap recipeIngredientMap = RecipeIngredientMap.addCustom(context, ingredient);
		shoppingListItem.setRecipeIngredientMap(recipeIngredientMap);
		Dao<ShoppingListItem, Integer> shoppingListItemDao = DBConnector.getConnector(context).getShoppingListItemDao();
		try {
			shoppingListItemDao.create(shoppingListItem);
		} catch (SQLException e) {
			e.printStackTrace();
			shoppingListItem = null;
		}
		
		return shoppingListItem;
	}
	
	/**
	 * Copies the item's orderByIngredients to every row with the same ingredient id and bought
	 * state, then writes the item itself in full. Example: if rows 4 and 7 share an ingredient and
	 * key 2, and item 4 arrives with key 5, row 7 gets key 5 as well.
	 */
	public static void update(Context context, ShoppingListItem shoppingListItem) {
		Dao<ShoppingListItem, Integer> shoppingListItemDao = DBConnector.getConnector(context).getShoppingListItemDao();
		
		{
			try {
				Log.d("Shopping", "in");
				
				List<ShoppingListItem> shoppingListItems = shoppingListItemDao.queryForAll();
				
				for(ShoppingListItem item : shoppingListItems) {
					if(item.getRecipeIngredientMap().getIngredient().getId() == shoppingListItem.getRecipeIngredientMap().getIngredient().getId() 
							&& item.isBought() == shoppingListItem.isBought()) {
						// Only rows whose key actually differs get an UPDATE statement.
						if(item.getOrderByIngredient() != shoppingListItem.getOrderByIngredient()) {
							item.setOrderByIngredient(shoppingListItem.getOrderByIngredient());
							// one statement per item: a builder keeps only its last where clause
							UpdateBuilder<ShoppingListItem, Integer> updateBuilder = shoppingListItemDao.updateBuilder();
							updateBuilder.updateColumnValue("orderByIngredients", item.getOrderByIngredient()).where().eq("id", item.getId());
							shoppingListItemDao.update(updateBuilder.prepare());
						}
					}
				}
				// The passed item is written last, so its own bought flag and other columns are
				// what end up stored for its id.
				shoppingListItemDao.update(shoppingListItem);
				
				Log.d("Shopping", "out");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Does the same propagation as the single-item update for each item in changedItems, inside
	 * one transaction, so either every change is stored or none is. The snapshot is loaded once
	 * and its objects are changed in place, so later items compare against keys already adjusted
	 * by earlier ones.
	 */
	public static void update(Context context, final List<ShoppingListItem> changedItems) {
		final Dao<ShoppingListItem, Integer> dao = DBConnector.getConnector(context).getShoppingListItemDao();
		
		{
			try {
				TransactionManager.callInTransaction(dao.getConnectionSource(),
				new Callable<Void>() {
					// an SQLException leaves the call and rolls the transaction back
					public Void call() throws SQLException {
							// This snapshot is read inside the transaction, before any write.
							List<ShoppingListItem> shoppingListItems = dao.queryForAll();
							
							for(int i = 0; i < changedItems.size(); i++) {
								ShoppingListItem changedItem = changedItems.get(i);
								
								for(ShoppingListItem item : shoppingListItems) {
									if(item.getRecipeIngredientMap().getIngredient().getId() == changedItem.getRecipeIngredientMap().getIngredient().getId() 
											&& item.isBought() == changedItem.isBought()) {
										if(item.getOrderByIngredient() != changedItem.getOrderByIngredient()) {
											item.setOrderByIngredient(changedItem.getOrderByIngredient());
											
											// one statement per item: a builder keeps only its last where clause
											UpdateBuilder<ShoppingListItem, Integer> updateBuilder = dao.updateBuilder();
											updateBuilder.updateColumnValue("orderByIngredients", item.getOrderByIngredient()).where().eq("id", item.getId());
											dao.update(updateBuilder.prepare());
										}
									}
								}
								
								dao.update(changedItem);
							}
							// Each changed item is written again in full after the loop above.
							for(ShoppingListItem item : changedItems) {
								dao.update(item);
							}
							
		          return null;
						}
					});
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the row count, or 0 if counting throws.
	 */
	public static long count(Context context) {
		Dao<ShoppingListItem, Integer> shoppingListItemDao = DBConnector.getConnector(context).getShoppingListItemDao();
		long count = 0;
		
		{
			try {
				count = shoppingListItemDao.countOf();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return count;
	}
	
}
