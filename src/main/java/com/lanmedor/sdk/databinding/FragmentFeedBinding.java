/*
 * Holds typed references to the views of the R.layout.fragment_feed layout, so callers reach them
 * without repeated lookups. A caller either inflates the layout through one of the two inflate
 * methods or passes an already-inflated root to bind. Both paths end in bind, which looks up every
 * required child by id, wraps the two included layouts in their own binding classes, and passes
 * the results to the constructor. Every field is final and set once, so an instance reflects the
 * view tree as it was at bind time. A missing child aborts binding with an exception naming the
 * absent id.
 */
package com.lanmedor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.lanmedor.sdk.R;
import com.lanmedor.sdk.common.DisplayPictureView;
import com.lanmedor.sdk.customscrollview.DiscreteScrollView;
import com.lanmedor.sdk.ui.customview.CustomCardView;
import com.lanmedor.sdk.ui.customview.CustomImageView;
import com.lanmedor.sdk.ui.customview.CustomLinearLayout;
import com.lanmedor.sdk.ui.customview.CustomTextView;

/**
 * Implements ViewBinding so code that only knows the interface can still reach the root through
 * getRoot.
 */
public final class FragmentFeedBinding implements ViewBinding {
  /**
   * The layout's outermost view; bind casts the view it is given to CoordinatorLayout, and getRoot
   * returns this same object.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final ConstraintLayout clFeedOptionsContainer;

  @NonNull
  public final CustomCardView cvFeedSelector;

  @NonNull
  public final CustomLinearLayout cvSearch;

  @NonNull
  public final CustomCardView cvWallet;

  @NonNull
  public final LottieAnimationView feedProgressBar;

  @NonNull
  public final DiscreteScrollView feedViewPager;

  /**
   * Not a View but the binding of an included layout: bind finds the include's root by id and
   * hands it to LayoutNoInternetScreenBinding.bind, so that layout's children are reached through
   * this object.
   */
  @NonNull
  public final LayoutNoInternetScreenBinding fragmentFeedNoInternet;

  @NonNull
  public final CustomImageView ivClickableMuteUnMute;

  @NonNull
  public final LottieAnimationView ivGestureLottie;

  @NonNull
  public final ImageView ivSparkScreenshot;

  @NonNull
  public final CustomImageView ivTapIcon;

  @NonNull
  public final CustomLinearLayout llClickablePostMuteUnMute;

  @NonNull
  public final DisplayPictureView llFeedSelectCommunityDp;

  @NonNull
  public final CustomCardView llNewLoop;

  @NonNull
  public final CustomLinearLayout llNoCommunityLoops;

  @NonNull
  public final LinearLayout llPlaybackSpeed;

  @NonNull
  public final FrameLayout profileFragmentContainer;

  @NonNull
  public final ProgressBar progressTimer;

  @NonNull
  public final RelativeLayout relativeNonetowrk;

  @NonNull
  public final RelativeLayout rlGestures;

  @NonNull
  public final RelativeLayout rlHeaderTop;

  @NonNull
  public final RelativeLayout rlMain;

  @NonNull
  public final RelativeLayout rlTop;

  /**
   * Same pattern as fragmentFeedNoInternet: a TutorialRepostBinding built from the view found
   * under R.id.tutorialRepost.
   */
  @NonNull
  public final TutorialRepostBinding tutorialRepost;

  @NonNull
  public final CustomTextView tvFeedType;

  @NonNull
  public final CustomTextView tvGestureText;

  @NonNull
  public final CustomTextView tvNoCommLoopsDesc;

  @NonNull
  public final CustomTextView tvNoCommLoopsTitle;

  @NonNull
  public final CustomTextView tvWalletAmount;

  /**
   * Stores references only and does no lookups or checks, so a caller other than bind must supply
   * views from the same inflated tree for the fields to agree with each other.
   */
  public FragmentFeedBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConstraintLayout clFeedOptionsContainer, @NonNull CustomCardView cvFeedSelector,
      @NonNull CustomLinearLayout cvSearch, @NonNull CustomCardView cvWallet,
      @NonNull LottieAnimationView feedProgressBar, @NonNull DiscreteScrollView feedViewPager,
      @NonNull LayoutNoInternetScreenBinding fragmentFeedNoInternet,
      @NonNull CustomImageView ivClickableMuteUnMute, @NonNull LottieAnimationView ivGestureLottie,
      @NonNull ImageView ivSparkScreenshot, @NonNull CustomImageView ivTapIcon,
      @NonNull CustomLinearLayout llClickablePostMuteUnMute,
      @NonNull DisplayPictureView llFeedSelectCommunityDp, @NonNull CustomCardView llNewLoop,
      @NonNull CustomLinearLayout llNoCommunityLoops, @NonNull LinearLayout llPlaybackSpeed,
      @NonNull FrameLayout profileFragmentContainer, @NonNull ProgressBar progressTimer,
      @NonNull RelativeLayout relativeNonetowrk, @NonNull RelativeLayout rlGestures,
      @NonNull RelativeLayout rlHeaderTop, @NonNull RelativeLayout rlMain,
      @NonNull RelativeLayout rlTop, @NonNull TutorialRepostBinding tutorialRepost,
      @NonNull CustomTextView tvFeedType, @NonNull CustomTextView tvGestureText,
      @NonNull CustomTextView tvNoCommLoopsDesc, @NonNull CustomTextView tvNoCommLoopsTitle,
      @NonNull CustomTextView tvWalletAmount) {
    this.rootView = rootView;
    this.clFeedOptionsContainer = clFeedOptionsContainer;
    this.cvFeedSelector = cvFeedSelector;
    this.cvSearch = cvSearch;
    this.cvWallet = cvWallet;
    this.feedProgressBar = feedProgressBar;
    this.feedViewPager = feedViewPager;
    this.fragmentFeedNoInternet = fragmentFeedNoInternet;
    this.ivClickableMuteUnMute = ivClickableMuteUnMute;
    this.ivGestureLottie = ivGestureLottie;
    this.ivSparkScreenshot = ivSparkScreenshot;
    this.ivTapIcon = ivTapIcon;
    this.llClickablePostMuteUnMute = llClickablePostMuteUnMute;
    this.llFeedSelectCommunityDp = llFeedSelectCommunityDp;
    this.llNewLoop = llNewLoop;
    this.llNoCommunityLoops = llNoCommunityLoops;
    this.llPlaybackSpeed = llPlaybackSpeed;
    this.profileFragmentContainer = profileFragmentContainer;
    this.progressTimer = progressTimer;
    this.relativeNonetowrk = relativeNonetowrk;
    this.rlGestures = rlGestures;
    this.rlHeaderTop = rlHeaderTop;
    this.rlMain = rlMain;
    this.rlTop = rlTop;
    this.tutorialRepost = tutorialRepost;
    this.tvFeedType = tvFeedType;
    this.tvGestureText = tvGestureText;
    this.tvNoCommLoopsDesc = tvNoCommLoopsDesc;
    this.tvNoCommLoopsTitle = tvNoCommLoopsTitle;
    this.tvWalletAmount = tvWalletAmount;
  }

  /**
   * The return type is narrowed from the interface's View to CoordinatorLayout, letting callers
   * use the coordinator API without a cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static FragmentFeedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false so the inflater returns the layout's own root rather than the
   * parent; a non-null parent still supplies layout params for that root. When attachToParent is
   * true, parent must be non-null, because the root is then added to it by hand.
   */
  @NonNull
  public static FragmentFeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_feed, parent, false);
    if (attachToParent) {
      // Added after inflation, so the root becomes the last child of parent.
      parent.addView(root);
    }
    // All lookups go through bind, so an inflated layout that lacks a required id fails here
    // exactly as a hand-supplied root would.
    return bind(root);
  }

  /**
   * Accepts a view tree inflated elsewhere, such as one a fragment has already created. rootView
   * must be a CoordinatorLayout, or the cast before the constructor call throws
   * ClassCastException.
   */
  @NonNull
  public static FragmentFeedBinding bind(@NonNull View rootView) {
    // Holds the id being looked up at each step, so that after a break it names exactly the view
    // that was not found.
    int id;
    // Each failed lookup breaks out of this labeled block instead of returning, which sends
    // control to the shared error path after it. The success path returns from inside the block
    // and never reaches that code.
    missingId: {
      id = R.id.clFeedOptionsContainer;
      // findChildViewById searches below rootView and returns null when nothing matches; every
      // null check below relies on that signal.
      ConstraintLayout clFeedOptionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (clFeedOptionsContainer == null) {
        // A break skips every later lookup, so one call never reports more than one missing id.
        break missingId;
      }

      id = R.id.cvFeedSelector;
      CustomCardView cvFeedSelector = ViewBindings.findChildViewById(rootView, id);
      if (cvFeedSelector == null) {
        break missingId;
      }

      id = R.id.cvSearch;
      CustomLinearLayout cvSearch = ViewBindings.findChildViewById(rootView, id);
      if (cvSearch == null) {
        break missingId;
      }

      id = R.id.cvWallet;
      CustomCardView cvWallet = ViewBindings.findChildViewById(rootView, id);
      if (cvWallet == null) {
        break missingId;
      }

      id = R.id.feedProgressBar;
      LottieAnimationView feedProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (feedProgressBar == null) {
        break missingId;
      }

      id = R.id.feedViewPager;
      DiscreteScrollView feedViewPager = ViewBindings.findChildViewById(rootView, id);
      if (feedViewPager == null) {
        break missingId;
      }

      id = R.id.fragment_feed_no_internet;
      // Looked up as a plain View because it is the root of an included layout; it is wrapped only
      // after the null check passes.
      View fragmentFeedNoInternet = ViewBindings.findChildViewById(rootView, id);
      if (fragmentFeedNoInternet == null) {
        break missingId;
      }
      // Built right after its null check and before the remaining lookups, so
      // LayoutNoInternetScreenBinding.bind has already run even when a later lookup fails.
      LayoutNoInternetScreenBinding binding_fragmentFeedNoInternet = LayoutNoInternetScreenBinding.bind(fragmentFeedNoInternet);

      id = R.id.ivClickableMuteUnMute;
      CustomImageView ivClickableMuteUnMute = ViewBindings.findChildViewById(rootView, id);
      if (ivClickableMuteUnMute == null) {
        break missingId;
      }

      id = R.id.ivGestureLottie;
      LottieAnimationView ivGestureLottie = ViewBindings.findChildViewById(rootView, id);
      if (ivGestureLottie == null) {
        break missingId;
      }

      id = R.id.ivSparkScreenshot;
      ImageView ivSparkScreenshot = ViewBindings.findChildViewById(rootView, id);
      if (ivSparkScreenshot == null) {
        break missingId;
      }

      id = R.id.ivTapIcon;
      CustomImageView ivTapIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivTapIcon == null) {
        break missingId;
      }

      id = R.id.llClickablePostMuteUnMute;
      CustomLinearLayout llClickablePostMuteUnMute = ViewBindings.findChildViewById(rootView, id);
      if (llClickablePostMuteUnMute == null) {
        break missingId;
      }

      id = R.id.llFeedSelectCommunityDp;
      DisplayPictureView llFeedSelectCommunityDp = ViewBindings.findChildViewById(rootView, id);
      if (llFeedSelectCommunityDp == null) {
        break missingId;
      }

      id = R.id.llNewLoop;
      CustomCardView llNewLoop = ViewBindings.findChildViewById(rootView, id);
      if (llNewLoop == null) {
        break missingId;
      }

      id = R.id.llNoCommunityLoops;
      CustomLinearLayout llNoCommunityLoops = ViewBindings.findChildViewById(rootView, id);
      if (llNoCommunityLoops == null) {
        break missingId;
      }

      id = R.id.llPlaybackSpeed;
      LinearLayout llPlaybackSpeed = ViewBindings.findChildViewById(rootView, id);
      if (llPlaybackSpeed == null) {
        break missingId;
      }

      id = R.id.profile_fragment_container;
      FrameLayout profileFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (profileFragmentContainer == null) {
        break missingId;
      }

      id = R.id.progressTimer;
      ProgressBar progressTimer = ViewBindings.findChildViewById(rootView, id);
      if (progressTimer == null) {
        break missingId;
      }

      id = R.id.relative_nonetowrk;
      RelativeLayout relativeNonetowrk = ViewBindings.findChildViewById(rootView, id);
      if (relativeNonetowrk == null) {
        break missingId;
      }

      id = R.id.rlGestures;
      RelativeLayout rlGestures = ViewBindings.findChildViewById(rootView, id);
      if (rlGestures == null) {
        break missingId;
      }

      id = R.id.rlHeaderTop;
      RelativeLayout rlHeaderTop = ViewBindings.findChildViewById(rootView, id);
      if (rlHeaderTop == null) {
        break missingId;
      }

      id = R.id.rlMain;
      RelativeLayout rlMain = ViewBindings.findChildViewById(rootView, id);
      if (rlMain == null) {
        break missingId;
      }

      id = R.id.rlTop;
      RelativeLayout rlTop = ViewBindings.findChildViewById(rootView, id);
      if (rlTop == null) {
        break missingId;
      }

      id = R.id.tutorialRepost;
      View tutorialRepost = ViewBindings.findChildViewById(rootView, id);
      if (tutorialRepost == null) {
        break missingId;
      }
      // Also built before the text views below are looked up, so TutorialRepostBinding.bind runs
      // even if one of those later lookups then breaks out.
      TutorialRepostBinding binding_tutorialRepost = TutorialRepostBinding.bind(tutorialRepost);

      id = R.id.tvFeedType;
      CustomTextView tvFeedType = ViewBindings.findChildViewById(rootView, id);
      if (tvFeedType == null) {
        break missingId;
      }

      id = R.id.tvGestureText;
      CustomTextView tvGestureText = ViewBindings.findChildViewById(rootView, id);
      if (tvGestureText == null) {
        break missingId;
      }

      id = R.id.tvNoCommLoopsDesc;
      CustomTextView tvNoCommLoopsDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvNoCommLoopsDesc == null) {
        break missingId;
      }

      id = R.id.tvNoCommLoopsTitle;
      CustomTextView tvNoCommLoopsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNoCommLoopsTitle == null) {
        break missingId;
      }

      id = R.id.tvWalletAmount;
      CustomTextView tvWalletAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvWalletAmount == null) {
        break missingId;
      }

      // Reached only when all 29 lookups succeeded. The argument order must match the
      // constructor's parameter order exactly, because many neighbouring parameters share a type
      // and a swap would still compile.
      return new FragmentFeedBinding((CoordinatorLayout) rootView, clFeedOptionsContainer,
          cvFeedSelector, cvSearch, cvWallet, feedProgressBar, feedViewPager,
          binding_fragmentFeedNoInternet, ivClickableMuteUnMute, ivGestureLottie,
          ivSparkScreenshot, ivTapIcon, llClickablePostMuteUnMute, llFeedSelectCommunityDp,
          llNewLoop, llNoCommunityLoops, llPlaybackSpeed, profileFragmentContainer, progressTimer,
          relativeNonetowrk, rlGestures, rlHeaderTop, rlMain, rlTop, binding_tutorialRepost,
          tvFeedType, tvGestureText, tvNoCommLoopsDesc, tvNoCommLoopsTitle, tvWalletAmount);
    }
    // Reached only after a break, when id holds the first absent id in lookup order. For example,
    // if clFeedOptionsContainer and cvFeedSelector are found but cvSearch is not, id equals
    // R.id.cvSearch, and the name resolves to the form package:id/cvSearch.
    String missingId = rootView.getResources().getResourceName(id);
    // The resource name is appended to the message, so the failure states which view is absent
    // without anyone mapping a numeric id by hand.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
