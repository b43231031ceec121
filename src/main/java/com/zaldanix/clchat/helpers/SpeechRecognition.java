/*
 * Runs a continuous listening loop over one SpeechRecognizer and reports to an OnSpeechListener.
 * start sets the listening flag and calls listen; each onResults or retryable onError calls
 * listenAgain, which starts the next round only while listening and not paused. stop destroys the
 * recognizer and clears the flag, and pause cancels the current round until resume. Meanwhile
 * onRmsChanged turns each sound level into an amplitude, keeps the latest 20 in a ring buffer, and
 * reports their average, a target derived from it and the average taken when speech last began.
 */
package com.zaldanix.clchat.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/**
 * Listens through android.speech.SpeechRecognizer until stopped: after each result or error it
 * listens again. The first 20 sound levels calibrate the background level, and the level that
 * counts as speech lies above it.
 */
public class SpeechRecognition implements RecognitionListener {
    private static final String TAG = "SpeechRecognition";

    public enum ProcessingState {Listening, ProcessingPartial, ProcessingFull}

    public interface OnSpeechListener {
        void onBeginningOfSpeech();
        void onPartialResults(String sText);
        void onResults(String sText, int nSentIndex);
        void onError(int nErrorCode, String sError);
        void onProcessing(ProcessingState state);
        void onAmplitudeStatus(int nAmplitude, int nAverageLast20, int nTargetAmplitude, int nLastSpoken);
        void onCalibrated();
    }

    private static final int CALIBRATION_COUNT = 20;

    /**
     * Counts the results handed on since the app started.
     */
    private static int SentIndex = 0;

    private final Context m_cContext;
    private final OnSpeechListener Listener;
    private SpeechRecognizer Recognizer = null;
    private boolean IsListening = false;
    private boolean IsPaused = false;

    /**
     * Ring buffer of the latest amplitudes, indexed by AmplitudeCount modulo 20.
     */
    private final int[] Amplitudes = new int[CALIBRATION_COUNT];
    /**
     * Counts every level since start without a cap at 20; it wraps the buffer and gates
     * onCalibrated.
     */
    private int AmplitudeCount = 0;
    private int LastSpokenAmplitude = 0;

    public SpeechRecognition(Context context, OnSpeechListener listener) {
        m_cContext = context;
        Listener = listener;
    }

    public static int getSentIndex() {
        return SentIndex;
    }

    public boolean isListening() {
        return IsListening;
    }

    public void start() {
        IsListening = true;
        IsPaused = false;
        // Resetting the count restarts calibration, so onCalibrated fires again after 20 more
        // levels.
        AmplitudeCount = 0;
        listen();
    }

    public void stop() {
        IsListening = false;
        if (Recognizer != null) {
            // cancel ends the current round before destroy; listen builds a new recognizer on the
            // next start.
            Recognizer.cancel();
            Recognizer.destroy();
            Recognizer = null;
        }
    }

    /**
     * Stops hearing while the app speaks, without ending listening.
     */
    public void pause() {
        IsPaused = true;
        if (Recognizer != null)
            Recognizer.cancel();
    }

    public void resume() {
        // Does nothing after stop, so resume cannot restart listening that was ended.
        if (IsPaused && IsListening) {
            IsPaused = false;
            listen();
        }
    }

    private void listen() {
        // The recognizer is kept across rounds and through pause, and is only built again after
        // stop.
        if (Recognizer == null) {
            Recognizer = SpeechRecognizer.createSpeechRecognizer(m_cContext);
            Recognizer.setRecognitionListener(this);
        }

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Partial results are asked for so onPartialResults can pass on text while the user
        // speaks.
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        Recognizer.startListening(intent);
        Listener.onProcessing(ProcessingState.Listening);
    }

    private void listenAgain() {
        if (IsListening && !IsPaused)
            listen();
    }

    private static String getText(Bundle results) {
        ArrayList<String> texts = results != null ? results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION) : null;
        return texts != null && texts.size() > 0 ? texts.get(0) : null;
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
        // The background average when speech starts, reported afterwards as nLastSpoken.
        LastSpokenAmplitude = getAverage();
        Listener.onBeginningOfSpeech();
    }

    /**
     * The level in dB, about -2 to 10, becomes an amplitude of 0 to 1200.
     */
    @Override
    public void onRmsChanged(float rmsdB) {
        // Shifted and scaled: -2 dB gives 0, 3.5 dB gives 550, and anything below -2 dB is clamped
        // to 0.
        int nAmplitude = Math.max(0, (int) ((rmsdB + 2) * 100));
        Amplitudes[AmplitudeCount % CALIBRATION_COUNT] = nAmplitude;
        AmplitudeCount++;
        if (AmplitudeCount == CALIBRATION_COUNT)
            Listener.onCalibrated();

        int nAverage = getAverage();
        // The target is 1.5 times the average plus 100: an average of 200 gives 400.
        Listener.onAmplitudeStatus(nAmplitude, nAverage, nAverage * 3 / 2 + 100, LastSpokenAmplitude);
    }

    private int getAverage() {
        // Before 20 levels only the filled slots count; after that all 20 slots hold the latest
        // levels.
        int nCount = Math.min(AmplitudeCount, CALIBRATION_COUNT);
        int nTotal = 0;
        for (int i = 0; i < nCount; i++)
            nTotal += Amplitudes[i];
        return nCount > 0 ? nTotal / nCount : 0;
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        Listener.onProcessing(ProcessingState.ProcessingFull);
    }

    /**
     * No speech heard, or a busy recognizer, listens again; any other error ends listening, so a
     * lasting fault does not restart the recognizer over and over.
     */
    @Override
    public void onError(int error) {
        Log.d(TAG, "onError(" + error + ")");
        boolean bAgain = error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT || error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY;
        // After stop, IsListening is false, so the listenAgain below does nothing for these
        // errors.
        if (!bAgain)
            stop();
        Listener.onError(error, "Speech recognition error " + error);
        listenAgain();
    }

    @Override
    public void onResults(Bundle results) {
        String sText = getText(results);
        // Empty or missing text is not handed on and takes no index; the first result sent gets
        // index 0.
        if (sText != null && sText.length() > 0)
            Listener.onResults(sText, SentIndex++);
        listenAgain();
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        String sText = getText(partialResults);
        if (sText != null && sText.length() > 0) {
            Listener.onProcessing(ProcessingState.ProcessingPartial);
            Listener.onPartialResults(sText);
        }
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
