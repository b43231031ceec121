/*
 * Binds the bottombar layout, a LinearLayout row holding four image buttons and two inner
 * LinearLayouts, to typed fields. inflate builds the tree from R.layout.bottombar and calls bind,
 * which finds each required child in a fixed order and, on the first one not found, throws a
 * NullPointerException naming that resource. ActivityMainBinding.bind calls bind directly on its
 * layoutBottom child, so these same checks run whenever the main layout is bound.
 */
package com.zaldanix.clchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldanix.clchat.R;

@SuppressWarnings("AlternativeMethodSignature")
public final class BottombarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton imageViewBottomBarCategories;

  @NonNull
  public final ImageButton imageViewBottomBarChat;

  @NonNull
  public final ImageButton imageViewBottomBarMicrophone;

  @NonNull
  public final ImageButton imageViewBottomBarSpeaking;

  /**
   * Refers to the root itself, the same object as rootView.
   */
  @NonNull
  public final LinearLayout layoutBottomBar;

  @NonNull
  public final LinearLayout layoutMicrophone;

  @NonNull
  public final LinearLayout layoutSpeaking;

  private BottombarBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton imageViewBottomBarCategories,
      @NonNull ImageButton imageViewBottomBarChat,
      @NonNull ImageButton imageViewBottomBarMicrophone,
      @NonNull ImageButton imageViewBottomBarSpeaking, @NonNull LinearLayout layoutBottomBar,
      @NonNull LinearLayout layoutMicrophone, @NonNull LinearLayout layoutSpeaking) {
    this.rootView = rootView;
    this.imageViewBottomBarCategories = imageViewBottomBarCategories;
    this.imageViewBottomBarChat = imageViewBottomBarChat;
    this.imageViewBottomBarMicrophone = imageViewBottomBarMicrophone;
    this.imageViewBottomBarSpeaking = imageViewBottomBarSpeaking;
    this.layoutBottomBar = layoutBottomBar;
    this.layoutMicrophone = layoutMicrophone;
    this.layoutSpeaking = layoutSpeaking;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottombarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached so the returned view is the bar itself, then attaches it to parent only when
   * asked; parent must be non-null if attachToParent is true.
   */
  @NonNull
  public static BottombarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottombar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks run in field order, so when several views are missing the error names the earliest,
   * starting with imageViewBottomBarCategories.
   */
  @NonNull
  public static BottombarBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.imageViewBottomBarCategories;
      ImageButton imageViewBottomBarCategories = ViewBindings.findChildViewById(rootView, id);
      if (imageViewBottomBarCategories == null) {
        break missingId;
      }

      id = R.id.imageViewBottomBarChat;
      ImageButton imageViewBottomBarChat = ViewBindings.findChildViewById(rootView, id);
      if (imageViewBottomBarChat == null) {
        break missingId;
      }

      id = R.id.imageViewBottomBarMicrophone;
      ImageButton imageViewBottomBarMicrophone = ViewBindings.findChildViewById(rootView, id);
      if (imageViewBottomBarMicrophone == null) {
        break missingId;
      }

      id = R.id.imageViewBottomBarSpeaking;
      ImageButton imageViewBottomBarSpeaking = ViewBindings.findChildViewById(rootView, id);
      if (imageViewBottomBarSpeaking == null) {
        break missingId;
      }

      // The root doubles as layoutBottomBar; it is cast instead of looked up, so it never triggers
      // the missing-view error, and a root of another type throws ClassCastException.
      LinearLayout layoutBottomBar = (LinearLayout) rootView;

      id = R.id.layoutMicrophone;
      LinearLayout layoutMicrophone = ViewBindings.findChildViewById(rootView, id);
      if (layoutMicrophone == null) {
        break missingId;
      }

      id = R.id.layoutSpeaking;
      LinearLayout layoutSpeaking = ViewBindings.findChildViewById(rootView, id);
      if (layoutSpeaking == null) {
        break missingId;
      }

      return new BottombarBinding((LinearLayout) rootView, imageViewBottomBarCategories,
          imageViewBottomBarChat, imageViewBottomBarMicrophone, imageViewBottomBarSpeaking,
          layoutBottomBar, layoutMicrophone, layoutSpeaking);
    }
    // getResourceName gives the full package:type/entry name, and throws
    // Resources.NotFoundException if id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
