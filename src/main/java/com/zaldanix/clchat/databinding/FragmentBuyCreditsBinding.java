/*
 * Binds the fragment_buy_credits layout, whose scrolling root holds a RecyclerView named list, an
 * info section with a divider and text, and a credits text view. The inflate overloads create the
 * view tree and pass its root to bind. bind finds the five children by ID in order and builds the
 * holder only when all exist. The first absent view makes bind throw, naming that view's resource
 * ID.
 */
package com.zaldanix.clchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldanix.clchat.R;
import com.google.android.material.divider.MaterialDivider;

public final class FragmentBuyCreditsBinding implements ViewBinding {
  /**
   * The root is a NestedScrollView, and bind casts to it, so the layout's outermost element must
   * be of that class.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialDivider dividerBuyInfo;

  /**
   * The info layout and its divider and text are bound separately, so code can reach the container
   * and its children independently.
   */
  @NonNull
  public final LinearLayout layoutBuyInfo;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView textBuyInfo;

  @NonNull
  public final TextView textCredits;

  private FragmentBuyCreditsBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialDivider dividerBuyInfo, @NonNull LinearLayout layoutBuyInfo,
      @NonNull RecyclerView list, @NonNull TextView textBuyInfo, @NonNull TextView textCredits) {
    this.rootView = rootView;
    this.dividerBuyInfo = dividerBuyInfo;
    this.layoutBuyInfo = layoutBuyInfo;
    this.list = list;
    this.textBuyInfo = textBuyInfo;
    this.textCredits = textCredits;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBuyCreditsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBuyCreditsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated against the parent without attaching; the explicit addView below runs
    // only when asked, and then requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_buy_credits, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBuyCreditsBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // The order is divider, info layout, list, info text, credits text. For example, if the
    // divider and the list are both missing, only R.id.dividerBuyInfo is reported.
    missingId: {
      id = R.id.dividerBuyInfo;
      MaterialDivider dividerBuyInfo = ViewBindings.findChildViewById(rootView, id);
      if (dividerBuyInfo == null) {
        break missingId;
      }

      id = R.id.layoutBuyInfo;
      LinearLayout layoutBuyInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutBuyInfo == null) {
        break missingId;
      }

      id = R.id.list;
      // The lookup is typed as RecyclerView, so if the view with this ID is of another class, the
      // assignment throws ClassCastException.
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.textBuyInfo;
      TextView textBuyInfo = ViewBindings.findChildViewById(rootView, id);
      if (textBuyInfo == null) {
        break missingId;
      }

      id = R.id.textCredits;
      TextView textCredits = ViewBindings.findChildViewById(rootView, id);
      if (textCredits == null) {
        break missingId;
      }

      // The root is cast only after all five lookups, so a root of the wrong type is caught here.
      return new FragmentBuyCreditsBinding((NestedScrollView) rootView, dividerBuyInfo,
          layoutBuyInfo, list, textBuyInfo, textCredits);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
