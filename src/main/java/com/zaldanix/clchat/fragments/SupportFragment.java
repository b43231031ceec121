/*
 * Settings and help screen: check boxes for debug mode and logging, a spinner for the AI source,
 * and a spinner choosing between the app's API key and the user's own. Every change is written to
 * App.Prefs and saved at once. Choosing the own key opens a dialog that stores the key, marks it
 * in use and hands it to Gemini through setUseAPIKey; choosing the app key clears that. The
 * remaining rows show the app name and version and open an email app or text dialogs.
 */
package com.zaldanix.clchat.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.zaldanix.clchat.App;
import com.zaldanix.clchat.R;
import com.zaldanix.clchat.chatgpt.Gemini;
import com.zaldanix.clchat.databinding.FragmentSupportBinding;
import com.zaldanix.clchat.helpers.BaseOption;
import com.zaldanix.clchat.helpers.Log;
import com.zaldanix.clchat.helpers.Utility;
import com.zaldanix.clchat.prefs.GeneralPrefs;

import java.util.Arrays;

public class SupportFragment extends BaseFragment {
    private static final String TAG = "SupportFragment";

    private FragmentSupportBinding binding;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentSupportBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each control gets its stored value before its listener is attached, so setting the
        // initial state does not write prefs back.
        binding.checkDebugMode.setChecked(App.Prefs.General.isDebugMode());
        binding.checkDebugMode.setOnCheckedChangeListener((v, checked) -> {
            App.Prefs.General.setDebugMode(checked);
            App.Prefs.save();
        });
        binding.checkLogging.setChecked(App.Prefs.General.getLogging());
        binding.checkLogging.setOnCheckedChangeListener((v, checked) -> {
            App.Prefs.General.setLogging(checked);
            App.Prefs.save();
        });

        // Option IDs are the GeneralPrefs AI source constants, so the selected ID is stored as is.
        binding.spinnerAIType.setOptions(Arrays.asList(new BaseOption(GeneralPrefs.AI_SOURCE_GEMINI, getString(R.string.ai_source_gemini)),
                new BaseOption(GeneralPrefs.AI_SOURCE_CHATGPT_3_5, getString(R.string.ai_source_chatgpt_3_5)),
                new BaseOption(GeneralPrefs.AI_SOURCE_CHATGPT_4, getString(R.string.ai_source_chatgpt_4))));
        binding.spinnerAIType.setOptionByID(App.Prefs.General.getAISource());
        binding.spinnerAIType.setOnItemSelectedListener(onSelected(() -> {
            App.Prefs.General.setAISource(binding.spinnerAIType.getSelectedLong());
            App.Prefs.save();
        }));

        // ID 1 means the user's own key and 0 the app's, matching getUseAPIKey true and false.
        binding.spinnerAPIKey.setOptions(Arrays.asList(new BaseOption(0, getString(R.string.api_key_app)), new BaseOption(1, getString(R.string.api_key_own))));
        binding.spinnerAPIKey.setOptionByID(App.Prefs.General.getUseAPIKey() ? 1 : 0);
        binding.spinnerAPIKey.setOnItemSelectedListener(onSelected(() -> {
            // Choosing option 1 changes no prefs until the dialog's OK stores a non-blank key.
            if (binding.spinnerAPIKey.getSelectedLong() == 1)
                askForAPIKey();
            else
                setUseAPIKey(false);
        }));

        binding.clickAbout.setValue(getString(R.string.app_name) + " " + getVersionName());
        binding.clickEmailSupport.setOnClickListener(v -> emailSupport());
        binding.clickPrivacyPolicy.setOnClickListener(v -> showText(R.string.privacy_policy, R.string.privacy_policy_text));
        binding.clickReleaseNotes.setOnClickListener(v -> showText(R.string.release_notes, R.string.release_notes_text));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * The typed key is used only when it is not blank; the spinner then shows what is in use.
     */
    private void askForAPIKey() {
        EditText edit = new EditText(requireContext());
        edit.setText(App.Prefs.General.getAPIKey());
        // Dismissing for any reason, OK or cancel, resets the spinner to the stored flag, so a
        // cancel while the app key is in use moves it back to option 0.
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.enter_api_key)
                .setView(edit)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Trimmed before the blank check, so a key of spaces counts as blank and
                    // nothing changes.
                    String sKey = edit.getText().toString().trim();
                    if (Utility.isNullOrWhiteSpace(sKey))
                        return;
                    App.Prefs.General.setAPIKey(sKey);
                    setUseAPIKey(true);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(dialog -> binding.spinnerAPIKey.setOptionByID(App.Prefs.General.getUseAPIKey() ? 1 : 0))
                .show();
    }

    private void setUseAPIKey(boolean bUse) {
        App.Prefs.General.setUseAPIKey(bUse);
        App.Prefs.save();
        // Gemini gets the stored key while it is in use, and null otherwise.
        Gemini.setUserAPIKey(bUse ? App.Prefs.General.getAPIKey() : null);
    }

    private String getVersionName() {
        try {
            return requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty version leaves only the app name in the About row.
            return "";
        }
    }

    private void emailSupport() {
        // ACTION_SENDTO with a mailto: URI asks only email apps to handle it; the address goes in
        // EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {App.getSupportEmail()});
        intent.putExtra(Intent.EXTRA_SUBJECT, Utility.getString(getString(R.string.support_subject), getString(R.string.app_name)));
        try {
            startActivity(intent);
        } catch (Exception e) {
            // With no app able to take the intent, startActivity throws; the failure is only
            // logged.
            Log.e(TAG, "emailSupport()", e);
        }
    }

    private void showText(int titleID, int textID) {
        new AlertDialog.Builder(requireContext()).setTitle(titleID).setMessage(textID).setPositiveButton(R.string.ok, null).show();
    }
}
