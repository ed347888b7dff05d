/*
 * Binds the fragment_post_to layout, whose root is a RelativeLayout, to typed references for its
 * twelve required child views. Both inflate overloads end in bind, which looks up each id in turn
 * and builds the instance only if all of them are present. The first missing id is named in a
 * NullPointerException. Unlike the feed binding, none of the fields is a nested binding; each one
 * holds a view directly.
 */
package com.lanmedor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmedor.sdk.R;
import com.lanmedor.sdk.ui.customview.CustomEditText;
import com.lanmedor.sdk.ui.customview.CustomImageView;
import com.lanmedor.sdk.ui.customview.CustomLinearLayout;
import com.lanmedor.sdk.ui.customview.CustomMaterialButton;
import com.lanmedor.sdk.ui.customview.CustomTextView;

public final class FragmentPostToBinding implements ViewBinding {
  /**
   * bind casts the given root to RelativeLayout, so any other root type fails with a
   * ClassCastException once all the children have been found.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final CustomMaterialButton btnNext;

  @NonNull
  public final CustomImageView ivCloseRecord;

  @NonNull
  public final CustomImageView ivCustomIcon;

  @NonNull
  public final CustomLinearLayout llBack;

  @NonNull
  public final CustomLinearLayout llCancel;

  @NonNull
  public final CustomLinearLayout llClose;

  @NonNull
  public final CustomLinearLayout llNoData;

  @NonNull
  public final CustomLinearLayout llNoSearch;

  @NonNull
  public final LinearLayout llPostToMain;

  @NonNull
  public final RecyclerView rvCommunities;

  @NonNull
  public final CustomEditText searchView;

  @NonNull
  public final CustomTextView tvNoResult;

  /**
   * Stores its arguments without null checks; absent views are detected in bind, not here.
   */
  public FragmentPostToBinding(@NonNull RelativeLayout rootView,
      @NonNull CustomMaterialButton btnNext, @NonNull CustomImageView ivCloseRecord,
      @NonNull CustomImageView ivCustomIcon, @NonNull CustomLinearLayout llBack,
      @NonNull CustomLinearLayout llCancel, @NonNull CustomLinearLayout llClose,
      @NonNull CustomLinearLayout llNoData, @NonNull CustomLinearLayout llNoSearch,
      @NonNull LinearLayout llPostToMain, @NonNull RecyclerView rvCommunities,
      @NonNull CustomEditText searchView, @NonNull CustomTextView tvNoResult) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.ivCloseRecord = ivCloseRecord;
    this.ivCustomIcon = ivCustomIcon;
    this.llBack = llBack;
    this.llCancel = llCancel;
    this.llClose = llClose;
    this.llNoData = llNoData;
    this.llNoSearch = llNoSearch;
    this.llPostToMain = llPostToMain;
    this.rvCommunities = rvCommunities;
    this.searchView = searchView;
    this.tvNoResult = tvNoResult;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate fragment post to binding.
   *
   * @param inflater the inflater
   * @return the fragment post to binding
   */
  @NonNull
  public static FragmentPostToBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means LayoutInflater does not apply the root's layout_ attributes.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate fragment post to binding.
   *
   * @param inflater the inflater
   * @param parent   the parent
   * @param attachToParent whether to add the inflated view to the parent
   * @return the fragment post to binding
   */
  @NonNull
  public static FragmentPostToBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout root itself. If attachToParent
    // is true and parent is null, the call fails at parent.addView.
    View root = inflater.inflate(R.layout.fragment_post_to, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If bind throws, the root has already been added to the parent and remains there.
    return bind(root);
  }

  /**
   * Bind fragment post to binding.
   *
   * @param rootView the root view
   * @return the fragment post to binding
   */
  @NonNull
  public static FragmentPostToBinding bind(@NonNull View rootView) {
    // id is set before each lookup so that after a break it still names the absent view. For
    // example, if only llNoData is missing, the six earlier lookups pass, id holds R.id.llNoData,
    // and the message names that resource.
    int id;
    missingId: {
      id = R.id.btnNext;
      // Searches the views beneath rootView, not rootView itself; null means none of them has this
      // id.
      CustomMaterialButton btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.ivCloseRecord;
      CustomImageView ivCloseRecord = ViewBindings.findChildViewById(rootView, id);
      if (ivCloseRecord == null) {
        break missingId;
      }

      id = R.id.ivCustomIcon;
      CustomImageView ivCustomIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCustomIcon == null) {
        break missingId;
      }

      id = R.id.llBack;
      CustomLinearLayout llBack = ViewBindings.findChildViewById(rootView, id);
      if (llBack == null) {
        break missingId;
      }

      id = R.id.llCancel;
      CustomLinearLayout llCancel = ViewBindings.findChildViewById(rootView, id);
      if (llCancel == null) {
        break missingId;
      }

      id = R.id.llClose;
      CustomLinearLayout llClose = ViewBindings.findChildViewById(rootView, id);
      if (llClose == null) {
        break missingId;
      }

      id = R.id.llNoData;
      CustomLinearLayout llNoData = ViewBindings.findChildViewById(rootView, id);
      if (llNoData == null) {
        break missingId;
      }

      id = R.id.llNoSearch;
      CustomLinearLayout llNoSearch = ViewBindings.findChildViewById(rootView, id);
      if (llNoSearch == null) {
        break missingId;
      }

      id = R.id.llPostToMain;
      LinearLayout llPostToMain = ViewBindings.findChildViewById(rootView, id);
      if (llPostToMain == null) {
        break missingId;
      }

      id = R.id.rvCommunities;
      RecyclerView rvCommunities = ViewBindings.findChildViewById(rootView, id);
      if (rvCommunities == null) {
        break missingId;
      }

      id = R.id.searchView;
      CustomEditText searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.tvNoResult;
      CustomTextView tvNoResult = ViewBindings.findChildViewById(rootView, id);
      if (tvNoResult == null) {
        break missingId;
      }

      // Runs only when all twelve lookups have returned a view.
      return new FragmentPostToBinding((RelativeLayout) rootView, btnNext, ivCloseRecord,
          ivCustomIcon, llBack, llCancel, llClose, llNoData, llNoSearch, llPostToMain, rvCommunities,
          searchView, tvNoResult);
    }
    // Resolves the failing id to its resource name. The lookups after it were never made, so only
    // the first absence in this order is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
