/*
 * Binds the fragment_audio_settings layout to its controls: a play-sample button, three
 * SettingCheckBox views, four SettingSpinner views and a divider. The inflate overloads create the
 * LinearLayout tree and pass it to bind. bind resolves the nine children by ID in the order the
 * fields are declared, keeping the current ID in a local so a single error path can name whichever
 * one failed. The holder is built only after every lookup has succeeded, so each public field is
 * non-null for the life of the binding.
 */
package com.zaldanix.clchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldanix.clchat.R;
import com.zaldanix.clchat.controls.SettingCheckBox;
import com.zaldanix.clchat.controls.SettingSpinner;
import com.google.android.material.divider.MaterialDivider;

public final class FragmentAudioSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton buttonPlaySample;

  @NonNull
  public final SettingCheckBox checkListenOnLaunch;

  @NonNull
  public final SettingCheckBox checkListenWhileSpeaking;

  @NonNull
  public final SettingCheckBox checkSaveVolume;

  /**
   * The divider is a required lookup like the controls, so removing it from the layout makes bind
   * throw even though it takes no input.
   */
  @NonNull
  public final MaterialDivider dividerVoices;

  @NonNull
  public final SettingSpinner spinnerAutoDisableMic;

  @NonNull
  public final SettingSpinner spinnerVoicePitch;

  @NonNull
  public final SettingSpinner spinnerVoices;

  @NonNull
  public final SettingSpinner spinnerVoicesSpeed;

  private FragmentAudioSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton buttonPlaySample, @NonNull SettingCheckBox checkListenOnLaunch,
      @NonNull SettingCheckBox checkListenWhileSpeaking, @NonNull SettingCheckBox checkSaveVolume,
      @NonNull MaterialDivider dividerVoices, @NonNull SettingSpinner spinnerAutoDisableMic,
      @NonNull SettingSpinner spinnerVoicePitch, @NonNull SettingSpinner spinnerVoices,
      @NonNull SettingSpinner spinnerVoicesSpeed) {
    this.rootView = rootView;
    this.buttonPlaySample = buttonPlaySample;
    this.checkListenOnLaunch = checkListenOnLaunch;
    this.checkListenWhileSpeaking = checkListenWhileSpeaking;
    this.checkSaveVolume = checkSaveVolume;
    this.dividerVoices = dividerVoices;
    this.spinnerAutoDisableMic = spinnerAutoDisableMic;
    this.spinnerVoicePitch = spinnerVoicePitch;
    this.spinnerVoices = spinnerVoices;
    this.spinnerVoicesSpeed = spinnerVoicesSpeed;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAudioSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudioSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself; attaching happens below and then requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_audio_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudioSettingsBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // Worked case: if the button and the first two checkboxes are found but checkSaveVolume is
    // not, id is R.id.checkSaveVolume when the block breaks. The five later lookups never run, and
    // the message names com.zaldanix.clchat:id/checkSaveVolume.
    missingId: {
      id = R.id.buttonPlaySample;
      AppCompatButton buttonPlaySample = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlaySample == null) {
        break missingId;
      }

      id = R.id.checkListenOnLaunch;
      // findChildViewById casts to the assigned type, so an ID attached to a plain CheckBox or
      // another class throws ClassCastException here instead of reaching the missing-view path.
      SettingCheckBox checkListenOnLaunch = ViewBindings.findChildViewById(rootView, id);
      if (checkListenOnLaunch == null) {
        break missingId;
      }

      id = R.id.checkListenWhileSpeaking;
      SettingCheckBox checkListenWhileSpeaking = ViewBindings.findChildViewById(rootView, id);
      if (checkListenWhileSpeaking == null) {
        break missingId;
      }

      id = R.id.checkSaveVolume;
      SettingCheckBox checkSaveVolume = ViewBindings.findChildViewById(rootView, id);
      if (checkSaveVolume == null) {
        break missingId;
      }

      id = R.id.dividerVoices;
      MaterialDivider dividerVoices = ViewBindings.findChildViewById(rootView, id);
      if (dividerVoices == null) {
        break missingId;
      }

      id = R.id.spinnerAutoDisableMic;
      SettingSpinner spinnerAutoDisableMic = ViewBindings.findChildViewById(rootView, id);
      if (spinnerAutoDisableMic == null) {
        break missingId;
      }

      id = R.id.spinnerVoicePitch;
      SettingSpinner spinnerVoicePitch = ViewBindings.findChildViewById(rootView, id);
      if (spinnerVoicePitch == null) {
        break missingId;
      }

      id = R.id.spinnerVoices;
      SettingSpinner spinnerVoices = ViewBindings.findChildViewById(rootView, id);
      if (spinnerVoices == null) {
        break missingId;
      }

      id = R.id.spinnerVoicesSpeed;
      SettingSpinner spinnerVoicesSpeed = ViewBindings.findChildViewById(rootView, id);
      if (spinnerVoicesSpeed == null) {
        break missingId;
      }

      // The constructor arguments follow the field order; the root is cast to LinearLayout only at
      // this point, so a different root type fails after all nine lookups.
      return new FragmentAudioSettingsBinding((LinearLayout) rootView, buttonPlaySample,
          checkListenOnLaunch, checkListenWhileSpeaking, checkSaveVolume, dividerVoices,
          spinnerAutoDisableMic, spinnerVoicePitch, spinnerVoices, spinnerVoicesSpeed);
    }
    // getResourceName gives the package:type/entry form of the ID, which the message includes so
    // the absent view can be found in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
