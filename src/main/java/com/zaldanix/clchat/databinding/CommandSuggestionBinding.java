/*
 * Binds the command_suggestion layout to typed references for an icon and a text view. The inflate
 * overloads create the views and call bind, which finds both children by ID and wraps them with
 * the root. A binding is only ever returned once both lookups succeed; otherwise bind throws and
 * no partial holder exists.
 */
package com.zaldanix.clchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldanix.clchat.R;

public final class CommandSuggestionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageSuggestion;

  @NonNull
  public final TextView textSuggestion;

  private CommandSuggestionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageSuggestion, @NonNull TextView textSuggestion) {
    this.rootView = rootView;
    this.imageSuggestion = imageSuggestion;
    this.textSuggestion = textSuggestion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommandSuggestionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout attributes have nothing to be interpreted against, so
    // the caller must supply layout params when adding the root somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommandSuggestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.command_suggestion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommandSuggestionBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.imageSuggestion;
      // findChildViewById returns whatever type the assignment asks for, so an ID attached to a
      // view of another class fails here with ClassCastException instead of reaching the
      // missing-view message.
      ImageView imageSuggestion = ViewBindings.findChildViewById(rootView, id);
      if (imageSuggestion == null) {
        break missingId;
      }

      id = R.id.textSuggestion;
      TextView textSuggestion = ViewBindings.findChildViewById(rootView, id);
      if (textSuggestion == null) {
        break missingId;
      }

      return new CommandSuggestionBinding((LinearLayout) rootView, imageSuggestion, textSuggestion);
    }
    // Turns the numeric ID into its full resource name. For example, if only the text view is
    // absent, the message names com.zaldanix.clchat:id/textSuggestion.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
