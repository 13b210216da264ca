/*
 * Gives the app one shared ORMLite helper for its SQLite file: getConnector hands out a single
 * instance, copyDatabase writes a database bundled as a raw resource into the app's database
 * folder, and each DAO getter builds its table's DAO on first use and keeps it on the helper.
 * onCreate builds no tables, so the tables have to come from a file already in place, such as the
 * one copyDatabase writes. onUpgrade adds the one column that version 2 needs.
 */
package de.gu.core.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import de.gu.core.model.AppVar;
import de.gu.core.model.AppVarRecipeMap;
import de.gu.core.model.Favorite;
import de.gu.core.model.Ingredient;
import de.gu.core.model.Instruction;
import de.gu.core.model.Recipe;
import de.gu.core.model.RecipeIngredientMap;
import de.gu.core.model.ShoppingListItem;
import de.gu.sistogo.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

public class DBConnector extends OrmLiteSqliteOpenHelper {
	/**
	 * The Constant DATABASE_NAME.
	 */
	private static final String DATABASE_NAME = "gu.sqlite";

	/**
	 * The Constant DATABASE_VERSION.
	 */
	public static final int DATABASE_VERSION = 2;

	/**
	 * the only instance of the class
	 */
	private static DBConnector dbHelper = null;

	/**
	 * Stores the context for instance method
	 */
	private Context context = null;

	/**
	 * Each DAO field starts null and is filled by its getter on first success, then reused for as
	 * long as this helper lives.
	 */
	private Dao<AppVar, Integer> appVarDao = null;
	private Dao<AppVarRecipeMap, Integer> appVarRecipeMapDao = null;
	private Dao<Favorite, String> favoriteDao = null;
	private Dao<Ingredient, Integer> ingredientDao = null;
	private Dao<Instruction, Integer> instructionDao = null;
	private Dao<Recipe, String> recipeDao = null;
	private Dao<RecipeIngredientMap, Integer> recipeIngredientMapDao = null;
	private Dao<ShoppingListItem, Integer> shoppingListItemDao = null;
  
	/* (non-Javadoc)
	 * @see com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase, com.j256.ormlite.support.ConnectionSource)
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		
	}

	/* (non-Javadoc)
	 * @see com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, com.j256.ormlite.support.ConnectionSource, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Switches on the target version, not the old one, so reaching version 2 adds the notice
		// column to recipes; a target version without a case changes nothing.
		switch(newVersion) {
			case 2:
				database.execSQL("ALTER TABLE recipes ADD COLUMN notice VARCHAR");
				break;
		}
	}
	
	/**
	 * Instantiates a new dB connector.
	 *
	 * @param context the context
	 */
	public DBConnector(Context context) {	
		// A null cursor factory means the default one is used; the version passed here is what
		// triggers onUpgrade when an installed file reports a lower version.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}
	
	/**
	 * The first call gets the helper from OpenHelperManager; later calls return that same
	 * instance, whatever context they pass.
	 */
	public static DBConnector getConnector(Context context) {
		if(dbHelper == null) {
			dbHelper = OpenHelperManager.getHelper(context, DBConnector.class);
		}
		return dbHelper;
	}
	
	/**
	 * Copies the bundled database into the app's database folder
	 * @param context
	 * @return Boolean if the process was successful
	 */
	public static boolean copyDatabase(Context context) {
		boolean result = false;
		// The resource is opened outside the try, so an exception from openRawResource reaches the
		// caller instead of producing false.
		InputStream in = context.getApplicationContext().getResources().openRawResource(R.raw.gu);
    OutputStream out = null;
        
		try {
			File newFile = context.getDatabasePath(DATABASE_NAME);
			// create folder when not existing
			new File(newFile.getAbsolutePath().substring(0, newFile.getAbsolutePath().lastIndexOf("/"))).mkdirs();	        
			
			// Opening the stream this way replaces any file already at the database path.
			out = new FileOutputStream(newFile);
             
      // Copies in 1024-byte chunks until read returns -1; the last chunk may be shorter, so only
      // len bytes of the buffer are written each time.
      byte[] buf = new byte[1024];
      int len;
      while ((len = in.read(buf)) != -1){
      	out.write(buf, 0, len);
      }
      out.flush();
      
      // Set only after every byte was written and flushed; any exception before this point leaves
      // the result false.
      result = true;
      
      Log.d("FileStore", "Succeeded to copy " + DATABASE_NAME);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
					// the copy only counts as successful when the file was closed
					result = false;
				}
			}
			// The input stream is closed on every path, and a failure to close it does not change
			// the result.
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * All DAO getters follow this pattern: on SQLException the trace is printed and null is
	 * returned, and because the field stays null the next call tries getDao again.
	 */
	public Dao<AppVar, Integer> getAppVarDao() {
		if(this.appVarDao == null) {
			try {
				this.appVarDao = this.getDao(AppVar.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return this.appVarDao;
	}
	
	public Dao<AppVarRecipeMap, Integer> getAppVarRecipeMapDao() {
		if(this.appVarRecipeMapDao == null) {
			try {
				this.appVarRecipeMapDao = this.getDao(AppVarRecipeMap.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return this.appVarRecipeMapDao;
	}
	
	public Dao<Favorite, String> getFavoriteDao() {
		if(this.favoriteDao == null) {
			try {
				this.favoriteDao = this.getDao(Favorite.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return this.favoriteDao;
	}
	
	public Dao<Ingredient, Integer> getIngredientDao() {
		if(this.ingredientDao == null) {
			try {
				this.ingredientDao = this.getDao(Ingredient.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return this.ingredientDao;
	}
	
	public Dao<Instruction, Integer> getInstructionDao() {
		if(this.instructionDao == null) {
			try {
				this.instructionDao = this.getDao(Instruction.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return this.instructionDao;
	}
	
	public Dao<Recipe, String> getRecipeDao() {
		if(this.recipeDao == null) {
			try {
				this.recipeDao = this.getDao(Recipe.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return this.recipeDao;
	}
	
	public Dao<RecipeIngredientMap, Integer> getRecipeIngredientMapDao() {
		if(this.recipeIngredientMapDao == null) {
			try {
				this.recipeIngredientMapDao = this.getDao(RecipeIngredientMap.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return this.recipeIngredientMapDao;
	}
	
	public Dao<ShoppingListItem, Integer> getShoppingListItemDao() {
		if(this.shoppingListItemDao == null) {
			try {
				this.shoppingListItemDao = this.getDao(ShoppingListItem.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return this.shoppingListItemDao;
	}
  
}
