/*
 * Binds the baseoption_spinner_item layout, a LinearLayout with one TextView for the item's value.
 * inflate builds the tree from the layout resource and bind looks up the single required view,
 * throwing a NullPointerException with its resource name if it is absent.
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

@SuppressWarnings("AlternativeMethodSignature")
public final class BaseoptionSpinnerItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textViewItemValue;

  private BaseoptionSpinnerItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textViewItemValue) {
    this.rootView = rootView;
    this.textViewItemValue = textViewItemValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseoptionSpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached so the returned view is the item root, then adds it to parent only when
   * attachToParent is true, in which case parent must not be null.
   */
  @NonNull
  public static BaseoptionSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.baseoption_spinner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseoptionSpinnerItemBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.textViewItemValue;
      TextView textViewItemValue = ViewBindings.findChildViewById(rootView, id);
      if (textViewItemValue == null) {
        break missingId;
      }

      return new BaseoptionSpinnerItemBinding((LinearLayout) rootView, textViewItemValue);
    }
    // Only reached when textViewItemValue was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
