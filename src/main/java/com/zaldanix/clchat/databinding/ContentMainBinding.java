/*
 * Binds the content_main layout, whose root is the only view it exposes. bind does no child
 * lookup: it casts the root to ConstraintLayout and exposes that one object both through getRoot
 * and as mainConstraintLayout.
 */
package com.zaldanix.clchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.zaldanix.clchat.R;

public final class ContentMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout mainConstraintLayout;

  private ContentMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout mainConstraintLayout) {
    this.rootView = rootView;
    this.mainConstraintLayout = mainConstraintLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached, and attachToParent alone decides whether it is added, so a
    // true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.content_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentMainBinding bind(@NonNull View rootView) {
    // Casting null succeeds in Java, so without this check a holder with null views could be
    // returned; a null root is rejected here, with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // This is the same object as the root, so both fields always refer to one view.
    ConstraintLayout mainConstraintLayout = (ConstraintLayout) rootView;

    return new ContentMainBinding((ConstraintLayout) rootView, mainConstraintLayout);
  }
}
