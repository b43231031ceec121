/*
 * Keeps one running usage row per day in the dailytokens table, keyed by a date value that getDate
 * normalises to 12:00 UTC on the local calendar day. updateDailyTokens and updateDailySpeech each
 * price one request through the Conversations helpers, look up today's row by exact date match,
 * and either add to it or insert a new row. Each returns only the credits of that one request,
 * while the row holds the day's total. The other getDate helpers give the same normalised value
 * for tomorrow and for the first of the current month.
 */
package com.zaldanix.clchat.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.TimeZone;

public class DailyTokens extends BaseTable
{
	public DailyTokens(SQLiteDatabase db)
	{
		super(db);
	}
	
	public String getCreateTable()
	{
		String sSQL = "CREATE TABLE IF NOT EXISTS " + getTableName() + "(" +
			"_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "+
			"credits INTEGER DEFAULT 0, "+
			"date INTEGER DEFAULT 0, "+
			"speechToTextSeconds INTEGER DEFAULT 0, "+
			"textToSpeechCharacters INTEGER DEFAULT 0, "+
			"modified INTEGER DEFAULT 0, "+
			"created INTEGER DEFAULT 0" +
		");";
		return sSQL;
	}
	
	// This is only entered once per day so make this date be at 12:00 UTC time
	// so they it will always be the same day anywhere local time
	public static long getDateToday()
	{
		return DailyTokens.getDate(System.currentTimeMillis());
	}
	
	/**
	 * Adds a day on the local calendar before normalising, so month and year rollovers are handled
	 * by Calendar.
	 */
	public static long getDateTomorrow()
	{
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, 1);
		return DailyTokens.getDate(cal.getTimeInMillis());		
	}
	
	/**
	 * Only the day of month is reset; the time of day is left as is because getDate discards it.
	 */
	public static long getDateStartOfMonth()
	{
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return getDate(cal.getTimeInMillis());
	}

	/**
	 * Reads year, month and day in the device's time zone and rebuilds them as noon UTC, so 00:10
	 * and 23:50 on the same local day give the identical long; the DATE=? lookups below depend on
	 * this exact equality.
	 */
	public static long getDate(long date)
	{
		Calendar cal = Calendar.getInstance(); // creates calendar
		Calendar calResult = Calendar.getInstance(TimeZone.getTimeZone("UTC")); // creates calendar
		cal.setTimeInMillis(date);
		calResult.set(Calendar.YEAR, cal.get(Calendar.YEAR));
		calResult.set(Calendar.MONTH, cal.get(Calendar.MONTH));
		calResult.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
		calResult.set(Calendar.HOUR_OF_DAY, 12);
		calResult.set(Calendar.MINUTE, 0);
		calResult.set(Calendar.SECOND, 0);
		calResult.set(Calendar.MILLISECOND, 0);
		return calResult.getTimeInMillis();
	}
	
	public String[] getAllFields()
	{
		return DailyTokens.Fields.All;
	}
	
	public static class Fields
	{
		public static final String ID = "_id";
		public static final String CREDITS = "credits";
		public static final String DATE = "date";
		public static final String SPEECH_TO_TEXT_SECONDS = "speechToTextSeconds";
		public static final String TEXT_TO_SPEECH_CHARACTERS = "textToSpeechCharacters";
		public static final String MODIFIED = "modified";
		public static final String CREATED = "created";
		
		/**
		 * The COL_ indexes below follow this array's order, which differs from the CREATE TABLE
		 * column order.
		 */
		public static final String[] All = new String [] {
			ID,
			CREDITS,
			DATE,
			MODIFIED,
			CREATED,
			SPEECH_TO_TEXT_SECONDS,
			TEXT_TO_SPEECH_CHARACTERS,
		};
		
		public static final int COL_ID = 0;
		public static final int COL_CREDITS = 1;
		public static final int COL_DATE = 2;
		public static final int COL_MODIFIED = 3;
		public static final int COL_CREATED = 4;
		public static final int COL_SPEECH_TO_TEXT_SECONDS = 5;
		public static final int COL_TEXT_TO_SPEECH_CHARACTERS = 6;
	}
	
	public String getTableName()
	{
		return "dailytokens";
	}
	
	public String getIDField()
	{
		return DailyTokens.Fields.ID;
	}

	@Override
	public String getModifiedField() 
	{
		return DailyTokens.Fields.MODIFIED;
	}

	@Override
	public String getCreatedField() 
	{
		return DailyTokens.Fields.CREATED;
	}
	
	/**
	 * With 5.0 already stored, 300 prompt and 150 completion tokens on MODEL_GPT_3_5_TURBO add
	 * 10.0 + 10.0 = 20.0, so 25.0 is written and 20.0 is returned.
	 */
	public double updateDailyTokens(long completionTokens, long promptTokens, long model)
	{
		long dateId = 0;
		long lNow = System.currentTimeMillis();
		long lDate = DailyTokens.getDate(lNow);
		
		double credits = 0;
		
		// Finds today's row by its normalised date; when none is found dateId stays 0 and the
		// total starts from 0.
		ContentValues valuesDate = getRecordAsValues(DailyTokens.Fields.DATE+"=?", new String[] {Long.toString(lDate)});
		if (valuesDate != null)
		{
			dateId = valuesDate.getAsLong(DailyTokens.Fields.ID);
			credits = valuesDate.getAsDouble(DailyTokens.Fields.CREDITS);
		}
		
		double thisCredit = 0;
		thisCredit += Conversations.getCreditsFromPromptToken(promptTokens, model);
		thisCredit += Conversations.getCreditsFromCompletionToken(completionTokens, model);
		credits += thisCredit;
		
		ContentValues values = new ContentValues();
		values.put(Fields.CREDITS, credits);
		values.put(Fields.MODIFIED, lNow);
		// dateId 0 means no row for today, so only the insert sets CREATED and DATE; a new row's
		// speech columns take their table default of 0.
		if (dateId == 0)
		{
			values.put(Fields.CREATED, lNow);
			values.put(Fields.DATE, lDate);
			addRecord(values);
		}
		else
			updateRecord(dateId, values);
		
		return thisCredit;
	}

	/**
	 * Adds the new seconds and characters to the day's counters as well as to its credits: 30
	 * seconds and 1000 characters give 100.0 + 500.0 = 600.0, which is returned while the stored
	 * total grows by the same amount.
	 */
	public double updateDailySpeech(long speechToTextSeconds, long textToSpeechCharacter)
	{
		long dateId = 0;
		long lNow = System.currentTimeMillis();
		long lDate = DailyTokens.getDate(lNow);
		
		double credits = 0;
		long dailySpeechToTextSeconds = 0;
		long dailyTextToSpeechCharacter = 0;

		ContentValues valuesDate = getRecordAsValues(DailyTokens.Fields.DATE+"=?", new String[] {Long.toString(lDate)});
		if (valuesDate != null)
		{
			dateId = valuesDate.getAsLong(DailyTokens.Fields.ID);
			dailySpeechToTextSeconds = valuesDate.getAsLong(DailyTokens.Fields.SPEECH_TO_TEXT_SECONDS);
			dailyTextToSpeechCharacter = valuesDate.getAsLong(DailyTokens.Fields.TEXT_TO_SPEECH_CHARACTERS);
			credits = valuesDate.getAsDouble(DailyTokens.Fields.CREDITS);
		}

		double dCredits = 0;
		dCredits += Conversations.getCreditsFromTextToSpeech(textToSpeechCharacter);
		dCredits += Conversations.getCreditsFromSpeechToText(speechToTextSeconds);
		credits += dCredits;
		
		ContentValues values = new ContentValues();
		values.put(Fields.SPEECH_TO_TEXT_SECONDS, dailySpeechToTextSeconds+speechToTextSeconds);
		values.put(Fields.TEXT_TO_SPEECH_CHARACTERS, dailyTextToSpeechCharacter+textToSpeechCharacter);
		values.put(Fields.CREDITS, credits);
		values.put(Fields.MODIFIED, lNow);
		if (dateId == 0)
		{
			values.put(Fields.CREATED, lNow);
			values.put(Fields.DATE, lDate);
			addRecord(values);
		}
		else
			updateRecord(dateId, values);
		
		return dCredits;
	}
}
