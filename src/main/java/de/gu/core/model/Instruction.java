/*
 * Persists recipe steps in the "instructions" table via ORMLite, each row tied to a Recipe through
 * a foreign key and tagged with a defaultAmount flag. createOrUpdate saves a single step, while
 * findAllByRecipe selects every step of one recipe whose flag matches the requested value. Both
 * helpers get their DAO from the context's DBConnector and print SQL errors instead of propagating
 * them.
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

@DatabaseTable(tableName = "instructions")
public class Instruction {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private int step;
	@DatabaseField
	private String description;
	/**
	 * As a foreign field only the recipe's id is stored, in the column recipe_id that
	 * findAllByRecipe filters on.
	 */
	@DatabaseField(foreign = true)
	private Recipe recipe;
	/**
	 * Splits a recipe's steps into two sets; findAllByRecipe returns only the set whose value
	 * matches its argument.
	 */
	@DatabaseField
	private boolean defaultAmount;

	public String getDescription() {
		return this.description;
	}

	public int getId() {
		return id;
	}

	public Recipe getRecipe() {
		return this.recipe;
	}

	public int getStep() {
		return this.step;
	}

	public boolean isDefaultAmount() {
		return defaultAmount;
	}

	public void setDefaultAmount(boolean defaultAmount) {
		this.defaultAmount = defaultAmount;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setRecipe(Recipe recipe) {
		this.recipe = recipe;
	}

	public void setStep(int step) {
		this.step = step;
	}

	/**
	 * An SQLException is printed and swallowed, leaving the caller unaware of a failed save.
	 */
	public static void createOrUpdate(Context context, Instruction instruction) {
		DBConnector connector = DBConnector
				.getConnector(context);
		Dao<Instruction, Integer> instructionDao = connector
				.getInstructionDao();
		try {
			instructionDao.createOrUpdate(instruction);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public static List<Instruction> findAllByRecipe(Context context, String recipeId,
	                                                boolean defaultAmount) {
		DBConnector connector = DBConnector
				.getConnector(context);
		Dao<Instruction, Integer> instructionDao = connector.getInstructionDao();
		QueryBuilder<Instruction, Integer> queryBuilder = instructionDao.queryBuilder();
		Where<Instruction, Integer> where = queryBuilder.where();
		// Stays null if the query fails, so callers must tell null (error) apart from an empty
		// list (no matching steps).
		List<Instruction> instructions = null;
		try {
			where.eq("recipe_id", recipeId).and().eq("defaultAmount", defaultAmount);
			// prepare() turns the builder and its where clause into one statement, so the
			// conditions must be added before this call.
			instructions = instructionDao.query(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return instructions;
	}
}
