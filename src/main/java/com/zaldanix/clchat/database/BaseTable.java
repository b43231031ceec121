/*
 * Base for the app's SQLite tables: subclasses give the schema and the table and column names, and
 * these methods do the shared insert, update and query work on the database handed in. Reads go
 * through getRecordsAsValues, which converts each row into ContentValues; the single-record
 * lookups take its first result.
 */
package com.zaldanix.clchat.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * One table of the app's database. Records are read as ContentValues holding the columns of
 * getAllFields(), each with its stored type (Long, Double, String or null).
 */
public abstract class BaseTable {
    protected final SQLiteDatabase DB;

    public BaseTable(SQLiteDatabase db) {
        DB = db;
    }

    /**
     * The table's CREATE TABLE statement, which DB runs on every open.
     */
    public abstract String getCreateTable();
    public abstract String[] getAllFields();
    public abstract String getTableName();
    public abstract String getIDField();
    public abstract String getModifiedField();
    public abstract String getCreatedField();

    /**
     * Returns the new row id, or -1 on failure.
     */
    public long addRecord(ContentValues values) {
        // The null second argument means empty values cannot be inserted as a row of defaults;
        // insert returns -1 then.
        return DB.insert(getTableName(), null, values);
    }

    public boolean updateRecord(long id, ContentValues values) {
        // The id is bound as an argument, not joined into the SQL; false also covers the case
        // where no row has that id.
        return DB.update(getTableName(), values, getIDField() + "=?", new String[] {Long.toString(id)}) > 0;
    }

    public ContentValues getRecordAsValues(long id) {
        return getRecordAsValues(getIDField() + "=?", new String[] {Long.toString(id)});
    }

    /**
     * The first matching row, or null when no row matches.
     */
    public ContentValues getRecordAsValues(String where, String[] args) {
        List<ContentValues> records = getRecordsAsValues(where, args, null);
        return records.size() > 0 ? records.get(0) : null;
    }

    public List<ContentValues> getRecordsAsValues() {
        return getRecordsAsValues(null, null, null);
    }

    public List<ContentValues> getRecordsAsValues(String where, String[] args, String orderBy) {
        List<ContentValues> result = new ArrayList<>();
        // Only the columns of getAllFields are read, and try-with-resources closes the cursor even
        // if a read throws.
        try (Cursor cursor = DB.query(getTableName(), getAllFields(), where, args, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String name = cursor.getColumnName(i);
                    // Each value is stored with the type SQLite reports for that cell, not the
                    // declared column type, so an INTEGER column holding text comes back as a
                    // String; SQL NULL becomes putNull.
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER: values.put(name, cursor.getLong(i)); break;
                        case Cursor.FIELD_TYPE_FLOAT: values.put(name, cursor.getDouble(i)); break;
                        case Cursor.FIELD_TYPE_STRING: values.put(name, cursor.getString(i)); break;
                        case Cursor.FIELD_TYPE_BLOB: values.put(name, cursor.getBlob(i)); break;
                        default: values.putNull(name); break;
                    }
                }
                result.add(values);
            }
        }
        return result;
    }
}
