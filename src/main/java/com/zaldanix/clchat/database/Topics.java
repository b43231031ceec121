/*
 * Defines the topics table, whose rows hold a name, a maxTokens value, a commandID and modified
 * and created times, and gives BaseTable the SQL, column names and ID, modified and created field
 * names it needs.
 */
package com.zaldanix.clchat.database;

import android.database.sqlite.SQLiteDatabase;

public class Topics extends BaseTable
{
	public Topics(SQLiteDatabase db)
	{
		super(db);
	}
	
	public String getCreateTable()
	{
		String sSQL = "CREATE TABLE IF NOT EXISTS " + getTableName() + "(" +
			"_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
			"name TEXT DEFAULT '', " +
			"maxTokens INTEGER DEFAULT 0, " +
			"commandID INTEGER DEFAULT 0, " +
			"modified INTEGER DEFAULT 0, "+
			"created INTEGER DEFAULT 0" +
			");";
		return sSQL;
	}
	
	public String[] getAllFields()
	{
		return Topics.Fields.All;
	}
	
	public static class Fields
	{
		public static final String ID = "_id";
		public static final String NAME = "name";
		public static final String MAX_TOKENS = "maxTokens";
		public static final String COMMAND_ID = "commandID";
		public static final String MODIFIED = "modified";
		public static final String CREATED = "created";
		
		/**
		 * The COL_ indexes below are positions in this array, whose order differs from the CREATE
		 * TABLE order, so the array and the indexes must change together.
		 */
		public static final String[] All = new String [] {
			ID,
			NAME,
			MODIFIED,
			CREATED,
			MAX_TOKENS,
			COMMAND_ID,
		};
		
		public static final int COL_ID = 0;
		public static final int COL_NAME = 1;
		public static final int COL_MODIFIED = 2;
		public static final int COL_CREATED = 3;
		public static final int COL_MAX_TOKENS = 4;
		public static final int COL_COMMAND_ID = 5;
	}
	
	public String getTableName()
	{
		return "topics";
	}
	
	public String getIDField()
	{
		return Topics.Fields.ID;
	}

	@Override
	public String getModifiedField() 
	{
		return Topics.Fields.MODIFIED;
	}

	@Override
	public String getCreatedField() 
	{
		return Topics.Fields.CREATED;
	}
}
