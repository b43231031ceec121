/*
 * Opens clchat.db, makes sure its four tables exist and exposes them as public fields. The
 * constructor opens a writable database at once and runs each table's CREATE TABLE IF NOT EXISTS
 * itself, so onCreate and onUpgrade have nothing to do. A new table appears on any open, but an
 * existing table keeps its columns as they are. The commands are seeded only when that table has
 * no rows.
 */
package com.zaldanix.clchat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaldanix.clchat.R;
import com.zaldanix.clchat.helpers.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The app's database. Every open runs each table's CREATE TABLE IF NOT EXISTS, and an empty
 * Commands table is filled from res/raw/commands.json.
 */
public class DB extends SQLiteOpenHelper {
    private static final String TAG = "DB";

    public final Topics Topics;
    public final Conversations Conversations;
    public final Commands Commands;
    public final DailyTokens DailyTokens;

    public DB(Context context) {
        super(context, "clchat.db", null, 1);
        // getWritableDatabase opens the file on the calling thread, so building DB blocks until it
        // is open.
        SQLiteDatabase db = getWritableDatabase();
        Topics = new Topics(db);
        Conversations = new Conversations(db);
        Commands = new Commands(db);
        DailyTokens = new DailyTokens(db);

        for (BaseTable table : new BaseTable[] {Topics, Conversations, Commands, DailyTokens})
            db.execSQL(table.getCreateTable());

        // The seed runs whenever the table is empty, so deleting every command brings the file's
        // commands back on the next start.
        if (Commands.getRecordsAsValues().size() == 0)
            loadCommands(context);
    }

    /**
     * Each entry of the file holds the Commands columns by name.
     */
    private void loadCommands(Context context) {
        try (InputStream in = context.getResources().openRawResource(R.raw.commands)) {
            // The \A delimiter matches only the start of the input, so next() returns the whole
            // file as one string.
            JSONArray commands = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            long lNow = System.currentTimeMillis();
            for (int i = 0; i < commands.length(); i++) {
                JSONObject command = commands.getJSONObject(i);
                ContentValues values = new ContentValues();
                for (String field : com.zaldanix.clchat.database.Commands.Fields.All) {
                    // Every value is put as a string; SQLite's INTEGER affinity on the numeric
                    // columns stores numeric text such as a maxTokens value as an integer.
                    if (command.has(field))
                        values.put(field, command.getString(field));
                }
                // Any times in the file are replaced by the load time.
                values.put(com.zaldanix.clchat.database.Commands.Fields.MODIFIED, lNow);
                values.put(com.zaldanix.clchat.database.Commands.Fields.CREATED, lNow);
                Commands.addRecord(values);
            }
        } catch (Exception e) {
            // A failure stops the load where it was; entries inserted before it stay.
            Log.e(TAG, "loadCommands()", e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
