/*
 * Typed getters and setters for the audio pref keys, each kept as text in the map shared with the
 * other pref groups. Every getter passes its default down to BasePrefs, which returns it when the
 * key is missing or its text won't parse. Every setter goes through BasePrefs, so a changed value
 * marks the entry for the next save and tells the pref listeners under the key's name.
 */
package com.zaldanix.clchat.prefs;

import java.util.HashMap;

/**
 * The audio settings. Speed and pitch are percents, 100 = normal; a voice of null is the Android
 * engine's default voice.
 */
public class AudioPrefs extends BasePrefs {
    /**
     * Key names used both in the in-memory map and in SharedPreferences; renaming one leaves a
     * value saved under the old name unread.
     */
    public static class PrefNames {
        public static final String Voice = "voice";
        public static final String VoiceSpeed = "voiceSpeed";
        public static final String VoicePitch = "voicePitch";
        public static final String AutoDisableMicrophoneSeconds = "autoDisableMicrophoneSeconds";
        public static final String ListenOnLaunch = "listenOnLaunch";
        public static final String ListenWhileSpeaking = "listenWhileSpeaking";
        public static final String SaveVolume = "saveVolume";
        public static final String Volume = "volume";
    }

    public AudioPrefs(HashMap<String, Prefs.PrefData> prefs) {
        super(prefs);
    }

    public String getVoice()                                { return getPrefStr(PrefNames.Voice, null); }
    public void setVoice(String voice)                      { setPref(PrefNames.Voice, voice); }
    /**
     * Stored as text, so an unparsable value such as "1.5" reads back as 100.
     */
    public long getVoiceSpeed()                             { return getPrefLong(PrefNames.VoiceSpeed, 100); }
    public void setVoiceSpeed(long speed)                   { setPref(PrefNames.VoiceSpeed, speed); }
    public long getVoicePitch()                             { return getPrefLong(PrefNames.VoicePitch, 100); }
    public void setVoicePitch(long pitch)                   { setPref(PrefNames.VoicePitch, pitch); }
    /**
     * 0 means the microphone stays on until it is turned off.
     */
    public long getAutoDisableMicrophoneSeconds()           { return getPrefLong(PrefNames.AutoDisableMicrophoneSeconds, 0); }
    public void setAutoDisableMicrophoneSeconds(long secs)  { setPref(PrefNames.AutoDisableMicrophoneSeconds, secs); }
    public boolean isListenOnLaunch()                       { return getPrefBool(PrefNames.ListenOnLaunch, false); }
    public void setListenOnLaunch(boolean enabled)          { setPref(PrefNames.ListenOnLaunch, enabled); }
    public boolean isListenWhileSpeaking()                  { return getPrefBool(PrefNames.ListenWhileSpeaking, false); }
    public void setListenWhileSpeaking(boolean enabled)     { setPref(PrefNames.ListenWhileSpeaking, enabled); }
    /**
     * With save volume on, the media volume the user left is restored at the next start.
     */
    public boolean isSaveVolume()                           { return getPrefBool(PrefNames.SaveVolume, false); }
    public void setSaveVolume(boolean enabled)              { setPref(PrefNames.SaveVolume, enabled); }
    /**
     * Reads -1 while no volume has been saved, or when the saved text isn't a whole number.
     */
    public long getVolume()                                 { return getPrefLong(PrefNames.Volume, -1); }
    public void setVolume(long volume)                      { setPref(PrefNames.Volume, volume); }
}
