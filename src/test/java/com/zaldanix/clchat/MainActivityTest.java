/*
 * Checks the chat screen on first start and that tapping the AI source button switches the source
 * and saves it.
 */
package com.zaldanix.clchat;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {
    @Test
    public void startShowsChatScreenAndSourceButtonCycles() {
        startApp();

        assertEquals("New topic", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Gemini", text(R.id.buttonAISource));
        assertEquals("Credits: 0", text(R.id.textViewCredits));

        ((TextView) view(R.id.buttonAISource)).performClick();
        // The label ChatGPT 3.5 goes with stored source 0, so the tap both updates the label and
        // writes the preference.
        assertEquals("ChatGPT 3.5", text(R.id.buttonAISource));
        assertEquals(0, App.Prefs.General.getAISource());
    }
}
