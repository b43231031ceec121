/*
 * Speaks text through the platform TextToSpeech engine and maps its utterance callbacks onto the
 * shared TTSHelper state: m_bIsSpeaking and the SpeakingListener calls for start, end and error.
 * The engine starts up asynchronously, so a speak before onInit keeps the text in Pending, and
 * onInit speaks it once initialization succeeds. Speed, pitch and voice are applied on every speak
 * call.
 */
package com.zaldanix.clchat.helpers;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import java.util.ArrayList;
import java.util.List;

/**
 * Speaks with the device's android.speech.tts.TextToSpeech engine.
 */
public class TTSHelperAndroid extends TTSHelper implements TextToSpeech.OnInitListener {
    private static final String TAG = "TTSHelperAndroid";

    private final TextToSpeech TTS;
    /**
     * Text asked for before the engine is ready, spoken once it is.
     */
    private String Pending = null;

    public TTSHelperAndroid(Context context) {
        super(context, TTSType.Android);
        TTS = new TextToSpeech(context, this);
        TTS.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                m_bIsSpeaking = true;
                if (SpeakingListener != null)
                    SpeakingListener.onSpeechStart();
            }

            @Override
            public void onDone(String utteranceId) {
                m_bIsSpeaking = false;
                if (SpeakingListener != null)
                    SpeakingListener.onSpeechEnd();
            }

            @Override
            public void onError(String utteranceId) {
                m_bIsSpeaking = false;
                if (SpeakingListener != null)
                    SpeakingListener.onSegmentError();
            }
        });
    }

    @Override
    public void onInit(int status) {
        Log.d(TAG, "onInit(" + status + ")");
        IsInitialized = status == TextToSpeech.SUCCESS;
        if (IsInitialized && SpeakingListener != null)
            SpeakingListener.onInitialized();
        if (IsInitialized && Pending != null)
            speak(Pending);
        // Cleared whatever the status, so a failed start drops the waiting text.
        Pending = null;
    }

    @Override
    public List<TTSVoice> getVoices() {
        List<TTSVoice> result = new ArrayList<>();
        if (TTS.getVoices() != null) {
            for (Voice voice : TTS.getVoices())
                result.add(new TTSVoice(voice.getName(), voice));
        }
        return result;
    }

    @Override
    public void speak(String text) {
        if (!IsInitialized) {
            // Only the latest text waits; a second call before init replaces the first.
            Pending = text;
            return;
        }
        // Stored as percent: a VoiceSpeed of 150 speaks at 1.5 times the normal rate.
        TTS.setSpeechRate(VoiceSpeed / 100f);
        TTS.setPitch(VoicePitch / 100f);
        // Falls back to the engine's default voice when no name matches Voice; with neither, the
        // voice already set stays.
        Voice chosen = TTS.getDefaultVoice();
        for (TTSVoice voice : getVoices()) {
            if (voice.Name.equals(Voice))
                chosen = (Voice) voice.Data;
        }
        if (chosen != null)
            TTS.setVoice(chosen);
        // QUEUE_FLUSH drops anything still playing or queued; the time-based utterance ID lets the
        // progress listener receive callbacks for this text.
        TTS.speak(text, TextToSpeech.QUEUE_FLUSH, null, Long.toString(System.currentTimeMillis()));
    }

    @Override
    public void stop() {
        Pending = null;
        TTS.stop();
        // The progress listener handles only onStart, onDone and onError, so stop reports the end
        // itself when speech was under way.
        if (m_bIsSpeaking) {
            m_bIsSpeaking = false;
            if (SpeakingListener != null)
                SpeakingListener.onSpeechEnd();
        }
    }

    public void shutdown() {
        TTS.shutdown();
    }
}
