/*
 * Holds typed references to the views of the activity_test_full_screen layout. inflate builds the
 * view tree and passes it to bind, which requires one child frame and then wraps the root. The
 * root LinearLayout fills both rootView and main, so those two fields always point to the same
 * object.
 */
package com.lanmedor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmedor.sdk.R;

public final class ActivityTestFullScreenBinding implements ViewBinding {
  public final LinearLayout rootView;

  public final FrameLayout frameLayout;

  public final LinearLayout main;

  public ActivityTestFullScreenBinding(LinearLayout rootView,
      FrameLayout frameLayout, LinearLayout main) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
    this.main = main;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityTestFullScreenBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityTestFullScreenBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and then calling addView makes the return value the
    // layout's own root rather than the parent; passing true for attachToParent with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.activity_test_full_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityTestFullScreenBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      LinearLayout main = (LinearLayout) rootView;

      return new ActivityTestFullScreenBinding((LinearLayout) rootView, frameLayout, main);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
