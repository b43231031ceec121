/*
 * Tests the history screen by seeding topics, conversation rows and daily credit rows straight
 * into App.DB and then driving the app through the ChatTestBase helpers (startApp, tap, send,
 * waitFor, bubbles, title). The seeding must happen before the activity starts so that the screen
 * reads those rows when it loads. Together the tests check the list order and its time column,
 * reopening a topic and continuing it, restoring the last open topic after a simulated restart,
 * starting a new topic, and summing credits over a day and over the month so far.
 */
package com.zaldanix.clchat;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.zaldanix.clchat.database.DailyTokens;
import com.zaldanix.clchat.fragments.HistoriesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HistoriesTest extends ChatTestBase {
    /**
     * One day in milliseconds, 86,400,000; the L on the last factor makes the final product a
     * long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * A saved topic holding a question and its answer, last modified at lTime.
     */
    private long addTopic(String sName, long lTime, String sQuestion, String sAnswer) {
        ContentValues values = new ContentValues();
        values.put("name", sName);
        values.put("modified", lTime);
        // addRecord returns the new topic's row ID, which every message row below stores as its
        // topicID.
        long id = App.DB.Topics.addRecord(values);
        for (String[] row : new String[][] {{"user", sQuestion}, {"assistant", sAnswer}}) {
            values = new ContentValues();
            values.put("topicID", id);
            values.put("role", row[0]);
            values.put("message", row[1]);
            // The post-increment gives the question lTime and the answer lTime + 1, so the two
            // rows keep a strict order by modified time.
            values.put("modified", lTime++);
            App.DB.Conversations.addRecord(values);
        }
        return id;
    }

    private void addDay(long lDate, double credits) {
        ContentValues values = new ContentValues();
        values.put("date", lDate);
        values.put("credits", credits);
        App.DB.DailyTokens.addRecord(values);
    }

    /**
     * Counts the Conversations rows of one topic, passing the ID as a selection argument string.
     */
    private int countRows(long lTopicID) {
        return App.DB.Conversations.getRecordsAsValues("topicID=?", new String[] {Long.toString(lTopicID)}, null).size();
    }

    @Test
    public void historyListsTopicsAndReopensOneToContinueIt() throws Exception {
        long lOld = System.currentTimeMillis() - DAY;
        long id = addTopic("Old chat", lOld, "Hi there", "Hello!");
        // The newer topic is stamped at lOld + 9, after both rows of the old one, so the list is
        // expected to show it first.
        addTopic("Newer chat", lOld + 9, "Question", "Answer");
        addDay(DailyTokens.getDateToday(), 12.4);
        startApp();
        startServer(0);
        App.Prefs.General.setCredits(100);

        tap(R.id.textHistory);
        // The one day row holds 12.4 and falls in both today and this month, and the summary shows
        // 12 for each.
        assertEquals("Credits used today: 12, this month: 12", text(R.id.textTokenSummary));
        assertEquals("Newer chat", rowText(R.id.list, 0, R.id.name));
        assertEquals("Old chat", rowText(R.id.list, 1, R.id.name));
        assertEquals(App.getDateTimeFormatCL(activity).format(lOld), rowText(R.id.list, 1, R.id.time));

        // Opens "Old chat", the second row, to check that a topic other than the first can be
        // reopened.
        row(R.id.list, 1).performClick();
        waitFor(() -> bubbles().size() == 2);
        assertEquals("[Hi there, Hello!]", bubbles().toString());
        assertEquals("Old chat", title());

        // The stand-in counts what it got: system, the two restored messages and the new one.
        send("More please");
        waitFor(() -> bubbles().contains("Reply 4 to: More please"));
        // The two seeded rows plus the new question and its reply, all under the reopened topic's
        // ID, show that reopening continues that topic instead of creating another.
        waitFor(() -> countRows(id) == 4);
    }

    @Test
    public void restartedAppOpensTheTopicOpenLast() throws Exception {
        addTopic("Old chat", System.currentTimeMillis(), "Hi there", "Hello!");
        // The activity is built here rather than through startApp so that the controller is kept
        // and can be destroyed below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        tap(R.id.textHistory);
        row(R.id.list, 0).performClick();
        waitFor(() -> bubbles().size() == 2);

        // The first activity is torn down completely before the restart so that its in-memory
        // state cannot carry over.
        controller.pause().stop().destroy();
        // A new process reads the prefs and the database from storage.
        RuntimeEnvironment.getApplication().onCreate();
        startApp();
        // No tap follows the restart, so the two bubbles can only come from the topic ID stored
        // when the row was opened above.
        waitFor(() -> bubbles().size() == 2);
        assertEquals("Old chat", title());
    }

    @Test
    public void newTopicEmptiesTheChatAndTheNextMessageStartsATopic() throws Exception {
        long id = addTopic("Old chat", System.currentTimeMillis(), "Hi there", "Hello!");
        // Stored as the last topic, this makes startApp open it, which gives the wait below its
        // two bubbles.
        App.Prefs.General.setLastTopicID(id);
        startApp();
        startServer(0);
        App.Prefs.General.setCredits(100);
        waitFor(() -> bubbles().size() == 2);

        menu(R.id.action_new_topic);
        assertEquals(0, bubbles().size());
        assertEquals("New topic", title());

        send("Fresh start");
        // The new topic takes its title from the first message sent.
        waitFor(() -> bubbles().contains("Reply 2 to: Fresh start") && title().equals("Fresh start"));
        assertEquals(2, App.DB.Topics.getRecordsAsValues().size());
        // The old topic still has only its two seeded rows, so the new message went to the new
        // topic.
        assertEquals(2, countRows(id));
    }

    @Test
    public void creditsUsedSumTheDayAndTheMonthSoFar() {
        long lToday = DailyTokens.getDateToday();
        long lMonth = DailyTokens.getDateStartOfMonth();
        long lTomorrow = DailyTokens.getDateTomorrow();
        addDay(lToday, 10.5);
        addDay(lMonth, 4);
        // Two days before the start of the month falls in the previous month, so these 100 credits
        // must be excluded from both sums.
        addDay(DailyTokens.getDate(lMonth - 2 * DAY), 100);
        // Tomorrow's 7 credits must be excluded, so the upper bound of getCreditsUsed is
        // exclusive.
        addDay(lTomorrow, 7);

        // On the first of the month, today and the month start are the same date, so both rows
        // (10.5 + 4) fall on today.
        assertEquals(lMonth == lToday ? 14.5 : 10.5, HistoriesFragment.getCreditsUsed(lToday, lTomorrow), 1e-9);
        // From the month start up to tomorrow: 10.5 + 4 = 14.5, leaving out the 100 and the 7.
        assertEquals(14.5, HistoriesFragment.getCreditsUsed(lMonth, lTomorrow), 1e-9);
    }
}
