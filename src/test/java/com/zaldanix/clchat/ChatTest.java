/*
 * Drives chats end to end against a local StandInServer. The tests cover a Gemini reply with its
 * saved topic and credit charge, the confirmation asked once for AI source 2, and sends refused
 * for empty text or no credits. They also cover invalid keys and exhausted key quotas, a failed
 * send retried by tapping its bubble, leaving the chat mid-send, and the bubble menu's copy and
 * share.
 */
package com.zaldanix.clchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zaldanix.clchat.chatgpt.ChatGPT;
import com.zaldanix.clchat.chatgpt.Completion;
import com.zaldanix.clchat.chatgpt.Gemini;
import com.zaldanix.clchat.chatgpt.Message;
import com.zaldanix.clchat.database.DailyTokens;
import com.zaldanix.clchat.fragments.TopicFragment;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.fragment.NavHostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ChatTestBase {
    @Test
    public void geminiChatShowsReplySavesTopicAndChargesCredits() throws Exception {
        startServer(0);
        App.Prefs.General.setCredits(1000);
        startApp();

        send("Hello there");
        assertEquals("Hello there", bubbles().get(0));
        // While the reply is pending the reply bubble shows "." and the send button is disabled,
        // so waiting for the button means the reply arrived.
        assertEquals(".", bubbles().get(1));
        waitFor(() -> view(R.id.buttonSend).isEnabled());

        assertEquals("Reply 2 to: Hello there", bubbles().get(1));
        // The question and reply rows are saved later, so the test waits for both.
        waitFor(() -> App.DB.Conversations.getRecordsAsValues().size() == 2);
        assertEquals("Hello there", title());
        List<ContentValues> topics = App.DB.Topics.getRecordsAsValues();
        assertEquals("Hello there", topics.get(0).getAsString("name"));
        assertEquals(topics.get(0).getAsLong("_id").longValue(), App.Prefs.General.getLastTopicID());

        // The charge is read from today's daily-token row, and the label truncates both numbers: a
        // charge of 12.7 shows "Credits used: 12 / Balance: 987".
        double charged = App.DB.DailyTokens.getRecordAsValues("date=?", new String[] {Long.toString(DailyTokens.getDateToday())}).getAsDouble("credits");
        assertTrue(charged > 0);
        assertEquals(1000 - charged, App.Prefs.General.getCredits(), 1e-9);
        assertEquals("Credits used: " + (int) charged + " / Balance: " + (long) (1000 - charged), text(R.id.textViewCredits));
    }

    @Test
    public void chatGPT4AsksOnceThenChats() throws Exception {
        startServer(0);
        App.Prefs.General.setCredits(1000);
        App.Prefs.General.setAISource(2);
        startApp();

        send("Hi");
        // With AI source 2 the first send opens a dialog and adds no bubble until its positive
        // button is pressed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(0, bubbles().size());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> bubbles().size() == 2 && view(R.id.buttonSend).isEnabled());
        assertEquals("Reply 2 to: Hi", bubbles().get(1));

        send("Again");
        // The latest dialog is still the first one, so the second send asks nothing.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        waitFor(() -> bubbles().size() == 4 && view(R.id.buttonSend).isEnabled());
        assertEquals("Reply 4 to: Again", bubbles().get(3));
    }

    @Test
    public void emptyTextAndZeroBalanceSendNothing() throws Exception {
        startServer(0);
        startApp();

        // Empty text is ignored, and with the balance left at zero the second send is refused
        // before any request, showing the out-of-credits snackbar.
        send("");
        send("Hello");
        idle();
        assertEquals(0, bubbles().size());
        assertEquals(0, server.getRequestCount());
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.error_out_of_credits), snackbar.getText().toString());
    }

    @Test
    public void invalidKeyShowsKeyMessageOnEachApi() throws Exception {
        // The server accepts only the key OTHER, so the app's own keys are rejected on both APIs,
        // each with its own message.
        server = StandInServer.start(0, Arrays.asList("OTHER"), Arrays.asList("OTHER"), 0);
        App.Prefs.General.setServerURL(server.getBaseURL());
        App.Prefs.General.setCredits(1000);
        startApp();

        send("Hi");
        waitFor(() -> view(R.id.buttonSend).isEnabled());
        assertEquals(activity.getString(R.string.gemini_error_invalid_token), bubbles().get(1));

        // The AI-source button switches the next send to the other API.
        view(R.id.buttonAISource).performClick();
        send("Hi");
        waitFor(() -> view(R.id.buttonSend).isEnabled());
        assertEquals(activity.getString(R.string.gpt_error_invalid_token), bubbles().get(1));
    }

    @Test
    public void geminiRotatesKeysUntilAllAreExhaustedThenLeadsToSupport() throws Exception {
        startServer(1);
        startApp();
        Completion completion = new Completion("gemini-pro");
        completion.addMessage(new Message(Message.RoleType.User, "Hi"));
        ChatGPT.ChatGPTError error = new ChatGPT.ChatGPTError();
        // Five keys with a quota of 1 each give five replies; the sixth call finds every key used
        // up and returns null with RESOURCE_EXHAUSTED.
        for (int i = 0; i < 5; i++)
            assertEquals("Reply 1 to: Hi", Gemini.getCompletions(completion, error).getMessage().Content);
        assertEquals(null, Gemini.getCompletions(completion, error));
        assertEquals("RESOURCE_EXHAUSTED", error.ErrorCode);

        App.Prefs.General.setCredits(1000);
        send("Hi");
        waitFor(() -> view(R.id.buttonSend).isEnabled());
        assertEquals(activity.getString(R.string.server_error_unable_to_connect_to_gemini) + "\n" + activity.getString(R.string.tap_to_retry), bubbles().get(1));
        // The error snackbar's action opens the support screen.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle();
        assertEquals(R.id.SupportFragment, NavHostFragment.findNavController(activity.getCurrentFragment()).getCurrentDestination().getId());
    }

    @Test
    public void nullReplyRaisesTimeoutAndTappingTheErrorRetries() throws Exception {
        startServer(0);
        // Stopped before launch, so the send gets no reply and leaves the question and an error
        // bubble.
        server.stop();
        App.Prefs.General.setCredits(1000);
        startApp();

        send("Hi");
        waitFor(() -> view(R.id.buttonSend).isEnabled());
        assertEquals(2, bubbles().size());
        // The timeout field is private, so it is read by reflection from the current fragment.
        Field timeout = TopicFragment.class.getDeclaredField("CompletionTimeoutMS");
        timeout.setAccessible(true);
        assertEquals(30000, timeout.getInt(activity.getCurrentFragment()));

        // A new server is started and the pref pointed at its URL; tapping the error bubble
        // resends, and the reply replaces it at index 1.
        startServer(0);
        messages().getChildAt(1).performClick();
        waitFor(() -> bubbles().size() == 2 && bubbles().get(1).startsWith("Reply"));
        assertEquals("Reply 2 to: Hi", bubbles().get(1));
    }

    @Test
    public void aNewMessageAfterAFailedSendLeavesTheFailedOneOut() throws Exception {
        startServer(0);
        server.stop();
        App.Prefs.General.setCredits(1000);
        startApp();
        send("Hi");
        waitFor(() -> view(R.id.buttonSend).isEnabled());

        startServer(0);
        send("Again");
        // Only the new pair remains: the failed question and its error are dropped, so the reply
        // to "Again" is bubble 1.
        waitFor(() -> bubbles().size() == 2 && bubbles().get(1).startsWith("Reply"));
        assertEquals("Reply 2 to: Again", bubbles().get(1));
    }

    /**
     * A quota failure that arrives after the user left the chat shows nothing there.
     */
    @Test
    public void leavingTheChatDuringAFailedSend() throws Exception {
        startServer(1);
        App.Prefs.General.setCredits(1000);
        startApp();
        Completion completion = new Completion("gemini-pro");
        completion.addMessage(new Message(Message.RoleType.User, "Hi"));
        while (Gemini.getCompletions(completion, new ChatGPT.ChatGPTError()) != null);

        // The send starts, then the history screen opens before the quota failure returns; a gone
        // progress bar marks the end of the request.
        send("Hi");
        view(R.id.textHistory).performClick();
        waitFor(() -> view(R.id.progress).getVisibility() == View.GONE);
        assertEquals(R.id.HistoriesFragment, NavHostFragment.findNavController(activity.getCurrentFragment()).getCurrentDestination().getId());
    }

    @Test
    public void bubbleMenuCopiesTextAndSharesTheChat() throws Exception {
        startServer(0);
        App.Prefs.General.setCredits(1000);
        startApp();
        send("Hi");
        waitFor(() -> bubbles().size() == 2 && view(R.id.buttonSend).isEnabled());

        TopicFragment fragment = (TopicFragment) activity.getCurrentFragment();
        // The long click picks bubble 1 as the menu's target; the items are then chosen by calling
        // onContextItemSelected directly.
        messages().getChildAt(1).performLongClick();
        fragment.onContextItemSelected(new RoboMenuItem(R.id.action_copy_to_clipboard));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Reply 2 to: Hi", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        fragment.onContextItemSelected(new RoboMenuItem(R.id.action_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share starts a chooser wrapping the send intent, whose text lists each bubble with its
        // speaker, separated by a blank line.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Me: Hi\n\nAI: Reply 2 to: Hi", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
