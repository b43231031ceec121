/*
 * Binds the fragment_categories_list layout, whose scrolling root holds a RecyclerView grid and an
 * instructions text view. The inflate overloads create the tree and hand its root to bind. bind
 * finds both children by ID, grid first, and returns the holder only if both exist. Otherwise it
 * throws, naming the first missing ID.
 */
package com.zaldanix.clchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldanix.clchat.R;

public final class FragmentCategoriesListBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * The field name uses camel case while the lookup uses R.id.grid_view_categories, so a
   * missing-view message shows the underscore form of the ID, not this field name.
   */
  @NonNull
  public final RecyclerView gridViewCategories;

  @NonNull
  public final TextView textInstructions;

  private FragmentCategoriesListBinding(@NonNull NestedScrollView rootView,
      @NonNull RecyclerView gridViewCategories, @NonNull TextView textInstructions) {
    this.rootView = rootView;
    this.gridViewCategories = gridViewCategories;
    this.textInstructions = textInstructions;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCategoriesListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCategoriesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is not asked to attach; the explicit addView below does it, and it needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_categories_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCategoriesListBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      // This ID is checked before textInstructions, so when both are missing only
      // grid_view_categories is reported.
      id = R.id.grid_view_categories;
      RecyclerView gridViewCategories = ViewBindings.findChildViewById(rootView, id);
      if (gridViewCategories == null) {
        break missingId;
      }

      id = R.id.textInstructions;
      TextView textInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textInstructions == null) {
        break missingId;
      }

      // The root must be a NestedScrollView for this cast; any other outermost element throws
      // ClassCastException after both lookups succeed.
      return new FragmentCategoriesListBinding((NestedScrollView) rootView, gridViewCategories,
          textInstructions);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
