/*
 * Drives the microphone, spoken replies and audio settings through Robolectric's shadows of
 * SpeechRecognizer, TextToSpeech and MediaPlayer, with replies coming from the server started in
 * setUp. BaseFragment keeps voice state in statics, so setUp and tearDown release it to give each
 * test its own recognizer and speech engine. The static helpers fire the events the shadows never
 * fire by themselves: recognition results, start of speech and engine ready. waitForReply and
 * waitForSpeaking poll until the screen reaches the expected state.
 */
package com.zaldanix.clchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaldanix.clchat.controls.SettingSpinner;
import com.zaldanix.clchat.fragments.BaseFragment;
import com.zaldanix.clchat.helpers.TTSHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest extends ChatTestBase {
    @Before
    public void setUp() throws Exception {
        BaseFragment.releaseVoice();
        // The flag is static and outlives each test, so it is set again before every test.
        BaseFragment.AutoSpeakResponsesIfMicrophoneActive = true;
        // Granting the permission lets the microphone start listening without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        startServer(0);
        App.Prefs.General.setCredits(1000);
    }

    @After
    public void tearDown() {
        BaseFragment.releaseVoice();
    }

    /**
     * Wraps one recognized phrase in a results Bundle under RESULTS_RECOGNITION, the form the
     * recognizer callbacks deliver.
     */
    static Bundle said(String text) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(text)));
        return bundle;
    }

    static ShadowSpeechRecognizer recognizer() {
        // The latest recognizer is the one the app created most recently.
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    /**
     * The shadow has no trigger for the start of speech, so the listener is called directly.
     */
    static void speechStarts() {
        // Reaches into the shadow's internal state by method and field name, so it breaks if those
        // names change.
        Object state = ReflectionHelpers.callInstanceMethod(recognizer(), "getState");
        ((RecognitionListener) ReflectionHelpers.getField(state, "recognitionListener")).onBeginningOfSpeech();
        idle();
    }

    /**
     * The shadow never reports the engine ready on its own, as a device does.
     */
    static ShadowTextToSpeech ttsReady() {
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Reports SUCCESS to the app's own init listener; the idle runs whatever the app posts in
        // response.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        return tts;
    }

    void waitForReply(int index) throws InterruptedException {
        // Waits for the reply to be the last bubble: index 2 means three bubbles, the third
        // starting with "Reply".
        waitFor(() -> bubbles().size() == index + 1 && bubbles().get(index).startsWith("Reply"));
    }

    @Test
    public void micButtonListensShowsSpeechAndSendsIt() throws Exception {
        // Debug mode shows the amplitude readout checked below.
        App.Prefs.General.setDebugMode(true);
        startApp();
        View mic = view(R.id.imageViewBottomBarMicrophone);
        mic.performClick();
        idle();
        assertTrue(mic.isActivated());
        assertEquals("Listening...", text(R.id.textListening));

        speechStarts();
        // The start of speech adds a "..." placeholder bubble that partial results then replace.
        assertEquals("...", bubbles().get(0));
        recognizer().triggerOnPartialResults(said("hello"));
        idle();
        assertEquals("hello", bubbles().get(0));
        assertEquals("Processing...", text(R.id.textListening));
        // The RMS callback updates the debug amplitude readout.
        recognizer().triggerOnRmsChanged(4f);
        assertEquals("Cur amp: 600", text(R.id.textDebugCurrentAmplitude));

        recognizer().triggerOnResults(said("hello there"));
        waitForReply(2);
        // The stored user message is the final result, not the partial "hello".
        assertEquals("hello there", App.DB.Conversations.getRecordsAsValues().get(0).getAsString("message"));

        speechStarts();
        // A second start of speech adds a new placeholder after the reply.
        assertEquals("...", bubbles().get(3));
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        idle();
        // NO_MATCH removes the placeholder but leaves the microphone on.
        assertEquals(3, bubbles().size());
        assertTrue(mic.isActivated());

        mic.performClick();
        idle();
        assertFalse(mic.isActivated());
    }

    @Test
    public void repliesAreSpokenWhileListeningAndOnTap() throws Exception {
        // Keeps the recognizer running while a reply is spoken, so the reply can be heard back.
        App.Prefs.Audio.setListenWhileSpeaking(true);
        startApp();
        view(R.id.imageViewBottomBarMicrophone).performClick();
        idle();
        recognizer().triggerOnResults(said("hello"));
        waitForReply(1);
        ShadowTextToSpeech tts = ttsReady();
        assertEquals(bubbles().get(1), tts.getLastSpokenText());

        // The app's own reply, heard back in upper case, is not sent, so the count stays at 2.
        recognizer().triggerOnResults(said(bubbles().get(1).toUpperCase()));
        idle();
        assertEquals(2, bubbles().size());

        View speak = view(R.id.imageViewBottomBarSpeaking);
        assertTrue(speak.isActivated());
        // Tapping the speaking button turns off automatic speaking.
        speak.performClick();
        assertFalse(speak.isActivated());
        tts.clearLastSpokenText();
        recognizer().triggerOnResults(said("again"));
        waitForReply(3);
        idle();
        // With automatic speaking off, the new reply is not spoken.
        assertNull(tts.getLastSpokenText());

        // Tapping a reply bubble speaks it on demand.
        messages().getChildAt(3).performClick();
        idle();
        assertEquals(bubbles().get(3), tts.getLastSpokenText());
    }

    @Test
    public void chatGPTVoiceFetchesCachesAndChargesSpeech() throws Exception {
        // Every media source gets a 3000 ms duration and a 200 ms preparation delay on the shadow
        // clock.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 200));
        // "nova" selects the ChatGPT engine, so the audio comes from the server.
        App.Prefs.Audio.setVoice("nova");
        startApp();
        send("hi");
        waitForReply(1);
        String reply = bubbles().get(1);
        double credits = App.Prefs.General.getCredits();

        messages().getChildAt(1).performClick();
        idle();
        assertEquals("Preparing speech...", text(R.id.textListening));
        waitForSpeaking();
        // Speaking the reply costs half a credit per character.
        assertEquals(credits - reply.length() / 2.0, App.Prefs.General.getCredits(), 0.001);
        assertEquals(reply.length(), (long) App.DB.DailyTokens.getRecordsAsValues().get(0).getAsLong("textToSpeechCharacters"));
        assertEquals("Credits used: " + (int) (1.5 + reply.length() / 2.0) + " / Balance: " + (long) App.Prefs.General.getCredits(), text(R.id.textViewCredits));

        // Tapping while speaking stops playback and goes back to listening.
        messages().getChildAt(1).performClick();
        idle();
        assertEquals("Listening...", text(R.id.textListening));

        int requests = server.getRequestCount();
        messages().getChildAt(1).performClick();
        waitForSpeaking();
        // The third tap is served from the cache and makes no request to the server.
        assertEquals(requests, server.getRequestCount());

        File cache = new File(activity.getCacheDir(), "tts");
        // The one fetched reply leaves a single cached file, which clearCache removes.
        assertEquals(1, cache.list().length);
        TTSHelper.clearCache(activity);
        assertEquals(0, cache.list().length);
    }

    /** Runs the clock too, for the player's preparation. */
    void waitForSpeaking() throws InterruptedException {
        // Each poll advances the shadow clock by 50 ms, so the 200 ms preparation delay passes
        // after about four polls.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return text(R.id.textListening).equals("Speaking...");
        });
    }

    /**
     * Sets the inner Spinner of a SettingSpinner, then idles so that the selection is delivered.
     */
    void select(int id, int position) {
        ((Spinner) view(id).findViewById(R.id.spinnerSettingValue)).setSelection(position);
        idle();
    }

    @Test
    public void audioSettingsAreKeptAndUsed() throws Exception {
        // Adds a voice to the shadow engine so that the voice list has a device voice to choose.
        ShadowTextToSpeech.addVoice(new Voice("test-voice", Locale.US, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null));
        // Built directly so that the controller can be destroyed later, before the second start.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        activity = first.get();
        idle();
        view(R.id.textAudioSettings).performClick();
        idle();
        // The voice spinner fills in only after the engine reports that it is ready.
        ttsReady();
        assertEquals(8, ((SettingSpinner) view(R.id.spinnerVoices)).getCount());
        select(R.id.spinnerVoices, 1);
        select(R.id.spinnerVoicesSpeed, 4);
        select(R.id.spinnerVoicePitch, 1);
        select(R.id.spinnerAutoDisableMic, 1);
        view(R.id.checkListenOnLaunch).performClick();
        view(R.id.checkSaveVolume).performClick();
        // What is stored are the chosen options' values, not their spinner positions.
        assertEquals("test-voice", App.Prefs.Audio.getVoice());
        assertEquals(150, App.Prefs.Audio.getVoiceSpeed());
        assertEquals(75, App.Prefs.Audio.getVoicePitch());
        assertEquals(10, App.Prefs.Audio.getAutoDisableMicrophoneSeconds());

        view(R.id.buttonPlaySample).performClick();
        ShadowTextToSpeech tts = ttsReady();
        assertEquals("This is how replies will sound.", tts.getLastSpokenText());
        assertEquals("test-voice", tts.getCurrentVoice().getName());

        AudioManager audio = activity.getSystemService(AudioManager.class);
        // Volume 3 is the level when the first activity closes; setting 9 afterwards tests that
        // the next start restores the saved value.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        first.pause().stop().destroy();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);

        startApp();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        View mic = view(R.id.imageViewBottomBarMicrophone);
        // Listen on launch turns the microphone on at start.
        assertTrue(mic.isActivated());
        // Ten seconds on the shadow clock with no speech match the 10 second auto-disable setting,
        // which turns the microphone off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(mic.isActivated());
    }
}
