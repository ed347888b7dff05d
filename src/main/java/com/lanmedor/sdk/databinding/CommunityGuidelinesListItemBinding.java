/*
 * Binds the community_guidelines_list_item layout's root and its four required children to typed
 * fields. inflate creates the tree and bind resolves the children in a fixed order, throwing for
 * the first one that is absent. When all four are found, the root is cast and the binding is
 * built.
 */
package com.lanmedor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmedor.sdk.R;
import com.lanmedor.sdk.ui.customview.CustomImageView;
import com.lanmedor.sdk.ui.customview.CustomLinearLayout;
import com.lanmedor.sdk.ui.customview.CustomTextView;

public final class CommunityGuidelinesListItemBinding implements ViewBinding {
  @NonNull
  public final CustomLinearLayout rootView;

  @NonNull
  public final CustomTextView guidelineDescr;

  @NonNull
  public final CustomImageView guidelineExpandArrow;

  @NonNull
  public final CustomTextView guidelineSrNo;

  @NonNull
  public final CustomTextView guidelineTitle;

  /**
   * Performs no checks of its own; bind has already verified each child before calling this.
   */
  public CommunityGuidelinesListItemBinding(@NonNull CustomLinearLayout rootView,
      @NonNull CustomTextView guidelineDescr,
      @NonNull CustomImageView guidelineExpandArrow, @NonNull CustomTextView guidelineSrNo,
      @NonNull CustomTextView guidelineTitle) {
    this.rootView = rootView;
    this.guidelineDescr = guidelineDescr;
    this.guidelineExpandArrow = guidelineExpandArrow;
    this.guidelineSrNo = guidelineSrNo;
    this.guidelineTitle = guidelineTitle;
  }

  @Override
  @NonNull
  public CustomLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommunityGuidelinesListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommunityGuidelinesListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a parent supplied, the layout's root gets LayoutParams from it, while adding it stays
    // under the caller's control through attachToParent.
    View root = inflater.inflate(R.layout.community_guidelines_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommunityGuidelinesListItemBinding bind(@NonNull View rootView) {
    int id;
    // The id is reassigned before each lookup, so a break leaves it on the first missing view. For
    // example, a layout lacking guideline_sr_no fails naming guideline_sr_no, even if
    // guideline_title is also absent.
    missingId: {
      id = R.id.guideline_descr;
      CustomTextView guidelineDescr = ViewBindings.findChildViewById(rootView, id);
      if (guidelineDescr == null) {
        break missingId;
      }

      id = R.id.guideline_expand_arrow;
      CustomImageView guidelineExpandArrow = ViewBindings.findChildViewById(rootView, id);
      if (guidelineExpandArrow == null) {
        break missingId;
      }

      id = R.id.guideline_sr_no;
      CustomTextView guidelineSrNo = ViewBindings.findChildViewById(rootView, id);
      if (guidelineSrNo == null) {
        break missingId;
      }

      id = R.id.guideline_title;
      CustomTextView guidelineTitle = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTitle == null) {
        break missingId;
      }

      // The root cast runs only after all four lookups succeed, so a root of the wrong type fails
      // here rather than before the lookups.
      return new CommunityGuidelinesListItemBinding((CustomLinearLayout) rootView, guidelineDescr,
          guidelineExpandArrow, guidelineSrNo, guidelineTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
