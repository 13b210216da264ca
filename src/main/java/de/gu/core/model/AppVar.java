/*
 * Stores named variables, each with a label and a row/column position, in the app_vars table, and
 * looks them up through the DAO from DBConnector. Each static helper gets that DAO from the given
 * Context and runs one query or write. On SQLException it prints the stack trace instead of
 * throwing, so callers get null (or nothing, for writes) rather than an error.
 */
package de.gu.core.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import de.gu.core.persistence.DBConnector;

import java.sql.SQLException;
import java.util.List;

@DatabaseTable(tableName = "app_vars")
public class AppVar {
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String name;

    @DatabaseField
    private String label;

    @DatabaseField
    private int row;

    @DatabaseField
    private int column;


    public int getId() {
        return this.id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public static void createOrUpdate(Context context, AppVar appVar) {
        DBConnector connector = DBConnector.getConnector(context);
        Dao<AppVar, Integer> appVarDao = connector.getAppVarDao();
        try {
            // ORMLite inserts when the object's id has no row yet, and otherwise updates the row
            // with that id.
            appVarDao.createOrUpdate(appVar);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static AppVar findByName(Context context, String name) {
        DBConnector connector = DBConnector.getConnector(context);
        Dao<AppVar, Integer> appVarDao = connector.getAppVarDao();
        try {
            // queryForEq returns an empty list when no row has this name, and get(0) then throws
            // IndexOutOfBoundsException, which is caught so the method returns null. If several
            // rows share the name, only the first one returned is used.
            List<AppVar> matching = appVarDao.queryForEq("name", name);
            return matching.get(0);
        } catch (SQLException e) {
            System.out.println("Singular is " + name);
            e.printStackTrace();
        } catch (IndexOutOfBoundsException ignored) {
        }
        return null;
    }

    public static List<AppVar> findByRow(Context context, int row) {
        DBConnector connector = DBConnector.getConnector(context);
        Dao<AppVar, Integer> appVarDao = connector.getAppVarDao();
        List<AppVar> matching = null;
        try {
            // matching stays null if the query fails, so callers must tell null (an error) apart
            // from an empty list (no AppVar in that row).
            matching = appVarDao.queryForEq("row", row);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return matching;
    }

    public static AppVar findByRowAndColumn(Context context, int row, int column) {
        DBConnector connector = DBConnector.getConnector(context);
        Dao<AppVar, Integer> appVarDao = connector.getAppVarDao();
        AppVar matching = null;
        try {
            QueryBuilder<AppVar, Integer> qb = appVarDao.queryBuilder();
            // Both conditions must hold. An empty result, meaning no AppVar sits at that cell,
            // gives null, and if several share the cell the first one returned wins.
            qb.where().eq("row", row).and().eq("column", column);
            List<AppVar> results = qb.query();
            matching = results.size() > 0 ? results.get(0) : null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return matching;
    }
}
