/*
 * Account screen: it shows the stored email and public ID, and the login button writes the three
 * fields to the general prefs, saves them and confirms with a snackbar.
 */
package com.zaldanix.clchat.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zaldanix.clchat.App;
import com.zaldanix.clchat.R;
import com.zaldanix.clchat.databinding.FragmentAccountSettingsBinding;

public class AccountSettingsFragment extends BaseFragment {
    private FragmentAccountSettingsBinding binding;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentAccountSettingsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The password is written by the button but is not read back into its field here, so that
        // field starts empty each time the view is made.
        binding.editTextEmail.setText(App.Prefs.General.getAccountEmail());
        binding.editTextPublicID.setText(App.Prefs.General.getAccountPublicID());
        binding.buttonLogin.setOnClickListener(v -> {
            // Email and public ID are trimmed and the password is kept exactly as typed;
            // App.Prefs.save runs after all three setters, so they are saved together.
            App.Prefs.General.setAccountEmail(binding.editTextEmail.getText().toString().trim());
            App.Prefs.General.setAccountPassword(binding.editTextPassword.getText().toString());
            App.Prefs.General.setAccountPublicID(binding.editTextPublicID.getText().toString().trim());
            App.Prefs.save();
            showMessage(getString(R.string.account_saved));
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
}
