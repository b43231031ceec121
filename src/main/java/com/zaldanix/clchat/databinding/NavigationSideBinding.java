/*
 * View binding for the side drawer's layout: inflate builds the view tree and hands it to bind,
 * which looks up the seven entry TextViews by ID under the root and wraps them with the root
 * LinearLayout. If an entry is missing, binding ends with a NullPointerException that names its
 * ID, so the layout and this class must keep the same IDs.
 */
package com.zaldanix.clchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldanix.clchat.R;

/**
 * Binding for navigation_side: the side drawer's entries, one TextView for each screen.
 */
public final class NavigationSideBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textAccount;

  @NonNull
  public final TextView textAudioSettings;

  @NonNull
  public final TextView textBuyCredits;

  @NonNull
  public final TextView textCategories;

  @NonNull
  public final TextView textChat;

  @NonNull
  public final TextView textHistory;

  @NonNull
  public final TextView textSupport;

  /**
   * Only bind creates an instance, and only after every view has been found, so each field is
   * non-null.
   */
  private NavigationSideBinding(@NonNull LinearLayout rootView, @NonNull TextView textAccount,
      @NonNull TextView textAudioSettings, @NonNull TextView textBuyCredits, @NonNull TextView
      textCategories, @NonNull TextView textChat, @NonNull TextView textHistory, @NonNull TextView
      textSupport) {
    this.rootView = rootView;
    this.textAccount = textAccount;
    this.textAudioSettings = textAudioSettings;
    this.textBuyCredits = textBuyCredits;
    this.textCategories = textCategories;
    this.textChat = textChat;
    this.textHistory = textHistory;
    this.textSupport = textSupport;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationSideBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater builds no layout params for the root, so the root's layout
    // attributes take effect only once something adds it to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavigationSideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToRoot false and added by hand, so the inflater returns
    // the drawer's own root rather than the parent, which is what bind needs; attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.navigation_side, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavigationSideBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block runs the lookups in order. The first lookup that finds no view breaks out
    // with id still holding that view's ID, and the block returns only when all seven succeed.
    missingId: {
      id = R.id.textAccount;
      TextView textAccount = ViewBindings.findChildViewById(rootView, id);
      if (textAccount == null) {
        break missingId;
      }

      id = R.id.textAudioSettings;
      TextView textAudioSettings = ViewBindings.findChildViewById(rootView, id);
      if (textAudioSettings == null) {
        break missingId;
      }

      id = R.id.textBuyCredits;
      TextView textBuyCredits = ViewBindings.findChildViewById(rootView, id);
      if (textBuyCredits == null) {
        break missingId;
      }

      id = R.id.textCategories;
      TextView textCategories = ViewBindings.findChildViewById(rootView, id);
      if (textCategories == null) {
        break missingId;
      }

      id = R.id.textChat;
      TextView textChat = ViewBindings.findChildViewById(rootView, id);
      if (textChat == null) {
        break missingId;
      }

      id = R.id.textHistory;
      TextView textHistory = ViewBindings.findChildViewById(rootView, id);
      if (textHistory == null) {
        break missingId;
      }

      id = R.id.textSupport;
      TextView textSupport = ViewBindings.findChildViewById(rootView, id);
      if (textSupport == null) {
        break missingId;
      }

      // The cast requires the given root to be a LinearLayout.
      return new NavigationSideBinding((LinearLayout) rootView, textAccount, textAudioSettings,
          textBuyCredits, textCategories, textChat, textHistory, textSupport);
    }
    // getResourceName turns the numeric ID into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
