/*
 * Binds the fragment_account_settings layout to a login button and three text fields for email,
 * password and public ID. The inflate overloads create the ConstraintLayout tree and hand it to
 * bind. bind resolves each view by ID in a fixed order and returns the holder only when all four
 * are present. The first absent view stops the search and is reported by resource name.
 */
package com.zaldanix.clchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldanix.clchat.R;

public final class FragmentAccountSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton buttonLogin;

  @NonNull
  public final EditText editTextEmail;

  @NonNull
  public final EditText editTextPassword;

  @NonNull
  public final EditText editTextPublicID;

  private FragmentAccountSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton buttonLogin, @NonNull EditText editTextEmail,
      @NonNull EditText editTextPassword, @NonNull EditText editTextPublicID) {
    this.rootView = rootView;
    this.buttonLogin = buttonLogin;
    this.editTextEmail = editTextEmail;
    this.editTextPassword = editTextPassword;
    this.editTextPublicID = editTextPublicID;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccountSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attachment waits for the explicit check, so passing
    // attachToParent true with a null parent is not allowed.
    View root = inflater.inflate(R.layout.fragment_account_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccountSettingsBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // The lookups run in the order button, email, password, public ID. If both the password and
    // public ID fields are missing, only the password ID is reported, because the block exits at
    // the first null.
    missingId: {
      id = R.id.buttonLogin;
      AppCompatButton buttonLogin = ViewBindings.findChildViewById(rootView, id);
      if (buttonLogin == null) {
        break missingId;
      }

      id = R.id.editTextEmail;
      EditText editTextEmail = ViewBindings.findChildViewById(rootView, id);
      if (editTextEmail == null) {
        break missingId;
      }

      id = R.id.editTextPassword;
      EditText editTextPassword = ViewBindings.findChildViewById(rootView, id);
      if (editTextPassword == null) {
        break missingId;
      }

      id = R.id.editTextPublicID;
      EditText editTextPublicID = ViewBindings.findChildViewById(rootView, id);
      if (editTextPublicID == null) {
        break missingId;
      }

      // The cast to ConstraintLayout needs the layout's root element to be of that class;
      // otherwise it throws ClassCastException after all four lookups have passed.
      return new FragmentAccountSettingsBinding((ConstraintLayout) rootView, buttonLogin,
          editTextEmail, editTextPassword, editTextPublicID);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException carries the message, so callers see this failure as that exception
    // type, not as a resources error.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
