/*
 * Shared base for the app's fragments. Each screen becomes ActiveFragment on resume, and the
 * static speech recognizer and speech engine send their events through static listeners to
 * whichever fragment is active; subclasses react by overriding the protected hooks. Listening runs
 * under an auto-disable timer on the main looper that each start of speech restarts, and speaking
 * pauses the recognizer when needed until the Idle state resumes it. Pref changes, menu items and
 * bottom bar updates reach a fragment only while it has its view or is resumed.
 */
package com.zaldanix.clchat.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.snackbar.Snackbar;
import com.zaldanix.clchat.App;
import com.zaldanix.clchat.MainActivity;
import com.zaldanix.clchat.R;
import com.zaldanix.clchat.helpers.Log;
import com.zaldanix.clchat.helpers.SpeechRecognition;
import com.zaldanix.clchat.helpers.TTSHelper;
import com.zaldanix.clchat.helpers.TTSHelperAndroid;
import com.zaldanix.clchat.helpers.TTSHelperChatGPT;
import com.zaldanix.clchat.prefs.GeneralPrefs;
import com.zaldanix.clchat.prefs.Prefs;

/**
 * Base of the app's screens: menu, messages, progress, navigation, pref changes, and the voice.
 * The speech recognizer and the text to speech engine are shared by all screens, and their
 * events go to the screen that is resumed.
 */
public abstract class BaseFragment extends Fragment {
    private static final String TAG = "BaseFragment";

    public enum SpeakingState {Idle, Preparing, Playing}

    /**
     * Per-fragment main-thread handler for posting work back from other threads; Main below is the
     * static one used by the shared voice code.
     */
    protected final Handler m_handler = new Handler(Looper.getMainLooper());
    /**
     * Menu resource a subclass sets; 0 means the fragment adds no menu items.
     */
    protected int MenuID = 0;
    /**
     * True while the fragment has its view, so posted work can tell whether it may touch views.
     */
    protected boolean IsAttached = false;

    /**
     * Speech results handed on before this index (SpeechRecognition.getSentIndex) are dropped.
     */
    protected int NextSentIndex = 0;
    /**
     * Sent index of the result being delivered, set by SpeechListener.onResults just before
     * onSpeechResults runs.
     */
    private int LastResultIndex = 0;
    /**
     * Credits of the last spoken reply; below 0 until voice is used.
     */
    protected double LastCreditsUsedVoice = -1.0;
    protected String LastTTSText = null;
    public static boolean AutoSpeakResponsesIfMicrophoneActive = true;

    private static SpeechRecognition Speech = null;
    private static TTSHelper TTS = null;
    private static BaseFragment ActiveFragment = null;
    private static final Handler Main = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main looper when the timeout passes. Stopping through the active fragment also
     * clears the timer and refreshes the bottom bar; with no fragment resumed, the recognizer is
     * stopped directly.
     */
    private static final Runnable AutoDisableRunnable = () -> {
        if (ActiveFragment != null)
            ActiveFragment.stopListening();
        else if (Speech != null)
            Speech.stop();
    };
    /**
     * Prefs may change on any thread; the change reaches onPrefChanged on the main thread.
     */
    private final Prefs.OnPrefChangedListener PrefListener = key -> m_handler.post(() -> {
        // The check is needed because the posted work may run after onDestroyView.
        if (IsAttached)
            onPrefChanged(key);
    });

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IsAttached = true;

        // The provider is tied to the view's lifecycle and to RESUMED, so the menu items show only
        // while this fragment is resumed and go away with its view.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                if (MenuID != 0)
                    menuInflater.inflate(MenuID, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return onMenuItem(menuItem.getItemId());
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    @Override
    public void onDestroyView() {
        IsAttached = false;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the resumed fragment receives speech, speaking and pref events, and prefs changed
        // while it is paused are not delivered, so a subclass that shows a pref reads it again in
        // onResume.
        ActiveFragment = this;
        Prefs.addListener(PrefListener);
        updateBottomBar();
    }

    @Override
    public void onPause() {
        super.onPause();
        Prefs.removeListener(PrefListener);
        // ActiveFragment is cleared only if no other fragment has taken over, so a screen that
        // resumed before this one paused keeps the events.
        if (ActiveFragment == this)
            ActiveFragment = null;
    }

    /**
     * A spinner listener that runs the action on each selection.
     */
    protected static AdapterView.OnItemSelectedListener onSelected(Runnable action) {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                action.run();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
    }

    protected boolean onMenuItem(int id) {
        return false;
    }

    protected void onPrefChanged(String key) {
    }

    protected void showMessage(String sMessage) {
        showMessage(sMessage, Snackbar.LENGTH_LONG);
    }

    protected void showMessage(String sMessage, int nDuration) {
        View view = getView();
        if (view != null && sMessage != null)
            Snackbar.make(view, sMessage, nDuration).show();
    }

    protected void showProgress() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null)
            activity.showProgress(true);
    }

    protected void hideProgress() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null)
            activity.showProgress(false);
    }

    protected void navigate(int id) {
        navigate(id, null);
    }

    /**
     * The chat screen is the root: going to it takes the screens above it off the back stack.
     */
    protected void navigate(int id, Bundle args) {
        // inclusive is true only when the target is TopicFragment: going there also pops the old
        // TopicFragment so the new one takes its place, while any other target pops the screens
        // above TopicFragment and lands on top of it.
        NavOptions options = new NavOptions.Builder().setPopUpTo(R.id.TopicFragment, id == R.id.TopicFragment).build();
        NavHostFragment.findNavController(this).navigate(id, args, options);
    }

    protected boolean isUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public boolean isListening() {
        return Speech != null && Speech.isListening();
    }

    /**
     * Listens until stopListening, or until the auto-disable time passes without speech. Asks for
     * the microphone permission first when it is missing.
     */
    public void startListening() {
        // Without the permission this only asks for it; onRequestPermissionsResult calls
        // startListening again once it is granted.
        if (requireContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, 1);
            return;
        }

        // Created once with the application context and shared by every screen until releaseVoice.
        if (Speech == null)
            Speech = new SpeechRecognition(requireContext().getApplicationContext(), SpeechListener);
        Speech.start();
        // Taken after start, so onSpeechResults drops any result whose sent index is below the one
        // current at this point.
        NextSentIndex = SpeechRecognition.getSentIndex();
        restartAutoDisable();
        updateBottomBar();
    }

    public void stopListening() {
        Main.removeCallbacks(AutoDisableRunnable);
        if (Speech != null)
            Speech.stop();
        updateBottomBar();
    }

    private static void restartAutoDisable() {
        Main.removeCallbacks(AutoDisableRunnable);
        // The seconds come from the audio settings: 30 posts the stop for 30000 ms later, and 0
        // posts nothing, so after the removal above listening stays on with no timeout.
        long lSeconds = App.Prefs.Audio.getAutoDisableMicrophoneSeconds();
        if (lSeconds > 0)
            Main.postDelayed(AutoDisableRunnable, lSeconds * 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, and requestCode is not; a grant starts listening and a
        // denial does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            startListening();
    }

    protected void onBeginningOfSpeech() {
        // Each start of speech pushes the timeout back, so it counts from the last time the user
        // began speaking.
        restartAutoDisable();
    }

    /**
     * Returns true when the text was handled here.
     */
    protected boolean onPartialSpeechResults(String sText) {
        return false;
    }

    /**
     * Returns true when the result was handled here: a result handed on before NextSentIndex is
     * dropped.
     */
    protected boolean onSpeechResults(String sText) {
        // A subclass can call this first and stop when it returns true: with NextSentIndex 5, a
        // result of index 4 gives true and is dropped, while one of index 5 gives false.
        return LastResultIndex < NextSentIndex;
    }

    protected void onSpeechRecognitionError(int nErrorCode, String sError) {
        Log.d(TAG, "onSpeechRecognitionError(" + nErrorCode + ", " + sError + ")");
    }

    protected void onSpeechProcessing(SpeechRecognition.ProcessingState state) {
    }

    protected void onAmplitudeStatus(int nAmplitude, int nAverageLast20, int nTargetAmplitude, int nLastSpoken) {
    }

    protected void stopMicrophoneCalibration() {
        Log.d(TAG, "stopMicrophoneCalibration()");
    }

    /**
     * Static, so one recognizer serves all screens; each event goes only to ActiveFragment and is
     * dropped when no fragment is resumed.
     */
    private static final SpeechRecognition.OnSpeechListener SpeechListener = new SpeechRecognition.OnSpeechListener() {
        @Override
        public void onBeginningOfSpeech() {
            if (ActiveFragment != null)
                ActiveFragment.onBeginningOfSpeech();
        }

        @Override
        public void onPartialResults(String sText) {
            if (ActiveFragment != null)
                ActiveFragment.onPartialSpeechResults(sText);
        }

        @Override
        public void onResults(String sText, int nSentIndex) {
            if (ActiveFragment != null) {
                // Set before the hook so onSpeechResults compares this result's index.
                ActiveFragment.LastResultIndex = nSentIndex;
                ActiveFragment.onSpeechResults(sText);
            }
        }

        @Override
        public void onError(int nErrorCode, String sError) {
            if (ActiveFragment != null) {
                ActiveFragment.onSpeechRecognitionError(nErrorCode, sError);
                // When the error left the recognizer stopped, stopListening also clears the
                // timeout and refreshes the bottom bar.
                if (!Speech.isListening())
                    ActiveFragment.stopListening();
            }
        }

        @Override
        public void onProcessing(SpeechRecognition.ProcessingState state) {
            if (ActiveFragment != null)
                ActiveFragment.onSpeechProcessing(state);
        }

        @Override
        public void onAmplitudeStatus(int nAmplitude, int nAverageLast20, int nTargetAmplitude, int nLastSpoken) {
            if (ActiveFragment != null)
                ActiveFragment.onAmplitudeStatus(nAmplitude, nAverageLast20, nTargetAmplitude, nLastSpoken);
        }

        @Override
        public void onCalibrated() {
            if (ActiveFragment != null)
                ActiveFragment.stopMicrophoneCalibration();
        }
    };

    public boolean isSpeaking() {
        return TTS != null && TTS.isSpeaking();
    }

    /**
     * Speaks with the voice, speed and pitch of the audio settings; the voice decides the engine.
     * Unless listening while speaking is on, the microphone pauses until the speech ends.
     */
    public void startSpeaking(String sText) {
        // Null or empty text speaks nothing and leaves the state unchanged.
        if (sText == null || sText.length() == 0)
            return;

        String sVoice = App.Prefs.Audio.getVoice();
        TTSHelper.TTSType type = TTSHelper.getTTSTypeForVoice(sVoice);
        // The engine is replaced only when the saved voice needs a different engine type;
        // otherwise it is kept and its settings are applied again below.
        if (TTS == null || TTS.getTTSType() != type) {
            releaseTTS();
            TTS = TTSHelper.create(requireContext().getApplicationContext(), type);
            TTS.setListener(SpeakingListener);
        }
        // Voice, speed and pitch are set on every call, so changes on the audio screen apply to
        // the next speech.
        TTS.setVoice(sVoice);
        TTS.setVoiceSpeed((int) App.Prefs.Audio.getVoiceSpeed());
        TTS.setVoicePitch((int) App.Prefs.Audio.getVoicePitch());

        LastTTSText = sText;
        // onSpeakingStateChanged resumes the paused recognizer when the state returns to Idle.
        if (isListening() && !App.Prefs.Audio.isListenWhileSpeaking())
            Speech.pause();
        // Preparing is reported before speak so the bottom bar changes while the engine works;
        // Playing arrives later through SpeakingListener.
        onSpeakingState(SpeakingState.Preparing);
        TTS.speak(sText);
    }

    public void stopSpeaking() {
        if (TTS != null)
            TTS.stop();
    }

    protected void onSpeakingState(SpeakingState state) {
        updateBottomBar();
    }

    private static void onSpeakingStateChanged(SpeakingState state) {
        // Resuming also restarts the timeout, so the microphone gets the full auto-disable time
        // again after the speech.
        if (state == SpeakingState.Idle && Speech != null && Speech.isListening()) {
            Speech.resume();
            restartAutoDisable();
        }

        BaseFragment fragment = ActiveFragment;
        if (fragment != null) {
            // Credits are read only for the ChatGPT engine and only on Playing.
            if (state == SpeakingState.Playing && TTS instanceof TTSHelperChatGPT) {
                fragment.LastCreditsUsedVoice = ((TTSHelperChatGPT) TTS).getLastCreditsUsed();
                // The balance changed before this, so the credits line is drawn again for the voice part.
                fragment.onPrefChanged(GeneralPrefs.PrefNames.Credits);
            }
            fragment.onSpeakingState(state);
        }
    }

    /**
     * The engines may call from any thread; the state is handed on on the main thread.
     */
    private static final TTSHelper.OnSpeakingListener SpeakingListener = new TTSHelper.OnSpeakingListener() {
        @Override
        public void onSpeechEnd() {
            Main.post(() -> onSpeakingStateChanged(SpeakingState.Idle));
        }

        @Override
        public void onSpeechStart() {
            Main.post(() -> onSpeakingStateChanged(SpeakingState.Playing));
        }

        @Override
        public void onSegmentError() {
            // A failed segment is treated like the end of speech, so a paused recognizer is
            // resumed.
            Main.post(() -> onSpeakingStateChanged(SpeakingState.Idle));
        }

        @Override
        public void onInitialized() {
        }
    };

    /**
     * Ends the shared recognizer and speech engine when the app's activity ends.
     */
    public static void releaseVoice() {
        Main.removeCallbacks(AutoDisableRunnable);
        if (Speech != null)
            Speech.stop();
        releaseTTS();
        // Nulling both makes the next startListening or startSpeaking create new ones.
        Speech = null;
        TTS = null;
    }

    /**
     * Only the device engine is shut down; the caller replaces or clears TTS afterwards.
     */
    private static void releaseTTS() {
        if (TTS != null)
            TTS.stop();
        if (TTS instanceof TTSHelperAndroid)
            ((TTSHelperAndroid) TTS).shutdown();
    }

    private void updateBottomBar() {
        // getActivity is null once the fragment is detached, and then nothing is updated; the host
        // activity must be a MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null)
            activity.updateBottomBar();
    }
}
