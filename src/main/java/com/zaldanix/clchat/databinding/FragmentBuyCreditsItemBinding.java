/*
 * Binds the fragment_buy_credits_item layout to three text views holding a description, a name and
 * a price. The inflate overloads create the LinearLayout tree and call bind. bind resolves each
 * text view by ID and returns the holder only when all three are present. The same three
 * references are kept for as long as the binding exists.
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

public final class FragmentBuyCreditsItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView price;

  private FragmentBuyCreditsItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView description, @NonNull TextView name, @NonNull TextView price) {
    this.rootView = rootView;
    this.description = description;
    this.name = name;
    this.price = price;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBuyCreditsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBuyCreditsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is not left to the inflater; the root is added to the parent only below, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_buy_credits_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBuyCreditsItemBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // The lookups go description, name, price. If the description is found but the name is not, id
    // is R.id.name at the break, and the price is never searched.
    missingId: {
      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      // The cast needs the item's outermost element to be a LinearLayout; another root type throws
      // ClassCastException here.
      return new FragmentBuyCreditsItemBinding((LinearLayout) rootView, description, name, price);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name, for example com.zaldanix.clchat:id/price when
    // only the price view is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
