/*
 * Defines the conversations table, which stores one chat message per row with its topic, role,
 * token counts, model code, credits and raw sent and received JSON, and gives BaseTable the SQL,
 * column names and field names it needs. Static helpers turn a model name string into an integer
 * model code and turn token counts, spoken characters or recorded seconds into credits by dividing
 * by a per-model or fixed divisor. DailyTokens calls these pricing helpers when it totals a day's
 * usage.
 */
package com.zaldanix.clchat.database;

import android.database.sqlite.SQLiteDatabase;

import com.zaldanix.clchat.helpers.Log;

public class Conversations extends BaseTable
{
	private final static String TAG = "Conversations";
	
	/**
	 * Integer codes stored in the model column; toModel maps name strings onto them and the
	 * divisor switches key on them.
	 */
	public static final int MODEL_GPT_3_5_TURBO = 0;
	public static final int MODEL_GPT_3_5_TURBO_1106 = 1;
	public static final int MODEL_GEMINI = 2;
	public static final int MODEL_GPT_4_1106_PREVIEW = 3;
	
	public Conversations(SQLiteDatabase db)
	{
		super(db);
	}
	
	public String getCreateTable()
	{
		String sSQL = "CREATE TABLE IF NOT EXISTS " + getTableName() + "(" +
			"_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
			"topicID INTEGER DEFAULT 0, " +
			"message TEXT DEFAULT '', " +
			"role TEXT DEFAULT '',"+
			"completionTokens INTEGER DEFAULT 0, "+
			"promptTokens INTEGER DEFAULT 0, "+
			"model INTEGER DEFAULT 0, "+
			"credits INTEGER DEFAULT 0, "+
			"sentJSON TEXT DEFAULT '', " +
			"responseJSON TEXT DEFAULT '', " +
			"modified INTEGER DEFAULT 0, "+
			"created INTEGER DEFAULT 0" +
			");";
		return sSQL;
	}
	
	public String[] getAllFields()
	{
		return Fields.All;
	}
	
	public static class Fields
	{
		public static final String ID = "_id";
		public static final String TOPIC_ID = "topicID";
		public static final String MESSAGE = "message";
		public static final String ROLE = "role";
		public static final String MODIFIED = "modified";
		public static final String CREATED = "created";
		public static final String COMPLETION_TOKENS = "completionTokens";
		public static final String PROMPT_TOKENS = "promptTokens";
		public static final String MODEL ="model";
		public static final String CREDITS = "credits";
		public static final String SENT_JSON = "sentJSON";
		public static final String RESPONSE_JSON = "responseJSON";
		
		/**
		 * Projection in this order, not the CREATE TABLE order; the COL_ indexes below are
		 * positions in this array, so a column added or moved here needs its index changed to
		 * match.
		 */
		public static final String[] All = new String [] {
			ID,
			TOPIC_ID,
			MESSAGE,
			ROLE,
			MODIFIED,
			CREATED,
			COMPLETION_TOKENS,
			PROMPT_TOKENS,
			MODEL,
			CREDITS,
			SENT_JSON,
			RESPONSE_JSON,
		};
		
		public static final int COL_ID = 0;
		public static final int COL_TOPIC_ID = 1;
		public static final int COL_MESSAGE = 2;
		public static final int COL_ROLE = 3;
		public static final int COL_MODIFIED = 4;
		public static final int COL_CREATED = 5;
		public static final int COL_COMPLETION_TOKENS = 6;
		public static final int COL_PROMPT_TOKENS = 7;
		public static final int COL_MODEL = 8;
		public static final int COL_CREDITS = 9;
		public static final int COL_SENT_JSON = 10;
		public static final int COL_RESPONSE_JSON = 11;
	}
	
	/**
	 * Matches case-insensitively, so "GEMINI-PRO" gives MODEL_GEMINI. A null or unrecognised name
	 * is logged and falls back to MODEL_GPT_3_5_TURBO_1106 instead of failing, so a valid code
	 * always comes back.
	 */
	public static int toModel(String model)
	{
		if (model != null)
		{
			if (model.equalsIgnoreCase("gpt-3.5-turbo"))
				return MODEL_GPT_3_5_TURBO;
			else if (model.equalsIgnoreCase("gpt-3.5-turbo-1106"))
				return MODEL_GPT_3_5_TURBO_1106;
			else if (model.equalsIgnoreCase("gemini-pro"))
				return MODEL_GEMINI;
			else if (model.equalsIgnoreCase("gpt-4-1106-preview"))
				return MODEL_GPT_4_1106_PREVIEW;
		}
		Log.d(TAG, "Warning!! toModel() unexpected model: "+model);
		return MODEL_GPT_3_5_TURBO_1106;
	}
	
	/**
	 * Credits are tokens divided by the model's divisor, as a double: 300 prompt tokens give 300 /
	 * 30 = 10.0 on MODEL_GEMINI and 300 / 1.0 = 300.0 on MODEL_GPT_4_1106_PREVIEW.
	 */
	public static double getCreditsFromPromptToken(long promptTokens, long model)
	{
		return promptTokens / getPromptTokenDivisor(model);
	}
	
	public static double getCreditsFromCompletionToken(long completionToken, long model)
	{
		return completionToken / getCompletionTokenDivisor(model);
	}
	
	/**
	 * 1000 characters at 2.0 characters per credit give 500.0 credits.
	 */
	public static double getCreditsFromTextToSpeech(long characters)
	{
		return characters / getCreditsPerCharacter();
	}
	
	/**
	 * 30 seconds give 30 / 0.3 = 100.0 credits.
	 */
	public static double getCreditsFromSpeechToText(long seconds)
	{
		return seconds / getSpeechSecondsDivisor();
	}
	
	/**
	 * A smaller divisor means more credits per token: 150 completion tokens give 10.0 credits on
	 * the GPT-3.5 and Gemini codes but 300.0 on MODEL_GPT_4_1106_PREVIEW.
	 */
	public static double getCompletionTokenDivisor(long model)
	{
		switch ((int)model)
		{
			case MODEL_GPT_3_5_TURBO:
			case MODEL_GPT_3_5_TURBO_1106:
			case MODEL_GEMINI:
				return 15.0;
				
			case MODEL_GPT_4_1106_PREVIEW:
				return 0.5;
				
			default:
				return 15.0;
		}
	}
	
	public static double getCreditsPerCharacter()
	{
		return 2.000;
	}
	
	public static double getPromptTokenDivisor(long model)
	{
		switch ((int)model)
		{
			case MODEL_GPT_3_5_TURBO:
			case MODEL_GPT_3_5_TURBO_1106:
			case MODEL_GEMINI:
				return 30.0;

			case MODEL_GPT_4_1106_PREVIEW:
				return 1.0;
		
			// Any code not listed above takes this default.
			default:
				return 15.0;
		}
	}

	public static double getSpeechSecondsDivisor()
	{
		return 0.3;
	}
	
	public String getTableName()
	{
		return "conversations";
	}
	
	public String getIDField()
	{
		return Fields.ID;
	}

	@Override
	public String getModifiedField() 
	{
		return Fields.MODIFIED;
	}

	@Override
	public String getCreatedField() 
	{
		return Fields.CREATED;
	}
}
