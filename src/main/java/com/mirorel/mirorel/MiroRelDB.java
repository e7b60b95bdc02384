package com.mirorel.mirorel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Wraps one SQLite file with three tables. Every public query or insert calls connect() first, so
 * callers never need to open it themselves.
 */
public class MiroRelDB {
    private final Context ct;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    public static final String databasename = "MiroRel_v1";
    /**
     * No table has a primary key or unique constraint, so inserting the same id or keyword twice
     * stores two rows.
     */
    public static final String create_table = "CREATE TABLE IF NOT EXISTS `Fav_MiroRel` (\n" +
            "\t`id`\tTEXT,\n" +
            "\t`title`\tTEXT,\n" +
            "\t`CatSubCat`\tTEXT,\n" +
            "\t`PriceCurrency`\tTEXT,\n" +
            "\t`created_on`\tTEXT,\n" +
            "\t`Photo1`\tTEXT\n" +
            ");";
    public static final String create_table_searched = "CREATE TABLE IF NOT EXISTS `Searched` (\n" +
            "\t`keyword`\tTEXT \n" + ");";
    public static final String create_table_phone = "CREATE TABLE IF NOT EXISTS `Phone` (\n" +
            "\t`id`\tTEXT,\n" +
            "\t`phone`\tTEXT \n" + ");";

    public MiroRelDB(Context c) {
        ct = c;
        dbHelper = new DatabaseHelper(ct);
    }

    /***
     * Opens the Database in ReadWrite mode
     */
    public MiroRelDB connect() throws SQLException {
        // getWritableDatabase() reuses the open connection once one exists. The CREATE IF NOT
        // EXISTS statements then do nothing after the first run, so calling connect() repeatedly
        // is harmless.
        database = dbHelper.getWritableDatabase();
        database.execSQL(create_table);
        database.execSQL(create_table_searched);
        database.execSQL(create_table_phone);
        return this;
    }

    /**
     * Closes the database
     */
    public void disconnect() {
        dbHelper.close();
    }

    /***
     * Inserts a new record into the Favoris (Fav_MiroRel) Table of the database
     * @param id
     * @param title
     * @param catsub
     * @param priceCurrency
     * @param created_on
     * @param photo1
     * @return the row ID of the Fav_MiroRel inserted row , or -1 if an error occurred
     */
    public long insertFavoris(String id, String title, String catsub, String priceCurrency, String created_on,
                              String photo1) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("title", title);
        // SQLite column names are case-insensitive, so "catsubcat" and "priceCurrency" match
        // CatSubCat and PriceCurrency in the schema.
        cv.put("catsubcat", catsub);
        cv.put("priceCurrency", priceCurrency);
        cv.put("created_on", created_on);
        cv.put("Photo1", photo1);
        connect();
        return database.insert("Fav_MiroRel", null, cv);
    }

    public long insertSearched(String key) {

        ContentValues cv = new ContentValues();
        cv.put("keyword", key);
        connect();
        return database.insert("Searched", null, cv);
    }

    public long insertPhone(String key) {

        ContentValues cv = new ContentValues();
        // The id is always "1", so each call adds another row with id 1 rather than replacing the
        // stored number.
        cv.put("id", "1");
        cv.put("phone", key);
        connect();
        return database.insert("Phone", null, cv);
    }

    /***
     * Return a Cursor over the list of all records in the db table Fav_MiroRel
     * @return Cursor over all favoris
     */

    public Cursor retreiveAllFavoris() {
        connect();
        return database.query("Fav_MiroRel", new String[]{"id", "title", "catsubcat", "priceCurrency",
                        "created_on", "Photo1"},
                null,
                null,
                null,
                null,
                null);
    }


    public Cursor retreiveAllSearch() {
        connect();
        return database.query("Searched", new String[]{"keyword"},
                null,
                null,
                null,
                null,
                null);
    }

    /***
     * return a cursor at a specific record
     * @param id of the record to fetch
     * @return a cursor positionned at the first record having the @ID
     */
    public Cursor retreiveFavoris(String id) throws SQLException {
        connect();
        Cursor c = database.query("Fav_MiroRel", new String[]{"id", "title", "catsubcat", "priceCurrency",
                        "created_on", "Photo1"},
                "id=?",
                new String[]{String.valueOf(id)},
                null,
                null,
                null);
        // On an empty result moveToFirst() returns false and the cursor has no current row. Check
        // getCount() before reading columns.
        if (c != null)
            c.moveToFirst();
        return c;
    }

    public Cursor retreiveSearch(String key) throws SQLException {
        connect();
        Cursor c = database.query("Searched", new String[]{"keyword"},
                "keyword=?",
                new String[]{String.valueOf(key)},
                null,
                null,
                null);
        if (c != null)
            c.moveToFirst();
        return c;
    }

    public Cursor retreivePhone(String key) throws SQLException {
        connect();
        Cursor c = database.query("Phone", new String[]{"id", "phone"},
                "id=?",
                new String[]{String.valueOf(key)},
                null,
                null,
                null);
        // Several rows can share id "1", and without ORDER BY the row returned first is not fixed.
        if (c != null)
            c.moveToFirst();
        return c;
    }

    /***
     * Delete a record from the favoris table
     * @param id of the record to delete
     * @return true upon success of the delete , false otherwise
     */
    public boolean deleteFavoris(String id) {
        connect();
        // Removes every row with this id and returns true if at least one was deleted.
        return database.delete("Fav_MiroRel", "id=?", new String[]{String.valueOf(id)}) > 0;

    }

    public boolean deleteSearch(String key) {
        connect();
        return database.delete("Searched", "keyword=?", new String[]{String.valueOf(key)}) > 0;

    }

    //Creation of the actual database
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context c) {
            // Version 1. Raising it runs onUpgrade, which deletes all stored favourites, searches
            // and phone numbers.
            super(c, databasename, null, 1);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL(create_table);
                db.execSQL(create_table_searched);
                db.execSQL(create_table_phone);
            } catch (SQLException ex) {
                // A failed CREATE is only logged. connect() will run the same statements again on
                // its next call.
                ex.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS Fav_MiroRel");
            db.execSQL("DROP TABLE IF EXISTS Searched");
            db.execSQL("DROP TABLE IF EXISTS Phone");
            onCreate(db);
        }
    }//Inner class

}
