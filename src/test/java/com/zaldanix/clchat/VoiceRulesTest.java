/*
 * Checks three voice rules without a screen: the whole-word match used to compare heard text with
 * a spoken reply, how speech usage adds up in today's credit row, and how a voice name selects the
 * speech engine.
 */
package com.zaldanix.clchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.zaldanix.clchat.helpers.TTSHelper;
import com.zaldanix.clchat.helpers.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceRulesTest {
    @Test
    public void heardTextMatchesTheSpokenReplyInWholeWords() {
        // Case and punctuation are ignored, and heard text matches when its words appear as whole
        // words in the reply.
        assertTrue(Utility.isTextPartialSame("Reply 1 to: hello there.", "reply 1 to hello"));
        assertTrue(Utility.isTextPartialSame("Yes.", "yes, please"));
        // "hi" sits inside "This" but is not a whole word, so it does not match.
        assertFalse(Utility.isTextPartialSame("This is fine.", "hi"));
        // Heard text that is only blank never matches.
        assertFalse(Utility.isTextPartialSame("Reply", " "));
    }

    @Test
    public void speechCreditsAddUpInTodaysRow() {
        assertEquals(50.0, App.DB.DailyTokens.updateDailySpeech(0, 100), 0.001);
        // 10 characters cost 5 credits, so 3 seconds of speech to text cost the other 10.
        assertEquals(15.0, App.DB.DailyTokens.updateDailySpeech(3, 10), 0.001);

        List<ContentValues> rows = App.DB.DailyTokens.getRecordsAsValues();
        assertEquals(1, rows.size());
        assertEquals(110, (long) rows.get(0).getAsLong("textToSpeechCharacters"));
        assertEquals(3, (long) rows.get(0).getAsLong("speechToTextSeconds"));
        // The row's credits add up both calls: 50 + 15 = 65.
        assertEquals(65.0, rows.get(0).getAsDouble("credits"), 0.001);
    }

    @Test
    public void voiceDecidesTheEngine() {
        // "nova" selects the ChatGPT engine, while a device voice name or null falls back to
        // Android's engine.
        assertEquals(TTSHelper.TTSType.ChatGPT, TTSHelper.getTTSTypeForVoice("nova"));
        assertEquals(TTSHelper.TTSType.Android, TTSHelper.getTTSTypeForVoice("en-us-x-sfg-local"));
        assertEquals(TTSHelper.TTSType.Android, TTSHelper.getTTSTypeForVoice(null));
    }
}
