/*
 * Tests rules that need no screen: how Message maps roles and builds the OpenAI and Gemini JSON
 * forms, how Completion drops ignored messages, how Conversations turns tokens and speech into
 * credits, how DailyTokens keys days and adds usage into today's row, and how BillingHelper reads
 * credits from product IDs. Only the DailyTokens accumulation test writes to App.DB; the others
 * call static methods or build objects directly.
 */
package com.zaldanix.clchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zaldanix.clchat.chatgpt.Completion;
import com.zaldanix.clchat.chatgpt.Message;
import com.zaldanix.clchat.database.Conversations;
import com.zaldanix.clchat.database.DailyTokens;
import com.zaldanix.clchat.helpers.BillingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void messageRolesAndJsonForms() throws Exception {
        // Role names are matched regardless of case, and a Gemini "model" role maps to Assistant.
        assertEquals(Message.RoleType.Assistant, Message.toRoleType("MODEL"));
        assertEquals(Message.RoleType.Unknown, Message.toRoleType(null));
        assertNull(Message.toRole(Message.RoleType.Unknown));

        // The OpenAI form writes the Assistant role as "assistant", whatever name was given.
        assertEquals("{\"role\":\"assistant\",\"content\":\"a\"}", new Message("model", "a").toJSON().toString());
        // Gemini has no system role here: System is sent as "user", and an unknown role is sent as
        // "model".
        assertEquals("user", new Message(Message.RoleType.System, "s").toJSONGemini().getString("role"));
        assertEquals("model", new Message("other", "x").toJSONGemini().getString("role"));
        assertEquals("x", new Message("other", "x").toJSONGemini().getJSONArray("parts").getJSONObject(0).getString("text"));

        Completion completion = new Completion("gpt-4-1106-preview");
        completion.addMessage(new Message(Message.RoleType.User, "old"));
        // Marking the first message Ignore should remove it from both JSON forms, leaving only
        // "new".
        completion.Messages.get(0).Ignore = true;
        completion.addMessage(new Message(Message.RoleType.User, "new"));
        assertEquals(1, completion.toJSON().getJSONArray("messages").length());
        assertEquals(1, completion.toJSONGemini().getJSONArray("contents").length());
    }

    @Test
    public void conversationCreditDivisors() {
        // For Gemini, 300 prompt tokens cost 10 credits, one per 30 tokens.
        assertEquals(10, Conversations.getCreditsFromPromptToken(300, Conversations.MODEL_GEMINI), 0);
        // GPT-4 preview prompt tokens cost one credit each: 300 in, 300 out.
        assertEquals(300, Conversations.getCreditsFromPromptToken(300, Conversations.MODEL_GPT_4_1106_PREVIEW), 0);
        // GPT-4 preview completion tokens cost two credits each: 100 give 200.
        assertEquals(200, Conversations.getCreditsFromCompletionToken(100, Conversations.MODEL_GPT_4_1106_PREVIEW), 0);
        assertEquals(2, Conversations.getCreditsFromPromptToken(30, 99), 0);
        // Text to speech costs half a credit per character: 1000 characters give 500.
        assertEquals(500, Conversations.getCreditsFromTextToSpeech(1000), 0);
        assertEquals(10, Conversations.getCreditsFromSpeechToText(3), 1e-9);
        // Model names are matched regardless of case, and null falls back to GPT-3.5 Turbo 1106.
        assertEquals(Conversations.MODEL_GEMINI, Conversations.toModel("GEMINI-PRO"));
        assertEquals(Conversations.MODEL_GPT_3_5_TURBO_1106, Conversations.toModel(null));
    }

    @Test
    public void dailyTokensDayKeys() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // Forces a negative UTC offset, so a late local evening is already the next day in
            // UTC.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-8"));
            Calendar local = Calendar.getInstance();
            // 23:30 at GMT-8 is 07:30 UTC on the following day.
            local.set(2024, Calendar.MARCH, 5, 23, 30);
            Calendar noon = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // clear() zeroes the seconds and milliseconds, so the expected key is an exact
            // millisecond value.
            noon.clear();
            noon.set(2024, Calendar.MARCH, 5, 12, 0);
            // The key is noon UTC of the local calendar day, not of the UTC day, so late-evening
            // usage counts toward the local date.
            assertEquals(noon.getTimeInMillis(), DailyTokens.getDate(local.getTimeInMillis()));
            assertEquals(24 * 3600 * 1000L, DailyTokens.getDateTomorrow() - DailyTokens.getDateToday());
        } finally {
            // The JVM-wide default zone is restored even if an assertion fails, so later tests run
            // in their usual zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void dailyTokensAddUpInTodaysRow() {
        DailyTokens tokens = App.DB.DailyTokens;
        // Each update call returns the credits it charged for that call alone.
        assertEquals(10 + 10, tokens.updateDailyTokens(150, 300, Conversations.MODEL_GEMINI), 1e-9);
        assertEquals(50, tokens.updateDailySpeech(0, 100), 1e-9);
        assertEquals(30, tokens.updateDailyTokens(0, 900, Conversations.MODEL_GEMINI), 1e-9);

        // All three calls land on the same day, so they share a single row.
        assertEquals(1, tokens.getRecordsAsValues().size());
        // The row's credits are the total of the three charges: 20 + 50 + 30 = 100.
        assertEquals(100, tokens.getRecordsAsValues().get(0).getAsDouble(DailyTokens.Fields.CREDITS), 1e-9);
        assertEquals(100, (long) tokens.getRecordsAsValues().get(0).getAsLong(DailyTokens.Fields.TEXT_TO_SPEECH_CHARACTERS));
    }

    @Test
    public void creditsPerProductComeFromTheTrailingDigits() {
        assertEquals(10000, BillingHelper.getCreditsPerProduct(BillingHelper.PRODUCT_ID_10000_CREDITS));
        assertEquals(1000, BillingHelper.getCreditsPerProduct(BillingHelper.PRODUCT_ID_TRIAL1000_CREDITS));
        // An ID with no trailing digits yields 0 credits.
        assertEquals(0, BillingHelper.getCreditsPerProduct("afcr"));
    }
}
