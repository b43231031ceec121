/*
 * Binds the main activity layout, whose root is a DrawerLayout, to typed fields so callers reach
 * its app bar, toolbar, floating button, progress bar, navigation view and three nested layouts
 * without lookups. inflate builds the tree from R.layout.activity_main and hands it to bind, which
 * finds each required child by id in a fixed order inside a labelled block. The first view not
 * found breaks out of the block, and a NullPointerException naming its resource is thrown. The
 * bottom bar, main content and side navigation children are wrapped by their own binding classes,
 * whose bind methods check their inner views the same way.
 */
package com.zaldanix.clchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldanix.clchat.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.progressindicator.LinearProgressIndicator;

@SuppressWarnings("AlternativeMethodSignature")
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Same object as drawerLayout, since bind casts the root view for both.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FloatingActionButton fab;

  /**
   * Nested bindings instead of raw views, so their inner widgets are reached through these
   * objects.
   */
  @NonNull
  public final BottombarBinding layoutBottom;

  @NonNull
  public final ContentMainBinding mainLayout;

  @NonNull
  public final NavigationSideBinding navigationSide;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final LinearProgressIndicator progress;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull DrawerLayout drawerLayout,
      @NonNull FloatingActionButton fab, @NonNull BottombarBinding layoutBottom,
      @NonNull ContentMainBinding mainLayout, @NonNull NavigationSideBinding navigationSide,
      @NonNull NavigationView navigationView, @NonNull LinearProgressIndicator progress,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.coordinatorLayout = coordinatorLayout;
    this.drawerLayout = drawerLayout;
    this.fab = fab;
    this.layoutBottom = layoutBottom;
    this.mainLayout = mainLayout;
    this.navigationSide = navigationSide;
    this.navigationView = navigationView;
    this.progress = progress;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so the call returns the new root instead of parent, then adds it by
   * hand; parent must be non-null when attachToParent is true.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.coordinatorLayout;
      CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      // The root is itself the drawer, so it is cast instead of looked up and can never be the
      // missing view; a root of any other type throws ClassCastException here.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.layoutBottom;
      View layoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottom == null) {
        break missingId;
      }
      // Binding the child here also checks its own required views, so a gap inside the bottom bar
      // throws from BottombarBinding.bind before the later ids are tried.
      BottombarBinding binding_layoutBottom = BottombarBinding.bind(layoutBottom);

      id = R.id.mainLayout;
      View mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }
      ContentMainBinding binding_mainLayout = ContentMainBinding.bind(mainLayout);

      id = R.id.navigationSide;
      View navigationSide = ViewBindings.findChildViewById(rootView, id);
      if (navigationSide == null) {
        break missingId;
      }
      NavigationSideBinding binding_navigationSide = NavigationSideBinding.bind(navigationSide);

      id = R.id.navigationView;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.progress;
      LinearProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityMainBinding((DrawerLayout) rootView, appBar, coordinatorLayout,
          drawerLayout, fab, binding_layoutBottom, binding_mainLayout, binding_navigationSide,
          navigationView, progress, toolbar);
    }
    // Reached only through a break, with id left at the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
