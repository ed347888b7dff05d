/*
 * Wraps the views of the bottom_sheet_loop_drawer layout so callers reach them through typed final
 * fields instead of repeated id lookups. Either inflate overload builds the view tree and hands
 * its root to bind. bind looks up every required child by id, stops at the first one that is
 * absent, and otherwise constructs the binding. bind passes the root itself as both rootView and
 * bottomSheet, so those two fields then refer to the same CustomLinearLayout. The binding holds
 * nothing beyond these references, and being final they never change after construction.
 */
package com.lanmedor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmedor.sdk.R;
import com.lanmedor.sdk.ui.customview.CustomLinearLayout;
import com.lanmedor.sdk.ui.customview.CustomTextView;

public final class BottomSheetLoopDrawerBinding implements ViewBinding {
  @NonNull
  public final CustomLinearLayout rootView;

  @NonNull
  public final CustomLinearLayout bottomSheet;

  @NonNull
  public final CustomLinearLayout llClose;

  @NonNull
  public final CustomLinearLayout llCollaboratorCount;

  @NonNull
  public final CustomLinearLayout llLoopInfo;

  @NonNull
  public final CustomLinearLayout llPostCount;

  @NonNull
  public final CustomLinearLayout llShare;

  @NonNull
  public final RecyclerView rvLoopDrawer;

  @NonNull
  public final CustomTextView tvCollaborators;

  @NonNull
  public final CustomTextView tvLoopDesc;

  @NonNull
  public final CustomTextView tvLoopName;

  @NonNull
  public final CustomTextView tvNoOfCollaborators;

  @NonNull
  public final CustomTextView tvNoOfPosts;

  @NonNull
  public final CustomTextView tvPosts;

  /**
   * Stores the references as given with no checks; bind has already confirmed each one is non-null
   * before calling this.
   */
  public BottomSheetLoopDrawerBinding(@NonNull CustomLinearLayout rootView,
      @NonNull CustomLinearLayout bottomSheet, @NonNull CustomLinearLayout llClose,
      @NonNull CustomLinearLayout llCollaboratorCount, @NonNull CustomLinearLayout llLoopInfo,
      @NonNull CustomLinearLayout llPostCount, @NonNull CustomLinearLayout llShare,
      @NonNull RecyclerView rvLoopDrawer, @NonNull CustomTextView tvCollaborators,
      @NonNull CustomTextView tvLoopDesc, @NonNull CustomTextView tvLoopName,
      @NonNull CustomTextView tvNoOfCollaborators, @NonNull CustomTextView tvNoOfPosts,
      @NonNull CustomTextView tvPosts) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.llClose = llClose;
    this.llCollaboratorCount = llCollaboratorCount;
    this.llLoopInfo = llLoopInfo;
    this.llPostCount = llPostCount;
    this.llShare = llShare;
    this.rvLoopDrawer = rvLoopDrawer;
    this.tvCollaborators = tvCollaborators;
    this.tvLoopDesc = tvLoopDesc;
    this.tvLoopName = tvLoopName;
    this.tvNoOfCollaborators = tvNoOfCollaborators;
    this.tvNoOfPosts = tvNoOfPosts;
    this.tvPosts = tvPosts;
  }

  @Override
  @NonNull
  public CustomLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetLoopDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is not attached and gets no container LayoutParams;
    // the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetLoopDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build LayoutParams from the layout
    // root's attributes without adding the view. Attaching is then done explicitly, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.bottom_sheet_loop_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetLoopDrawerBinding bind(@NonNull View rootView) {
    // This cast comes before any lookup, so a root that is not a CustomLinearLayout fails with
    // ClassCastException rather than with the missing-id error.
    CustomLinearLayout bottomSheet = (CustomLinearLayout) rootView;

    int id;
    // Each step sets id before its lookup and breaks out of this block on null, so when control
    // falls through to the throw, id names the first missing view in this order. For example, if
    // llClose exists but llCollaboratorCount does not, the message names llCollaboratorCount and
    // no later id is checked.
    missingId: {
      id = R.id.llClose;
      CustomLinearLayout llClose = ViewBindings.findChildViewById(rootView, id);
      if (llClose == null) {
        break missingId;
      }

      id = R.id.llCollaboratorCount;
      CustomLinearLayout llCollaboratorCount = ViewBindings.findChildViewById(rootView, id);
      if (llCollaboratorCount == null) {
        break missingId;
      }

      id = R.id.llLoopInfo;
      CustomLinearLayout llLoopInfo = ViewBindings.findChildViewById(rootView, id);
      if (llLoopInfo == null) {
        break missingId;
      }

      id = R.id.llPostCount;
      CustomLinearLayout llPostCount = ViewBindings.findChildViewById(rootView, id);
      if (llPostCount == null) {
        break missingId;
      }

      id = R.id.llShare;
      CustomLinearLayout llShare = ViewBindings.findChildViewById(rootView, id);
      if (llShare == null) {
        break missingId;
      }

      id = R.id.rvLoopDrawer;
      RecyclerView rvLoopDrawer = ViewBindings.findChildViewById(rootView, id);
      if (rvLoopDrawer == null) {
        break missingId;
      }

      id = R.id.tvCollaborators;
      CustomTextView tvCollaborators = ViewBindings.findChildViewById(rootView, id);
      if (tvCollaborators == null) {
        break missingId;
      }

      id = R.id.tvLoopDesc;
      CustomTextView tvLoopDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvLoopDesc == null) {
        break missingId;
      }

      id = R.id.tvLoopName;
      CustomTextView tvLoopName = ViewBindings.findChildViewById(rootView, id);
      if (tvLoopName == null) {
        break missingId;
      }

      id = R.id.tvNoOfCollaborators;
      CustomTextView tvNoOfCollaborators = ViewBindings.findChildViewById(rootView, id);
      if (tvNoOfCollaborators == null) {
        break missingId;
      }

      id = R.id.tvNoOfPosts;
      CustomTextView tvNoOfPosts = ViewBindings.findChildViewById(rootView, id);
      if (tvNoOfPosts == null) {
        break missingId;
      }

      id = R.id.tvPosts;
      CustomTextView tvPosts = ViewBindings.findChildViewById(rootView, id);
      if (tvPosts == null) {
        break missingId;
      }

      return new BottomSheetLoopDrawerBinding((CustomLinearLayout) rootView, bottomSheet, llClose,
          llCollaboratorCount, llLoopInfo, llPostCount, llShare, rvLoopDrawer, tvCollaborators,
          tvLoopDesc, tvLoopName, tvNoOfCollaborators, tvNoOfPosts, tvPosts);
    }
    // Reached only by a break, since a full pass returns from inside the block; the numeric id is
    // turned into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
