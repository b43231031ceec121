/*
 * Binds the history list screen: a LinearLayout root holding the RecyclerView list and the
 * TextView textTokenSummary. inflate creates the tree from fragment_histories_list and hands its
 * root to bind, which finds list first, then textTokenSummary, and returns a binding only when
 * both exist. A missing view ends in NullPointerException naming the first absent ID, so callers
 * never get a binding with a null field.
 */
package com.zaldanix.clchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldanix.clchat.R;

public final class FragmentHistoriesListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView textTokenSummary;

  private FragmentHistoriesListBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView list, @NonNull TextView textTokenSummary) {
    this.rootView = rootView;
    this.list = list;
    this.textTokenSummary = textTokenSummary;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHistoriesListBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root stays detached and gets no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHistoriesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout parameters here; attaching is done below so bind
    // always receives the layout's root.
    View root = inflater.inflate(R.layout.fragment_histories_list, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHistoriesListBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's resource ID.
    int id;
    missingId: {
      // Checked before textTokenSummary, so with both absent the error names list.
      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.textTokenSummary;
      TextView textTokenSummary = ViewBindings.findChildViewById(rootView, id);
      if (textTokenSummary == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new FragmentHistoriesListBinding((LinearLayout) rootView, list, textTokenSummary);
    }
    // Resolves id to its full resource name, for example one ending in id/textTokenSummary when
    // only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
