/*
 * Runs UI tests for the support, account and review flows and for the SettingSpinner control,
 * using the AppTestBase helpers and its server field. Preferences are set before startApp so that
 * the screens read them on load. relaunch saves the preferences and runs App.onCreate again to
 * simulate a new process, which updates the launch count and launch times. A JVM property, set for
 * the whole class, makes spinners report their selection on layout as a device does; the spinner
 * tests depend on that timing.
 */
package com.zaldanix.clchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zaldanix.clchat.controls.SettingSpinner;
import com.zaldanix.clchat.helpers.BaseOption;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SupportTest extends AppTestBase {
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Spinners report a selection on layout, as on a device, not at once in setSelection.
     */
    @BeforeClass
    public static void useRealSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void restoreSpinners() {
        // Clearing the property puts spinner behaviour back to the default for other test classes.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void supportScreenSetsDebugSourceAndOwnGeminiKey() throws Exception {
        // The server's only Gemini key is the one the user types in below, so a reply can only
        // arrive if the app sends that key.
        server = StandInServer.start(0, Collections.singletonList("USER-KEY"), Collections.emptyList(), 10);
        App.Prefs.General.setServerURL(server.getBaseURL());
        // Starts on source 0 so that the switch to source 1 through the debug spinner is visible.
        App.Prefs.General.setAISource(0);
        App.Prefs.General.setCredits(100);
        startApp();

        ((TextView) view(R.id.textSupport)).performClick();
        idle();
        assertEquals("AI Chat 1.0", ((TextView) view(R.id.clickAbout).findViewById(R.id.textViewSettingValue)).getText().toString());
        view(R.id.checkDebugMode).performClick();
        // Spinner position 0 stores AI source 1, so positions are not source numbers.
        choose(R.id.spinnerAIType, 0);
        // Choosing position 1 opens a dialog asking for the key; the key goes into the first child
        // of the dialog's custom frame.
        choose(R.id.spinnerAPIKey, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((FrameLayout) dialog.findViewById(R.id.custom)).getChildAt(0)).setText("USER-KEY");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(App.Prefs.General.isDebugMode());
        assertEquals(1, App.Prefs.General.getAISource());
        assertTrue(App.Prefs.General.getUseAPIKey());
        assertEquals("USER-KEY", App.Prefs.General.getAPIKey());

        ((TextView) view(R.id.textChat)).performClick();
        idle();
        assertEquals("Gemini", text(R.id.buttonAISource));
        // Debug mode shows the amplitude readout on the chat screen.
        assertEquals(View.VISIBLE, view(R.id.textDebugCurrentAmplitude).getVisibility());
        ((EditText) view(R.id.editTextSend)).setText("Hello");
        view(R.id.buttonSend).performClick();
        waitFor(() -> view(R.id.buttonSend).isEnabled());
        ViewGroup messages = view(R.id.linearLayoutMessages);
        assertEquals("Reply 2 to: Hello", ((TextView) messages.getChildAt(messages.getChildCount() - 1).findViewById(R.id.textViewMessage)).getText().toString());
        // The balance is still 100 after a reply, so a request made with the user's own key is not
        // charged.
        assertEquals(100, App.Prefs.General.getCredits(), 0);
    }

    @Test
    public void accountScreenShowsAndStoresAccount() {
        App.Prefs.General.setAccountEmail("old@example.com");
        App.Prefs.General.setAccountPublicID("P1");
        startApp();

        ((TextView) view(R.id.textAccount)).performClick();
        idle();
        assertEquals("old@example.com", text(R.id.editTextEmail));
        assertEquals("P1", text(R.id.editTextPublicID));
        ((EditText) view(R.id.editTextEmail)).setText("new@example.com");
        ((EditText) view(R.id.editTextPassword)).setText("secret");
        ((EditText) view(R.id.editTextPublicID)).setText("P2");
        // The values are checked right after the click with no idle, so the login button stores
        // them synchronously.
        view(R.id.buttonLogin).performClick();

        assertEquals("new@example.com", App.Prefs.General.getAccountEmail());
        assertEquals("secret", App.Prefs.General.getAccountPassword());
        assertEquals("P2", App.Prefs.General.getAccountPublicID());
        // The default equals the plain password, so a missing key also makes the check below fail;
        // passing means an encoded form is stored.
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).getString("accountPassword", "secret");
        assertNotEquals("secret", stored);
    }

    @Test
    public void tenthLaunchAsksForReviewAndYesOpensStore() {
        // relaunch increments the count to 10, which makes startApp show the review dialog.
        App.Prefs.General.setLaunchCount(9);
        relaunch();
        startApp();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.zaldanix.clchat", intent.getDataString());
        // Accepting also records that a review was left.
        assertTrue(App.Prefs.General.hasLeftReview());
    }

    /**
     * The test's process start counted launch 1.
     */
    @Test
    public void launchesAreCountedAndReviewIsAskedAtMostWeekly() {
        long initial = App.Prefs.General.getInitialLaunchTime();
        assertEquals(1, App.Prefs.General.getLaunchCount());
        // On the first launch, the last launch time equals the initial launch time.
        assertEquals(initial, App.Prefs.General.getLastLaunchTime());

        App.Prefs.General.setLaunchCount(10);
        // The last launch time is set a day back to check that the relaunch below replaces it.
        App.Prefs.General.setLastLaunchTime(initial - DAY);
        // The last prompt was six days ago, so even at launch 11 no dialog may appear yet.
        App.Prefs.General.setLastReviewDialogPromptTime(System.currentTimeMillis() - 6 * DAY);
        relaunch();
        assertEquals(11, App.Prefs.General.getLaunchCount());
        assertEquals(initial, App.Prefs.General.getInitialLaunchTime());
        assertTrue(App.Prefs.General.getLastLaunchTime() >= initial);
        startApp();
        assertNull(ShadowDialog.getLatestDialog());

        // Eight days since the last prompt is past the weekly limit, so the next start asks again.
        App.Prefs.General.setLastReviewDialogPromptTime(System.currentTimeMillis() - 8 * DAY);
        startApp();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining the review brings up a second dialog; its positive button starts an email to
        // the support address.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals(App.getSupportEmail(), intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /**
     * Only the callback the spinner fires on its own before the user's first choice is dropped.
     */
    @Test
    public void settingSpinnerDropsOnlyItsOwnFirstCallback() {
        startApp();
        List<Long> picked = new ArrayList<>();

        SettingSpinner stored = spinner(picked, 2);
        idle();
        assertEquals(Collections.emptyList(), picked);
        // The stored option's own layout callback was dropped above, so the user's first choice is
        // the first thing recorded.
        select(stored, 0);
        assertEquals(Arrays.asList(0L), picked);

        picked.clear();
        SettingSpinner early = spinner(picked, 1);
        // The choice is made before any layout, so its callback is the user's and is recorded
        // along with the next one.
        select(early, 2);
        select(early, 1);
        assertEquals(Arrays.asList(2L, 1L), picked);
    }

    @Test
    public void settingSpinnerTakesAnOptionAfterItsList() {
        startApp();
        SettingSpinner spinner = spinner(new ArrayList<>(), 0);
        spinner.addOption(new BaseOption(3, "D"));
        // addOption appends after the three options given to setOptions.
        assertEquals(4, spinner.getCount());
    }

    private void relaunch() {
        // Preferences are saved before onCreate reads them, as a new process would read them from
        // storage.
        App.Prefs.save();
        ((App) RuntimeEnvironment.getApplication()).onCreate();
    }

    /**
     * A SettingSpinner wraps an inner Spinner; the idle lets the layout deliver the selection.
     */
    private void choose(int id, int position) {
        ((Spinner) view(id).findViewById(R.id.spinnerSettingValue)).setSelection(position);
        idle();
    }

    private static void select(SettingSpinner spinner, int position) {
        ((Spinner) spinner.findViewById(R.id.spinnerSettingValue)).setSelection(position);
        idle();
    }

    /**
     * Builds a labelled SettingSpinner with options 0 to 2 and selects id before attaching the
     * listener. The listener records the option ID reported on each callback. Adding the spinner
     * to the content view gets it laid out, which is when the selection callback fires.
     */
    private SettingSpinner spinner(List<Long> picked, long id) {
        SettingSpinner spinner = new SettingSpinner(activity, Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "Test").build());
        spinner.setOptions(Arrays.asList(new BaseOption(0, "A"), new BaseOption(1, "B"), new BaseOption(2, "C")));
        spinner.setOptionByID(id);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long rowID) {
                picked.add(spinner.getSelectedLong());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(spinner);
        return spinner;
    }
}
