/*
 * Binds the support and settings screen: a ConstraintLayout root holding nine child views, two
 * SettingCheckBox, four SettingClickable, one MaterialDivider and two SettingSpinner. inflate
 * builds the tree from fragment_support and passes its root to bind, which looks the nine children
 * up in a fixed order. bind returns a binding only when all nine exist; otherwise it throws
 * NullPointerException naming the first missing ID, so no field of a returned instance is null.
 * Callers work through the public fields, whose types are the app's own setting controls rather
 * than plain widgets.
 */
package com.zaldanix.clchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldanix.clchat.R;
import com.zaldanix.clchat.controls.SettingCheckBox;
import com.zaldanix.clchat.controls.SettingClickable;
import com.zaldanix.clchat.controls.SettingSpinner;
import com.google.android.material.divider.MaterialDivider;

public final class FragmentSupportBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SettingCheckBox checkDebugMode;

  @NonNull
  public final SettingCheckBox checkLogging;

  @NonNull
  public final SettingClickable clickAbout;

  @NonNull
  public final SettingClickable clickEmailSupport;

  @NonNull
  public final SettingClickable clickPrivacyPolicy;

  @NonNull
  public final SettingClickable clickReleaseNotes;

  /**
   * The divider is bound and checked like the controls, so a layout lacking it fails in bind just
   * as one lacking a spinner would.
   */
  @NonNull
  public final MaterialDivider dividierAPIKey;

  @NonNull
  public final SettingSpinner spinnerAIType;

  @NonNull
  public final SettingSpinner spinnerAPIKey;

  /**
   * Private so that every instance passes through bind's null checks first.
   */
  private FragmentSupportBinding(@NonNull ConstraintLayout rootView,
      @NonNull SettingCheckBox checkDebugMode, @NonNull SettingCheckBox checkLogging,
      @NonNull SettingClickable clickAbout, @NonNull SettingClickable clickEmailSupport,
      @NonNull SettingClickable clickPrivacyPolicy, @NonNull SettingClickable clickReleaseNotes,
      @NonNull MaterialDivider dividierAPIKey, @NonNull SettingSpinner spinnerAIType,
      @NonNull SettingSpinner spinnerAPIKey) {
    this.rootView = rootView;
    this.checkDebugMode = checkDebugMode;
    this.checkLogging = checkLogging;
    this.clickAbout = clickAbout;
    this.clickEmailSupport = clickEmailSupport;
    this.clickPrivacyPolicy = clickPrivacyPolicy;
    this.clickReleaseNotes = clickReleaseNotes;
    this.dividierAPIKey = dividierAPIKey;
    this.spinnerAIType = spinnerAIType;
    this.spinnerAPIKey = spinnerAPIKey;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the whole inflated layout as a ConstraintLayout, the view a caller shows as the
    // screen's content.
    return rootView;
  }

  @NonNull
  public static FragmentSupportBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root stays detached and gets no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false even when attaching, so inflate returns the layout's own root
    // for bind; the parent only lends layout parameters until addView below.
    View root = inflater.inflate(R.layout.fragment_support, parent, false);
    if (attachToParent) {
      // A non-null parent is required when attachToParent is true, else this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSupportBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's resource ID.
    int id;
    missingId: {
      // Lookups run in the order of the constructor's parameters, so if checkDebugMode and
      // spinnerAPIKey are both absent the exception names checkDebugMode.
      id = R.id.checkDebugMode;
      SettingCheckBox checkDebugMode = ViewBindings.findChildViewById(rootView, id);
      if (checkDebugMode == null) {
        break missingId;
      }

      id = R.id.checkLogging;
      SettingCheckBox checkLogging = ViewBindings.findChildViewById(rootView, id);
      if (checkLogging == null) {
        break missingId;
      }

      id = R.id.clickAbout;
      SettingClickable clickAbout = ViewBindings.findChildViewById(rootView, id);
      if (clickAbout == null) {
        break missingId;
      }

      id = R.id.clickEmailSupport;
      SettingClickable clickEmailSupport = ViewBindings.findChildViewById(rootView, id);
      if (clickEmailSupport == null) {
        break missingId;
      }

      id = R.id.clickPrivacyPolicy;
      SettingClickable clickPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (clickPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.clickReleaseNotes;
      SettingClickable clickReleaseNotes = ViewBindings.findChildViewById(rootView, id);
      if (clickReleaseNotes == null) {
        break missingId;
      }

      // The ID keeps the spelling dividierAPIKey, so the layout must declare its divider under
      // that exact name or bind throws.
      id = R.id.dividierAPIKey;
      MaterialDivider dividierAPIKey = ViewBindings.findChildViewById(rootView, id);
      if (dividierAPIKey == null) {
        break missingId;
      }

      id = R.id.spinnerAIType;
      SettingSpinner spinnerAIType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerAIType == null) {
        break missingId;
      }

      // Last lookup; reaching past it means all nine children were found.
      id = R.id.spinnerAPIKey;
      SettingSpinner spinnerAPIKey = ViewBindings.findChildViewById(rootView, id);
      if (spinnerAPIKey == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout, even
      // when all nine children exist.
      return new FragmentSupportBinding((ConstraintLayout) rootView, checkDebugMode, checkLogging,
          clickAbout, clickEmailSupport, clickPrivacyPolicy, clickReleaseNotes, dividierAPIKey,
          spinnerAIType, spinnerAPIKey);
    }
    // Converts the numeric id to its full resource name, for example one ending in
    // id/spinnerAIType when that spinner is the first absent view, and the message below reports
    // it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
