/*
 * Checks the command catalog seeded at first start: six categories, listing and opening one
 * category's commands, a command that asks questions and sends its filled template, editing and
 * saving a command, and the suggestion row shown after ten idle seconds.
 */
package com.zaldanix.clchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommandsTest extends ChatTestBase {
    /**
     * Looks up a command row by its display name, which is also what suggestions and list rows
     * show.
     */
    private ContentValues command(String sName) {
        return App.DB.Commands.getRecordAsValues("name=?", new String[] {sName});
    }

    /**
     * Reaches the category grid from the bottom bar, then opens category nIndex by its grid
     * position.
     */
    private void openCategory(int nIndex) {
        tap(R.id.imageViewBottomBarCategories);
        row(R.id.grid_view_categories, nIndex).performClick();
        idle();
    }

    /**
     * The categories of the suggestions shown after 10 s.
     */
    private List<Long> suggestionCategories() {
        // Advances the main looper's clock 10 seconds so the delayed suggestions show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        ViewGroup suggestions = view(R.id.layoutSuggestions);
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        List<Long> categories = new ArrayList<>();
        for (int i = 0; i < suggestions.getChildCount(); i++) {
            String sName = ((TextView) suggestions.getChildAt(i).findViewById(R.id.textSuggestion)).getText().toString();
            // Maps each suggestion back to its command's appID by name.
            categories.add(command(sName).getAsLong("appID"));
        }
        return categories;
    }

    @Test
    public void commandsOfAllSixCategoriesAreThereAtFirstStart() {
        startApp();
        // Every appID from 1 to 6 has at least one command.
        for (int appID = 1; appID <= 6; appID++)
            assertTrue(App.DB.Commands.getRecordsAsValues("appID=?", new String[] {Integer.toString(appID)}, null).size() > 0);
        assertEquals("What is it about?", command("Write a letter").getAsString("question3"));
    }

    @Test
    public void categoriesShowSixAndOpenTheCommandsOfOne() {
        startApp();
        tap(R.id.textCategories);
        assertEquals(6, ((ViewGroup) view(R.id.grid_view_categories)).getChildCount());
        // Grid position 5 is Games, which holds exactly two commands.
        assertEquals("Games", rowText(R.id.grid_view_categories, 5, R.id.textItem));

        row(R.id.grid_view_categories, 5).performClick();
        idle();
        assertEquals("Trivia quiz", rowText(R.id.list, 0, R.id.name));
        assertEquals("Twenty questions", rowText(R.id.list, 1, R.id.name));
        assertEquals(2, ((ViewGroup) view(R.id.list)).getChildCount());
    }

    @Test
    public void commandFromTheListAsksItsQuestionsAndSendsTheFilledText() throws Exception {
        startApp();
        startServer(0);
        App.Prefs.General.setCredits(100);
        openCategory(4);
        row(R.id.list, 0).performClick();
        // Opening "Write a letter" posts its first question as bubble 0.
        waitFor(() -> bubbles().contains("Formal or friendly?"));
        assertEquals("Write a letter", title());

        // The answer is trimmed before it goes into the template.
        send(" formal ");
        assertEquals("Who is it to?", bubbles().get(2));
        send("Ann");
        send("rent");
        waitFor(() -> bubbles().contains("Reply 1 to: Write a formal letter to Ann about rent."));
        // Three questions and three answers fill bubbles 0 to 5, so the filled command text is
        // bubble 6 and the reply follows it.
        assertEquals("Write a formal letter to Ann about rent.", bubbles().get(6));
    }

    @Test
    public void editedCommandIsSavedAndUsedByTheNextChat() throws Exception {
        startApp();
        startServer(0);
        App.Prefs.General.setCredits(100);
        openCategory(2);
        // A long click opens the command editor instead of a chat.
        row(R.id.list, 0).performLongClick();
        idle();
        assertEquals("Category: Tell stories", text(R.id.textCategory));
        assertEquals("Bedtime story", text(R.id.editTextName));
        assertTrue(((CheckBox) view(R.id.checkShowCommand)).isChecked());

        ((EditText) view(R.id.editTextCommand)).setText("Tell me a story about a brave fox.");
        menu(R.id.action_save);
        // Saving writes the new text to the command's database row at once.
        assertEquals("Tell me a story about a brave fox.", command("Bedtime story").getAsString("command"));

        // A command shown in the chat opens by itself; its bubble leads back to the editor.
        openCategory(2);
        row(R.id.list, 0).performClick();
        waitFor(() -> bubbles().contains("Reply 1 to: Tell me a story about a brave fox."));
        ((ViewGroup) view(R.id.linearLayoutMessages)).getChildAt(0).performClick();
        idle();
        // Tapping the command's bubble, bubble 0, reopens the editor with the saved text.
        assertEquals("Tell me a story about a brave fox.", text(R.id.editTextCommand));
    }

    @Test
    public void suggestionsAfterTenSecondsStartTheTappedCommand() throws Exception {
        startApp();
        // The four suggestions come from four different categories.
        assertEquals(4, new HashSet<>(suggestionCategories()).size());

        View suggestion = ((ViewGroup) view(R.id.layoutSuggestions)).getChildAt(0);
        String sName = ((TextView) suggestion.findViewById(R.id.textSuggestion)).getText().toString();
        suggestion.performClick();
        // Tapping a suggestion opens a chat titled with that command's name.
        waitFor(() -> title().equals(sName));
    }

    @Test
    public void suggestionsTakeDistinctCategoriesFirst() {
        ContentValues values = new ContentValues();
        for (ContentValues command : App.DB.Commands.getRecordsAsValues()) {
            // Runs before startApp and folds every appID onto 1 or 2: 1 becomes 2, 2 becomes 1, 3
            // becomes 2, 6 becomes 1.
            values.put("appID", command.getAsLong("appID") % 2 + 1);
            App.DB.Commands.updateRecord(command.getAsLong("_id"), values);
        }
        startApp();
        List<Long> categories = suggestionCategories();
        assertEquals(4, categories.size());
        // With only two categories left, four suggestions still show, and the first two differ, so
        // a second category is used before any repeats.
        assertNotEquals(categories.get(0), categories.get(1));
    }
}
