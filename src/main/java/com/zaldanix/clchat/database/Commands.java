package com.zaldanix.clchat.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Commands start a chat: the command text becomes the system message, or, when the command has
 * questions, the answers fill $1, $2 and $3 in it and it is sent as the first message. appID is
 * the category, 1 to 6.
 */
public class Commands extends BaseTable
{
	public Commands(SQLiteDatabase db)
	{
		super(db);
	}
	
	public String getCreateTable()
	{
		String sSQL = "CREATE TABLE IF NOT EXISTS " + getTableName() + "(" +
			"_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
			"name TEXT DEFAULT '', " +
			"command TEXT DEFAULT '', " +
			"maxTokens INTEGER DEFAULT 0, " +
			"appID INTEGER DEFAULT 0, " +
			"showCommand INTEGER DEFAULT 0, " +
			"question1 TEXT DEFAULT '', " +
			"question2 TEXT DEFAULT '', " +
			"question3 TEXT DEFAULT '', " +
			"modified INTEGER DEFAULT 0, "+
			"created INTEGER DEFAULT 0" +
			");";
		return sSQL;
	}
	
	public String[] getAllFields()
	{
		return Commands.Fields.All;
	}
	
	public static class Fields
	{
		public static final String ID = "_id";
		public static final String NAME = "name";
		public static final String COMMAND = "command";
		public static final String MAX_TOKENS = "maxTokens";
		public static final String APP_ID = "appID";
		public static final String SHOW_COMMAND = "showCommand";
		public static final String MODIFIED = "modified";
		public static final String CREATED = "created";
		
		public static final String[] All = new String [] {
			ID,
			NAME,
			COMMAND,
			MAX_TOKENS,
			APP_ID,
			SHOW_COMMAND,
			MODIFIED,
			CREATED,
			getQuestionColumn(1),
			getQuestionColumn(2),
			getQuestionColumn(3),
		};
		
		public static int getQuestionCount()
		{
			return 3;
		}
		
		/**
		 * i counts from 1: getQuestionColumn(1) is "question1".
		 */
		public static String getQuestionColumn(int i)
		{
			return "question" + i;
		}
	}
	
	public String getTableName()
	{
		return "commands";
	}
	
	public String getIDField()
	{
		return Commands.Fields.ID;
	}

	@Override
	public String getModifiedField() 
	{
		return Commands.Fields.MODIFIED;
	}

	@Override
	public String getCreatedField() 
	{
		return Commands.Fields.CREATED;
	}
}
