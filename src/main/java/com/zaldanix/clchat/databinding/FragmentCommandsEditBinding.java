/*
 * Holds typed references to the eight child views of the command editing screen, located once
 * under a ConstraintLayout root so callers read fields instead of searching by ID. An instance
 * comes from inflate, which builds the view tree from fragment_commands_edit and hands its root to
 * bind, or from bind directly on a tree that already exists. bind checks the children in a fixed
 * order and either returns a binding with every field set or throws, so no field of a returned
 * instance is null.
 */
package com.zaldanix.clchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldanix.clchat.R;

/**
 * Every field is final and set only in the private constructor, so a binding points at the same
 * views for its whole life.
 */
public final class FragmentCommandsEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox checkShowCommand;

  @NonNull
  public final EditText editTextCommand;

  @NonNull
  public final EditText editTextName;

  @NonNull
  public final EditText editTextQuestion1;

  @NonNull
  public final EditText editTextQuestion2;

  @NonNull
  public final EditText editTextQuestion3;

  @NonNull
  public final LinearLayout layoutInstructions;

  @NonNull
  public final TextView textCategory;

  /**
   * Private so that instances come only from bind, which has already checked each argument for
   * null.
   */
  private FragmentCommandsEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox checkShowCommand, @NonNull EditText editTextCommand,
      @NonNull EditText editTextName, @NonNull EditText editTextQuestion1,
      @NonNull EditText editTextQuestion2, @NonNull EditText editTextQuestion3,
      @NonNull LinearLayout layoutInstructions, @NonNull TextView textCategory) {
    this.rootView = rootView;
    this.checkShowCommand = checkShowCommand;
    this.editTextCommand = editTextCommand;
    this.editTextName = editTextName;
    this.editTextQuestion1 = editTextQuestion1;
    this.editTextQuestion2 = editTextQuestion2;
    this.editTextQuestion3 = editTextQuestion3;
    this.layoutInstructions = layoutInstructions;
    this.textCategory = textCategory;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCommandsEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout parameters from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCommandsEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false even when attachToParent is true: the parent still supplies
    // layout parameters, and attaching is left to addView below so that bind receives the layout's
    // own root rather than the parent, which inflate would return when attaching.
    View root = inflater.inflate(R.layout.fragment_commands_edit, parent, false);
    if (attachToParent) {
      // A non-null parent is required whenever attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCommandsEditBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's resource ID.
    int id;
    missingId: {
      // Lookups run in this order, so if both checkShowCommand and textCategory are absent the
      // exception names checkShowCommand.
      id = R.id.checkShowCommand;
      CheckBox checkShowCommand = ViewBindings.findChildViewById(rootView, id);
      if (checkShowCommand == null) {
        break missingId;
      }

      id = R.id.editTextCommand;
      EditText editTextCommand = ViewBindings.findChildViewById(rootView, id);
      if (editTextCommand == null) {
        break missingId;
      }

      id = R.id.editTextName;
      EditText editTextName = ViewBindings.findChildViewById(rootView, id);
      if (editTextName == null) {
        break missingId;
      }

      id = R.id.editTextQuestion1;
      EditText editTextQuestion1 = ViewBindings.findChildViewById(rootView, id);
      if (editTextQuestion1 == null) {
        break missingId;
      }

      id = R.id.editTextQuestion2;
      EditText editTextQuestion2 = ViewBindings.findChildViewById(rootView, id);
      if (editTextQuestion2 == null) {
        break missingId;
      }

      id = R.id.editTextQuestion3;
      EditText editTextQuestion3 = ViewBindings.findChildViewById(rootView, id);
      if (editTextQuestion3 == null) {
        break missingId;
      }

      id = R.id.layoutInstructions;
      LinearLayout layoutInstructions = ViewBindings.findChildViewById(rootView, id);
      if (layoutInstructions == null) {
        break missingId;
      }

      id = R.id.textCategory;
      TextView textCategory = ViewBindings.findChildViewById(rootView, id);
      if (textCategory == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the cast throws ClassCastException if the
      // layout's root is not a ConstraintLayout.
      return new FragmentCommandsEditBinding((ConstraintLayout) rootView, checkShowCommand,
          editTextCommand, editTextName, editTextQuestion1, editTextQuestion2, editTextQuestion3,
          layoutInstructions, textCategory);
    }
    // Turns the numeric ID into its full resource name, for example one ending in id/editTextName
    // when that field is absent, which becomes the tail of the exception message below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
