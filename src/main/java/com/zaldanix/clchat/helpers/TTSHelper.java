package com.zaldanix.clchat.helpers;

import android.content.Context;

import java.util.List;

public abstract class TTSHelper {
    private static final String TAG = "TTSHelper";

    public enum TTSType {
        Android,
        ChatGPT
    }

    /**
     * Use this to implement a class that tracks the status of the TTS platform.
     */
    public interface OnSpeakingListener
    {
        void onSpeechEnd();
        void onSpeechStart();
        void onSegmentError();
        void onInitialized();
    }

    public static class TTSVoice {
        public TTSVoice(String sName, Object data) {
            Name = sName;
            Data = data;
        }

        public String Name;
        public Object Data;
        public boolean Default = false;
    }

    protected Context   m_cContext        = null;
    protected boolean   m_bIsSpeaking     = false;
    protected boolean   Paused            = false;
    protected boolean   IsInitialized     = false;
    protected String    Voice             = null;
    protected int       VoiceSpeed        = 100;
    protected int       VoicePitch        = 100;
    protected TTSType   TypeOfTTS         = TTSType.Android;
    protected OnSpeakingListener SpeakingListener = null;

    protected Context getContext() {
        return m_cContext;
    }

    /**
     * Returns the subclass matching the type. A TTSType value with no case here yields null, and a
     * null type throws NullPointerException from the switch.
     */
    public static TTSHelper create(Context context, TTSType type) {
        TTSHelper ttsHelper = null;

        switch(type) {
            case Android:
                ttsHelper = new TTSHelperAndroid(context);
                break;
            case ChatGPT:
                ttsHelper = new TTSHelperChatGPT(context);
                break;
        }

        return ttsHelper;
    }

    /**
     * The voice decides the engine: a ChatGPT voice name gives ChatGPT, any other voice (or none)
     * the Android engine.
     */
    public static TTSType getTTSTypeForVoice(String voice) {
        return TTSHelperChatGPT.VOICES.contains(voice) ? TTSType.ChatGPT : TTSType.Android;
    }

    /**
     * Callers that give no type get the Android engine.
     */
    public TTSHelper(Context c) {
        this(c, TTSType.Android);
    }
    public TTSHelper(Context c, TTSType typeTTS) {
        m_cContext = c;
        TypeOfTTS = typeTTS;
    }

    /**
     * This always clears the ChatGPT helper's cache, whichever engine is in use.
     */
    public static void clearCache(Context context) {
        TTSHelperChatGPT.clearCache(context);
    }

    /**
     * Listener called when the speaking starts, stops or if there is an error during speaking.
     * If the TTS is already initialized when this listener is assigned then
     * onInitialized() will be called immediately.
     * @param listener The OnSpeakingListener object to be notified about the state of the TTS.
     */
    public void setListener(OnSpeakingListener listener) {
        SpeakingListener = listener;
        // A null listener only clears the field. A listener set after initialization gets
        // onInitialized() at once, so it never misses the event.
        if(IsInitialized && listener != null) {
            listener.onInitialized();
        }
    }

    public static class TTSStash {

    }

    public void loadStash(TTSStash stash) {

    }

    /**
     * The base class has nothing to stash, so callers must handle null.
     */
    public TTSStash stash() {
        return null;
    }

    public TTSType getTTSType() {
        return TypeOfTTS;
    }

    public boolean isPaused() {
        return this.Paused;
    }

    public abstract List<TTSVoice> getVoices();

    /**
     * Speaks the given text using this platform's TTS functionality.
     * @param text The text to be spoken.
     */
    public abstract void speak(String text);

    /**
     * stop() runs before Paused is set, so stop() still sees Paused as false.
     */
    public void pause() {
        Log.d(TAG, "pause()");
        stop();
        this.Paused = true;
    }

    /**
     * This only clears the flag and does not restart speech.
     */
    public void resume() {
        this.Paused = false;
    }

    /**
     * Stops the speaking.
     */
    public abstract void stop();

    /**
     * Set the voice to use for the TTS.
     * @param voice The voice to use.
     */
    public void setVoice(String voice) {
        Voice = voice;
    }

    /**
     * Set the voice speed.
     * @param speed The voice speed, normal = 100
     */
    public void setVoiceSpeed(int speed) {
        VoiceSpeed = speed;
    }

    /**
     * Set the voice pitch.
     * @param pitch The voice pitch, normal = 100
     */
    public void setVoicePitch(int pitch) {
        VoicePitch = pitch;
    }

    /**
     * Gets if the TTS system is in the process of speaking or not.
     * @return True if currently speaking text, False otherwise.
     */
    public boolean isSpeaking() {
        // The base class never sets m_bIsSpeaking, so the subclass must keep it current.
        return m_bIsSpeaking;
    }
}
