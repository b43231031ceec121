/*
 * Audio settings screen: each spinner and check box is filled from App.Prefs.Audio and, whenever
 * the user changes it, writes back through its setter followed by App.Prefs.save. A private device
 * speech engine is created only to list its voices; it rebuilds the voice list when it reports
 * initialization and is shut down with the view. The sample button speaks through BaseFragment's
 * shared engine, so it uses the voice, speed and pitch that were just saved.
 */
package com.zaldanix.clchat.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zaldanix.clchat.App;
import com.zaldanix.clchat.R;
import com.zaldanix.clchat.controls.SettingCheckBox;
import com.zaldanix.clchat.controls.SettingSpinner;
import com.zaldanix.clchat.databinding.FragmentAudioSettingsBinding;
import com.zaldanix.clchat.helpers.BaseOption;
import com.zaldanix.clchat.helpers.TTSHelper;
import com.zaldanix.clchat.helpers.TTSHelperAndroid;
import com.zaldanix.clchat.helpers.TTSHelperChatGPT;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * The audio settings, saved as soon as they change. The voice list holds the device engine's
 * voices, once it is ready, and the ChatGPT voices.
 */
public class AudioSettingsFragment extends BaseFragment {
    /**
     * The same percent steps serve speed and pitch; BaseFragment.startSpeaking passes the saved
     * value to the engine as an int, so 125 reaches it as 125.
     */
    private static final long[] PERCENTS = {50, 75, 100, 125, 150, 200};
    /**
     * 0 is shown as never; BaseFragment schedules the microphone timeout only for values above 0.
     */
    private static final long[] AUTO_DISABLE_SECONDS = {0, 10, 30, 60, 120, 300};

    private FragmentAudioSettingsBinding binding;
    private TTSHelperAndroid AndroidTTS;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentAudioSettingsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The application context keeps this engine from holding on to the fragment's activity.
        AndroidTTS = new TTSHelperAndroid(requireContext().getApplicationContext());
        AndroidTTS.setListener(new TTSHelper.OnSpeakingListener() {
            @Override
            public void onSpeechEnd() {
            }

            @Override
            public void onSpeechStart() {
            }

            @Override
            public void onSegmentError() {
            }

            @Override
            public void onInitialized() {
                loadVoices();
            }
        });
        // This first call may run before the engine is ready, so the list can lack the device
        // voices until onInitialized calls loadVoices again.
        loadVoices();
        binding.spinnerVoices.setOnItemSelectedListener(onSelected(() -> {
            // The selected option's tag is the voice name; it is stored as the voice, and
            // BaseFragment.startSpeaking uses it to pick the engine.
            App.Prefs.Audio.setVoice((String) binding.spinnerVoices.getSelectedTag());
            App.Prefs.save();
        }));

        List<BaseOption> percents = new ArrayList<>();
        for (long lPercent : PERCENTS)
            percents.add(new BaseOption(lPercent, lPercent + "%"));
        setSpinner(binding.spinnerVoicesSpeed, percents, App.Prefs.Audio.getVoiceSpeed(), App.Prefs.Audio::setVoiceSpeed);
        setSpinner(binding.spinnerVoicePitch, percents, App.Prefs.Audio.getVoicePitch(), App.Prefs.Audio::setVoicePitch);

        List<BaseOption> seconds = new ArrayList<>();
        for (long lSeconds : AUTO_DISABLE_SECONDS)
            seconds.add(new BaseOption(lSeconds, lSeconds == 0 ? getString(R.string.never) : getString(R.string.seconds, lSeconds)));
        setSpinner(binding.spinnerAutoDisableMic, seconds, App.Prefs.Audio.getAutoDisableMicrophoneSeconds(), App.Prefs.Audio::setAutoDisableMicrophoneSeconds);

        setCheckBox(binding.checkListenOnLaunch, App.Prefs.Audio.isListenOnLaunch(), App.Prefs.Audio::setListenOnLaunch);
        setCheckBox(binding.checkListenWhileSpeaking, App.Prefs.Audio.isListenWhileSpeaking(), App.Prefs.Audio::setListenWhileSpeaking);
        setCheckBox(binding.checkSaveVolume, App.Prefs.Audio.isSaveVolume(), App.Prefs.Audio::setSaveVolume);

        binding.buttonPlaySample.setOnClickListener(v -> startSpeaking(getString(R.string.sample_text)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AndroidTTS.shutdown();
        binding = null;
    }

    /**
     * Option IDs start at 1, so the default voice (ID 1) is matched like any other.
     */
    private void loadVoices() {
        List<String> names = new ArrayList<>();
        for (TTSHelper.TTSVoice voice : AndroidTTS.getVoices())
            names.add(voice.Name);
        names.addAll(TTSHelperChatGPT.VOICES);

        List<BaseOption> options = new ArrayList<>();
        options.add(new BaseOption(1, getString(R.string.default_voice)));
        long lSelected = 1;
        // Each name gets ID size + 1 before it is added, so right after the add options.size()
        // equals its ID: the first name gets 2, the second 3. When the stored voice matches no
        // name, lSelected stays 1 and the default shows; when two names match, the later one wins.
        for (String name : names) {
            options.add(new BaseOption(options.size() + 1, name, name));
            if (Objects.equals(name, App.Prefs.Audio.getVoice()))
                lSelected = options.size();
        }
        binding.spinnerVoices.setOptions(options);
        binding.spinnerVoices.setOptionByID(lSelected);
    }

    private void setSpinner(SettingSpinner spinner, List<BaseOption> options, long lValue, Consumer<Long> save) {
        spinner.setOptions(options);
        // The stored value is selected by option ID, which for these lists is the value itself,
        // e.g. 75 for 75%.
        spinner.setOptionByID(lValue);
        spinner.setOnItemSelectedListener(onSelected(() -> {
            save.accept(spinner.getSelectedLong());
            App.Prefs.save();
        }));
    }

    private void setCheckBox(SettingCheckBox checkBox, boolean bValue, Consumer<Boolean> save) {
        checkBox.setChecked(bValue);
        checkBox.setOnCheckedChangeListener((button, bChecked) -> {
            save.accept(bChecked);
            App.Prefs.save();
        });
    }
}
