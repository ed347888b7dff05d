/*
 * Binds the bottom_sheet_transcription_share layout to typed fields, including three child
 * bindings for included sub-layouts. inflate builds the tree and passes its root to bind, which
 * resolves each required view in a fixed order. bind either returns a complete binding or throws
 * for the first view it cannot find. For each include, bind locates the included layout's root by
 * the include's id and delegates to that layout's own bind, so the nested bindings are fully
 * resolved before the outer one is created. All fields are final and set once in the constructor.
 */
package com.lanmedor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmedor.sdk.R;
import com.lanmedor.sdk.ui.customview.CustomCardView;
import com.lanmedor.sdk.ui.customview.CustomLinearLayout;
import com.lanmedor.sdk.ui.customview.CustomTextView;

public final class BottomSheetTranscriptionShareBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CustomCardView cvMain;

  /**
   * Child binding for an included layout; its own view fields are reached through this object
   * rather than directly on this class.
   */
  @NonNull
  public final IncludeTranscriptionTypeCardBinding includeTypeCard;

  @NonNull
  public final IncludeTranscriptionTypeTextBinding includeTypeText;

  @NonNull
  public final IncludeTranscriptionTypeThumbnailBinding includeTypeThumbnail;

  @NonNull
  public final LinearLayout llCopyLink;

  @NonNull
  public final LinearLayout llMessage;

  @NonNull
  public final LinearLayout llPreviewContainer;

  @NonNull
  public final CustomLinearLayout llScreenShotView;

  @NonNull
  public final LinearLayout llShareOptions;

  @NonNull
  public final LinearLayout llShareTo;

  @NonNull
  public final ConstraintLayout rlTapForMore;

  @NonNull
  public final CustomTextView tvTapForMore;

  /**
   * Declared as plain View, so any view carrying this id satisfies the lookup without a narrowing
   * cast.
   */
  @NonNull
  public final View viewDivider;

  @NonNull
  public final View viewSpace;

  public BottomSheetTranscriptionShareBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomCardView cvMain, @NonNull IncludeTranscriptionTypeCardBinding includeTypeCard,
      @NonNull IncludeTranscriptionTypeTextBinding includeTypeText,
      @NonNull IncludeTranscriptionTypeThumbnailBinding includeTypeThumbnail,
      @NonNull LinearLayout llCopyLink, @NonNull LinearLayout llMessage,
      @NonNull LinearLayout llPreviewContainer, @NonNull CustomLinearLayout llScreenShotView,
      @NonNull LinearLayout llShareOptions, @NonNull LinearLayout llShareTo,
      @NonNull ConstraintLayout rlTapForMore, @NonNull CustomTextView tvTapForMore,
      @NonNull View viewDivider, @NonNull View viewSpace) {
    this.rootView = rootView;
    this.cvMain = cvMain;
    this.includeTypeCard = includeTypeCard;
    this.includeTypeText = includeTypeText;
    this.includeTypeThumbnail = includeTypeThumbnail;
    this.llCopyLink = llCopyLink;
    this.llMessage = llMessage;
    this.llPreviewContainer = llPreviewContainer;
    this.llScreenShotView = llScreenShotView;
    this.llShareOptions = llShareOptions;
    this.llShareTo = llShareTo;
    this.rlTapForMore = rlTapForMore;
    this.tvTapForMore = tvTapForMore;
    this.viewDivider = viewDivider;
    this.viewSpace = viewSpace;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetTranscriptionShareBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the returned root is detached and has no container LayoutParams until
    // the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetTranscriptionShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams here; whether the root is actually added to it is
    // decided by attachToParent, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.bottom_sheet_transcription_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetTranscriptionShareBinding bind(@NonNull View rootView) {
    int id;
    // Here too, id is overwritten before every lookup, so on a break it holds the id of the step
    // that failed.
    missingId: {
      id = R.id.cvMain;
      // findChildViewById is generic, so this assignment casts the found view to CustomCardView. A
      // view of another type with this id throws ClassCastException here instead of taking the
      // missing-id path.
      CustomCardView cvMain = ViewBindings.findChildViewById(rootView, id);
      if (cvMain == null) {
        break missingId;
      }

      id = R.id.includeTypeCard;
      View includeTypeCard = ViewBindings.findChildViewById(rootView, id);
      if (includeTypeCard == null) {
        break missingId;
      }
      // The nested bind runs before the next lookup, so a view missing inside the included layout
      // throws from that bind, and the outer ids after this point are never checked.
      IncludeTranscriptionTypeCardBinding binding_includeTypeCard = IncludeTranscriptionTypeCardBinding.bind(includeTypeCard);

      id = R.id.includeTypeText;
      View includeTypeText = ViewBindings.findChildViewById(rootView, id);
      if (includeTypeText == null) {
        break missingId;
      }
      IncludeTranscriptionTypeTextBinding binding_includeTypeText = IncludeTranscriptionTypeTextBinding.bind(includeTypeText);

      id = R.id.includeTypeThumbnail;
      View includeTypeThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (includeTypeThumbnail == null) {
        break missingId;
      }
      IncludeTranscriptionTypeThumbnailBinding binding_includeTypeThumbnail = IncludeTranscriptionTypeThumbnailBinding.bind(includeTypeThumbnail);

      id = R.id.llCopyLink;
      LinearLayout llCopyLink = ViewBindings.findChildViewById(rootView, id);
      if (llCopyLink == null) {
        break missingId;
      }

      id = R.id.llMessage;
      LinearLayout llMessage = ViewBindings.findChildViewById(rootView, id);
      if (llMessage == null) {
        break missingId;
      }

      id = R.id.llPreviewContainer;
      LinearLayout llPreviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (llPreviewContainer == null) {
        break missingId;
      }

      id = R.id.llScreenShotView;
      CustomLinearLayout llScreenShotView = ViewBindings.findChildViewById(rootView, id);
      if (llScreenShotView == null) {
        break missingId;
      }

      id = R.id.llShareOptions;
      LinearLayout llShareOptions = ViewBindings.findChildViewById(rootView, id);
      if (llShareOptions == null) {
        break missingId;
      }

      id = R.id.llShareTo;
      LinearLayout llShareTo = ViewBindings.findChildViewById(rootView, id);
      if (llShareTo == null) {
        break missingId;
      }

      id = R.id.rlTapForMore;
      ConstraintLayout rlTapForMore = ViewBindings.findChildViewById(rootView, id);
      if (rlTapForMore == null) {
        break missingId;
      }

      id = R.id.tvTapForMore;
      CustomTextView tvTapForMore = ViewBindings.findChildViewById(rootView, id);
      if (tvTapForMore == null) {
        break missingId;
      }

      id = R.id.viewDivider;
      View viewDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider == null) {
        break missingId;
      }

      id = R.id.viewSpace;
      View viewSpace = ViewBindings.findChildViewById(rootView, id);
      if (viewSpace == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after every lookup has passed, so a root
      // of another type surfaces as ClassCastException at the end rather than up front.
      return new BottomSheetTranscriptionShareBinding((ConstraintLayout) rootView, cvMain,
          binding_includeTypeCard, binding_includeTypeText, binding_includeTypeThumbnail,
          llCopyLink, llMessage, llPreviewContainer, llScreenShotView, llShareOptions, llShareTo,
          rlTapForMore, tvTapForMore, viewDivider, viewSpace);
    }
    // The message is built from the id left by the failing step; for example, a missing viewSpace
    // gives a message ending in that view's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
