/*
 * Gives typed access to the views of the activity_transcription_share layout. Either inflate
 * overload builds the tree and passes its root to bind. bind looks up eight child views by ID in a
 * fixed order and builds the binding only after all of them are found. The root RelativeLayout
 * fills both rootView and main. A missing child stops the lookups at once and is reported by its
 * resource name.
 */
package com.lanmedor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmedor.sdk.R;
import com.lanmedor.sdk.ui.customview.CustomImageView;
import com.lanmedor.sdk.ui.customview.CustomMaterialCardView;
import com.lanmedor.sdk.ui.customview.CustomTextView;

public final class ActivityTranscriptionShareBinding implements ViewBinding {
  public final RelativeLayout rootView;

  /**
   * Each child field is final and set once by the constructor, so a binding never switches to
   * other views; binding a new tree means calling bind again.
   */
  public final CustomMaterialCardView cvShare;

  public final CustomImageView ivBack;

  public final LinearLayout llBg;

  public final RelativeLayout main;

  public final RelativeLayout rlBottom;

  public final RelativeLayout rlTop;

  public final RecyclerView rvTranscriptions;

  public final CustomTextView tvLinesCount;

  public final CustomTextView tvSelectTranscript;

  public ActivityTranscriptionShareBinding(RelativeLayout rootView,
      CustomMaterialCardView cvShare, CustomImageView ivBack,
      LinearLayout llBg, RelativeLayout main, RelativeLayout rlBottom,
      RelativeLayout rlTop, RecyclerView rvTranscriptions,
      CustomTextView tvLinesCount, CustomTextView tvSelectTranscript) {
    this.rootView = rootView;
    this.cvShare = cvShare;
    this.ivBack = ivBack;
    this.llBg = llBg;
    this.main = main;
    this.rlBottom = rlBottom;
    this.rlTop = rlTop;
    this.rvTranscriptions = rvTranscriptions;
    this.tvLinesCount = tvLinesCount;
    this.tvSelectTranscript = tvSelectTranscript;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ActivityTranscriptionShareBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent supplies layout parameters during inflation even when attachToParent is false. It must
   * be non-null whenever attachToParent is true, or addView throws.
   */
  public static ActivityTranscriptionShareBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_transcription_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityTranscriptionShareBinding bind(View rootView) {
    int id;
    // Labelled block: each lookup first stores its ID in id, so a break leaves id holding the ID
    // of the first view not found, which the code after the block turns into the error message.
    missingId: {
      id = R.id.cvShare;
      CustomMaterialCardView cvShare = ViewBindings.findChildViewById(rootView, id);
      if (cvShare == null) {
        break missingId;
      }

      id = R.id.ivBack;
      CustomImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.llBg;
      LinearLayout llBg = ViewBindings.findChildViewById(rootView, id);
      if (llBg == null) {
        break missingId;
      }

      // main is the root cast rather than a lookup, so it can never be missing; if the inflated
      // root is not a RelativeLayout, this cast throws ClassCastException instead of the
      // NullPointerException below.
      RelativeLayout main = (RelativeLayout) rootView;

      id = R.id.rlBottom;
      RelativeLayout rlBottom = ViewBindings.findChildViewById(rootView, id);
      if (rlBottom == null) {
        break missingId;
      }

      id = R.id.rlTop;
      RelativeLayout rlTop = ViewBindings.findChildViewById(rootView, id);
      if (rlTop == null) {
        break missingId;
      }

      id = R.id.rvTranscriptions;
      RecyclerView rvTranscriptions = ViewBindings.findChildViewById(rootView, id);
      if (rvTranscriptions == null) {
        break missingId;
      }

      id = R.id.tvLinesCount;
      CustomTextView tvLinesCount = ViewBindings.findChildViewById(rootView, id);
      if (tvLinesCount == null) {
        break missingId;
      }

      id = R.id.tvSelectTranscript;
      CustomTextView tvSelectTranscript = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectTranscript == null) {
        break missingId;
      }

      return new ActivityTranscriptionShareBinding((RelativeLayout) rootView, cvShare, ivBack, llBg,
          main, rlBottom, rlTop, rvTranscriptions, tvLinesCount, tvSelectTranscript);
    }
    // getResourceName turns the numeric ID into its package:type/entry form; for example, a
    // missing rvTranscriptions yields a name ending in id/rvTranscriptions.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
