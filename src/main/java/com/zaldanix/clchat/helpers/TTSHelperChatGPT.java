/*
 * Speaks text by fetching WAV audio from the OpenAI speech endpoint on a background thread,
 * caching it in the tts cache folder and playing it on the main thread with a MediaPlayer. speak
 * first calls stop and captures the Request counter, and plays only when no later speak or stop
 * has changed it. fetch runs only with credits above 0; after a successful download it records
 * latency, charges the text's length through DailyTokens and lowers the stored credits. Playback
 * reports start, end and errors through SpeakingListener.
 */
package com.zaldanix.clchat.helpers;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.zaldanix.clchat.App;
import com.zaldanix.clchat.chatgpt.ChatGPT;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Speaks with OpenAI's speech endpoint. The audio of each text, voice and speed is kept in the
 * cache folder, so speaking it again neither fetches nor charges it again. A fetched text is
 * charged by its characters through DailyTokens.updateDailySpeech.
 */
public class TTSHelperChatGPT extends TTSHelper {
    private static final String TAG = "TTSHelperChatGPT";

    /**
     * speak sends Voice only when it names one of these, and otherwise the first entry.
     */
    public static final List<String> VOICES = Arrays.asList("alloy", "echo", "fable", "onyx", "nova", "shimmer");

    private final Handler Main = new Handler(Looper.getMainLooper());
    private MediaPlayer Player = null;
    private double LastCreditsUsed = 0;
    /**
     * Counts speak and stop calls, so audio that arrives after a newer call is not played.
     */
    private int Request = 0;

    public TTSHelperChatGPT(Context context) {
        super(context, TTSType.ChatGPT);
        // No engine starts up here, so speaking is ready at once.
        IsInitialized = true;
    }

    private static File getCacheFolder(Context context) {
        return new File(context.getCacheDir(), "tts");
    }

    public static void clearCache(Context context) {
        // listFiles gives null when the folder does not exist yet, which leaves nothing to delete.
        File[] files = getCacheFolder(context).listFiles();
        if (files != null) {
            for (File file : files)
                file.delete();
        }
    }

    @Override
    public List<TTSVoice> getVoices() {
        List<TTSVoice> result = new ArrayList<>();
        for (String voice : VOICES)
            result.add(new TTSVoice(voice, voice));
        return result;
    }

    /**
     * Credits charged for the last text spoken; 0 when its audio came from the cache.
     */
    public double getLastCreditsUsed() {
        return LastCreditsUsed;
    }

    @Override
    public void speak(final String text) {
        // Bumps Request and ends any current playback before the new text starts.
        stop();
        final int nRequest = Request;
        final String voice = VOICES.contains(Voice) ? Voice : VOICES.get(0);
        new Thread(() -> {
            // The file name is the hex hash of voice, speed and text joined by bars, so voice nova
            // at speed 100 with text Hi hashes nova|100|Hi; a change to any part fetches fresh
            // audio.
            File file = new File(getCacheFolder(getContext()), Integer.toHexString((voice + "|" + VoiceSpeed + "|" + text).hashCode()) + ".wav");
            // Reset before the cache check, so audio already on disk reports 0 credits.
            LastCreditsUsed = 0;
            if (!file.exists() && !fetch(text, voice, file)) {
                if (SpeakingListener != null)
                    SpeakingListener.onSegmentError();
                return;
            }
            // Playback moves to the main thread, and the counter check there skips audio whose
            // request was overtaken.
            Main.post(() -> {
                if (nRequest == Request)
                    play(file);
            });
        }).start();
    }

    /**
     * Audio not in the cache is fetched only while there are credits left to pay for it.
     */
    private boolean fetch(String text, String voice, File file) {
        if (App.Prefs.General.getCredits() <= 0)
            return false;
        try {
            HashMap<String, String> header = new HashMap<>();
            header.put("Content-Type", "application/json");
            header.put("Authorization", "Bearer " + ChatGPT.getAPIKey());
            JSONObject request = new JSONObject();
            request.put("model", "tts-1");
            request.put("input", text);
            request.put("voice", voice);
            // Percent to rate: a VoiceSpeed of 125 asks for 1.25.
            request.put("speed", VoiceSpeed / 100.0);
            request.put("response_format", "wav");

            long lStart = System.currentTimeMillis();
            Inet.InetParams params = new Inet.InetParams(ChatGPT.getServerURL() + "/v1/audio/speech", request.toString(), header);
            if (!Inet.getInetData(params)) {
                Log.d(TAG, "fetch() failed: " + params.getResponseErrorString());
                return false;
            }
            // Latency is recorded only for a successful request.
            ChatGPT.addTextToSpeechLatency(System.currentTimeMillis() - lStart);

            // Creates the tts folder on first use.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(params.Result);
            }

            // Charges by character count; the returned credits are subtracted from the stored
            // balance and saved.
            LastCreditsUsed = App.DB.DailyTokens.updateDailySpeech(0, text.length());
            App.Prefs.General.setCredits(App.Prefs.General.getCredits() - LastCreditsUsed);
            App.Prefs.save();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "fetch()", e);
        }
        return false;
    }

    private void play(File file) {
        try {
            Player = new MediaPlayer();
            Player.setDataSource(file.getAbsolutePath());
            Player.setOnPreparedListener(player -> {
                player.start();
                m_bIsSpeaking = true;
                if (SpeakingListener != null)
                    SpeakingListener.onSpeechStart();
            });
            // Completion runs stop, which releases the player and reports the end.
            Player.setOnCompletionListener(player -> stop());
            Player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "play()", e);
            if (SpeakingListener != null)
                SpeakingListener.onSegmentError();
        }
    }

    @Override
    public void stop() {
        Request++;
        if (Player != null) {
            Player.release();
            Player = null;
        }
        if (m_bIsSpeaking) {
            m_bIsSpeaking = false;
            if (SpeakingListener != null)
                SpeakingListener.onSpeechEnd();
        }
    }
}
