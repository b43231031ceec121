/*
 * Binds the editspinner layout, whose root LinearLayout holds a single required AppCompatSpinner.
 * The inflate overloads create the view tree and pass it to bind. bind either returns a holder
 * with both references or throws, naming the spinner's resource ID when it is absent.
 */
package com.zaldanix.clchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldanix.clchat.R;

public final class EditspinnerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatSpinner spinnerSettingValue;

  private EditspinnerBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatSpinner spinnerSettingValue) {
    this.rootView = rootView;
    this.spinnerSettingValue = spinnerSettingValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditspinnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditspinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never delegated to the inflater; it is done below only when requested, so the
    // returned root may still be detached.
    View root = inflater.inflate(R.layout.editspinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditspinnerBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.spinnerSettingValue;
      // The spinner is found beneath rootView by ID; if the ID exists but belongs to a view of
      // another class, the implicit cast throws ClassCastException rather than the missing-view
      // message.
      AppCompatSpinner spinnerSettingValue = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSettingValue == null) {
        break missingId;
      }

      // The root is cast only after the lookup succeeds, so a root that is not a LinearLayout
      // fails here.
      return new EditspinnerBinding((LinearLayout) rootView, spinnerSettingValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
