/*
 * Gives typed, final references to every view that the discover_video_item layout needs, so
 * callers avoid repeated id lookups. The inflate methods build the view tree from
 * R.layout.discover_video_item and can attach it to a parent. They then call bind, which finds
 * each required child by id and passes them all to the constructor. bind can also be called
 * directly on a view tree that was inflated elsewhere. Two included sub-layouts are wrapped in
 * their own binding classes, so their children are reached through includeCommLoop and
 * includeLoop. A missing required view makes bind throw rather than return a partial binding.
 */
package com.lanmedor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmedor.sdk.R;
import com.lanmedor.sdk.common.BrandProfileBadgeView;
import com.lanmedor.sdk.common.DisplayPictureView;
import com.lanmedor.sdk.common.TextureImageView;
import com.lanmedor.sdk.ui.customview.CustomCardView;
import com.lanmedor.sdk.ui.customview.CustomDescriptionTextView;
import com.lanmedor.sdk.ui.customview.CustomImageView;
import com.lanmedor.sdk.ui.customview.CustomLinearLayout;
import com.lanmedor.sdk.ui.customview.CustomTextView;
import com.lanmedor.sdk.ui.customview.SparkView;
import com.facebook.shimmer.ShimmerFrameLayout;

/**
 * Holds one final field per view, fixed at construction; built through bind, every field is
 * non-null because bind checks each view before constructing.
 */
public final class DiscoverVideoItemBinding implements ViewBinding {
  /**
   * The root of the inflated tree; it is the same object as flMain, since bind uses the root
   * itself for both.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final CustomCardView cardAdCTA;

  @NonNull
  public final CustomCardView cardAdLinkOutPreview;

  @NonNull
  public final CustomCardView cardCTA;

  @NonNull
  public final CustomCardView cardLinkOutPreview;

  @NonNull
  public final CustomCardView cardReposted;

  /**
   * Not a separate child but the root again: bind takes it from the root rather than by id lookup,
   * so it can never be the view reported as missing.
   */
  @NonNull
  public final FrameLayout flMain;

  /**
   * Binding for the included comm loop layout; the views inside that include are reached through
   * this object, not as fields of this class.
   */
  @NonNull
  public final IncludeCommLoopFeedBinding includeCommLoop;

  /**
   * Binding for the other included layout, resolved the same way as includeCommLoop.
   */
  @NonNull
  public final IncludeLoopFeedBinding includeLoop;

  @NonNull
  public final CustomImageView ivCC;

  @NonNull
  public final CustomImageView ivMuteIcon;

  @NonNull
  public final CustomImageView ivRTLink;

  @NonNull
  public final CustomImageView ivRTMoreOptions;

  @NonNull
  public final CustomImageView ivRTRepost;

  @NonNull
  public final CustomImageView ivRTShare;

  @NonNull
  public final TextureImageView ivThumbnail;

  @NonNull
  public final CustomLinearLayout llComments;

  @NonNull
  public final BrandProfileBadgeView llProfileBadge;

  @NonNull
  public final RelativeLayout llRTAnimLayout;

  @NonNull
  public final CustomLinearLayout llRTBottomInnerLayout;

  @NonNull
  public final CustomLinearLayout llRTBottomLayout;

  @NonNull
  public final CustomLinearLayout llRTOptions;

  @NonNull
  public final CustomLinearLayout llRTSpark;

  @NonNull
  public final BrandProfileBadgeView llRepostProfileBadge;

  @NonNull
  public final DisplayPictureView llUserDp;

  @NonNull
  public final CustomLinearLayout llVideoUnavailable;

  @NonNull
  public final CustomLinearLayout llWhoCanSeeRT;

  @NonNull
  public final RelativeLayout rlAdLinkOuts;

  @NonNull
  public final RelativeLayout rlOverlay;

  @NonNull
  public final RelativeLayout rlRTDesc;

  @NonNull
  public final RecyclerView rvAdLinkOutPreview;

  @NonNull
  public final RecyclerView rvLinkOutPreview;

  @NonNull
  public final ShimmerFrameLayout shimmerLoopFiller;

  @NonNull
  public final SparkView sparkViewRT;

  @NonNull
  public final CustomTextView tvAdCTAText;

  @NonNull
  public final CustomTextView tvCTAText;

  @NonNull
  public final CustomTextView tvComments;

  @NonNull
  public final CustomTextView tvOgOwnerName;

  @NonNull
  public final CustomDescriptionTextView tvRTDesc;

  @NonNull
  public final CustomDescriptionTextView tvRTDescSingle;

  @NonNull
  public final CustomTextView tvRTOwnerConversationAt;

  @NonNull
  public final CustomTextView tvRTRecordedByText;

  @NonNull
  public final CustomTextView tvRTSparks;

  @NonNull
  public final CustomTextView tvRTUserName;

  @NonNull
  public final PlayerView videoView;

  /**
   * Assigns each argument to the field of the same name and does no checking of its own; the
   * non-null guarantee comes from bind, which checks every view before calling here. The argument
   * order must match the call in bind, since many arguments share a type and a swap between two of
   * them would still compile.
   */
  public DiscoverVideoItemBinding(@NonNull FrameLayout rootView, @NonNull CustomCardView cardAdCTA,
      @NonNull CustomCardView cardAdLinkOutPreview, @NonNull CustomCardView cardCTA,
      @NonNull CustomCardView cardLinkOutPreview, @NonNull CustomCardView cardReposted,
      @NonNull FrameLayout flMain, @NonNull IncludeCommLoopFeedBinding includeCommLoop,
      @NonNull IncludeLoopFeedBinding includeLoop, @NonNull CustomImageView ivCC,
      @NonNull CustomImageView ivMuteIcon, @NonNull CustomImageView ivRTLink,
      @NonNull CustomImageView ivRTMoreOptions, @NonNull CustomImageView ivRTRepost,
      @NonNull CustomImageView ivRTShare, @NonNull TextureImageView ivThumbnail,
      @NonNull CustomLinearLayout llComments, @NonNull BrandProfileBadgeView llProfileBadge,
      @NonNull RelativeLayout llRTAnimLayout, @NonNull CustomLinearLayout llRTBottomInnerLayout,
      @NonNull CustomLinearLayout llRTBottomLayout, @NonNull CustomLinearLayout llRTOptions,
      @NonNull CustomLinearLayout llRTSpark, @NonNull BrandProfileBadgeView llRepostProfileBadge,
      @NonNull DisplayPictureView llUserDp, @NonNull CustomLinearLayout llVideoUnavailable,
      @NonNull CustomLinearLayout llWhoCanSeeRT, @NonNull RelativeLayout rlAdLinkOuts,
      @NonNull RelativeLayout rlOverlay, @NonNull RelativeLayout rlRTDesc,
      @NonNull RecyclerView rvAdLinkOutPreview, @NonNull RecyclerView rvLinkOutPreview,
      @NonNull ShimmerFrameLayout shimmerLoopFiller, @NonNull SparkView sparkViewRT,
      @NonNull CustomTextView tvAdCTAText, @NonNull CustomTextView tvCTAText,
      @NonNull CustomTextView tvComments, @NonNull CustomTextView tvOgOwnerName,
      @NonNull CustomDescriptionTextView tvRTDesc,
      @NonNull CustomDescriptionTextView tvRTDescSingle,
      @NonNull CustomTextView tvRTOwnerConversationAt,
      @NonNull CustomTextView tvRTRecordedByText, @NonNull CustomTextView tvRTSparks,
      @NonNull CustomTextView tvRTUserName, @NonNull PlayerView videoView) {
    this.rootView = rootView;
    this.cardAdCTA = cardAdCTA;
    this.cardAdLinkOutPreview = cardAdLinkOutPreview;
    this.cardCTA = cardCTA;
    this.cardLinkOutPreview = cardLinkOutPreview;
    this.cardReposted = cardReposted;
    this.flMain = flMain;
    this.includeCommLoop = includeCommLoop;
    this.includeLoop = includeLoop;
    this.ivCC = ivCC;
    this.ivMuteIcon = ivMuteIcon;
    this.ivRTLink = ivRTLink;
    this.ivRTMoreOptions = ivRTMoreOptions;
    this.ivRTRepost = ivRTRepost;
    this.ivRTShare = ivRTShare;
    this.ivThumbnail = ivThumbnail;
    this.llComments = llComments;
    this.llProfileBadge = llProfileBadge;
    this.llRTAnimLayout = llRTAnimLayout;
    this.llRTBottomInnerLayout = llRTBottomInnerLayout;
    this.llRTBottomLayout = llRTBottomLayout;
    this.llRTOptions = llRTOptions;
    this.llRTSpark = llRTSpark;
    this.llRepostProfileBadge = llRepostProfileBadge;
    this.llUserDp = llUserDp;
    this.llVideoUnavailable = llVideoUnavailable;
    this.llWhoCanSeeRT = llWhoCanSeeRT;
    this.rlAdLinkOuts = rlAdLinkOuts;
    this.rlOverlay = rlOverlay;
    this.rlRTDesc = rlRTDesc;
    this.rvAdLinkOutPreview = rvAdLinkOutPreview;
    this.rvLinkOutPreview = rvLinkOutPreview;
    this.shimmerLoopFiller = shimmerLoopFiller;
    this.sparkViewRT = sparkViewRT;
    this.tvAdCTAText = tvAdCTAText;
    this.tvCTAText = tvCTAText;
    this.tvComments = tvComments;
    this.tvOgOwnerName = tvOgOwnerName;
    this.tvRTDesc = tvRTDesc;
    this.tvRTDescSingle = tvRTDescSingle;
    this.tvRTOwnerConversationAt = tvRTOwnerConversationAt;
    this.tvRTRecordedByText = tvRTRecordedByText;
    this.tvRTSparks = tvRTSparks;
    this.tvRTUserName = tvRTUserName;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the FrameLayout itself; the narrower return type is allowed because ViewBinding
    // declares getRoot as returning View.
    return rootView;
  }

  @NonNull
  public static DiscoverVideoItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is not attached and, with no parent,
    // LayoutInflater does not turn the layout_ attributes on the layout's root element into layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiscoverVideoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false so that the call returns the layout's own root
    // rather than the parent; a given parent still supplies the layout params for that root.
    View root = inflater.inflate(R.layout.discover_video_item, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs whether or not the root was attached, so both paths apply the same checks to the
    // same tree.
    return bind(root);
  }

  @NonNull
  public static DiscoverVideoItemBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first one missing breaks out with its id.
    int id;
    // The labeled block lets any failed lookup jump straight to the error code after it; a
    // successful run never leaves the block except through the return at its end.
    missingId: {
      // id is set before each lookup so that, after a break, it still holds the id of the view
      // that was not found.
      id = R.id.cardAdCTA;
      // findChildViewById searches the children of rootView for this id and returns null when none
      // matches, which is what each null check below relies on.
      CustomCardView cardAdCTA = ViewBindings.findChildViewById(rootView, id);
      if (cardAdCTA == null) {
        break missingId;
      }

      id = R.id.cardAdLinkOutPreview;
      CustomCardView cardAdLinkOutPreview = ViewBindings.findChildViewById(rootView, id);
      if (cardAdLinkOutPreview == null) {
        break missingId;
      }

      id = R.id.cardCTA;
      CustomCardView cardCTA = ViewBindings.findChildViewById(rootView, id);
      if (cardCTA == null) {
        break missingId;
      }

      id = R.id.cardLinkOutPreview;
      CustomCardView cardLinkOutPreview = ViewBindings.findChildViewById(rootView, id);
      if (cardLinkOutPreview == null) {
        break missingId;
      }

      id = R.id.cardReposted;
      CustomCardView cardReposted = ViewBindings.findChildViewById(rootView, id);
      if (cardReposted == null) {
        break missingId;
      }

      // The root itself serves as flMain, so no lookup is done; if the root is not a FrameLayout,
      // this cast throws ClassCastException instead of the missing-view exception.
      FrameLayout flMain = (FrameLayout) rootView;

      id = R.id.includeCommLoop;
      // The include is found as a plain View first, because its concrete type comes from the
      // included layout rather than from this one.
      View includeCommLoop = ViewBindings.findChildViewById(rootView, id);
      if (includeCommLoop == null) {
        break missingId;
      }
      // The included layout's own binding class resolves the children inside that include.
      IncludeCommLoopFeedBinding binding_includeCommLoop = IncludeCommLoopFeedBinding.bind(includeCommLoop);

      id = R.id.includeLoop;
      View includeLoop = ViewBindings.findChildViewById(rootView, id);
      if (includeLoop == null) {
        break missingId;
      }
      // Same two-step handling as includeCommLoop: find the include's root by id, then wrap it.
      IncludeLoopFeedBinding binding_includeLoop = IncludeLoopFeedBinding.bind(includeLoop);

      // Lookups run in the order of the id names as ASCII sorts them. If llRTSpark and
      // llRepostProfileBadge are both absent, only llRTSpark is reported, because uppercase T
      // sorts before lowercase e.
      id = R.id.ivCC;
      CustomImageView ivCC = ViewBindings.findChildViewById(rootView, id);
      if (ivCC == null) {
        break missingId;
      }

      id = R.id.ivMuteIcon;
      CustomImageView ivMuteIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivMuteIcon == null) {
        break missingId;
      }

      id = R.id.ivRTLink;
      CustomImageView ivRTLink = ViewBindings.findChildViewById(rootView, id);
      if (ivRTLink == null) {
        break missingId;
      }

      id = R.id.ivRTMoreOptions;
      CustomImageView ivRTMoreOptions = ViewBindings.findChildViewById(rootView, id);
      if (ivRTMoreOptions == null) {
        break missingId;
      }

      id = R.id.ivRTRepost;
      CustomImageView ivRTRepost = ViewBindings.findChildViewById(rootView, id);
      if (ivRTRepost == null) {
        break missingId;
      }

      id = R.id.ivRTShare;
      CustomImageView ivRTShare = ViewBindings.findChildViewById(rootView, id);
      if (ivRTShare == null) {
        break missingId;
      }

      id = R.id.ivThumbnail;
      TextureImageView ivThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivThumbnail == null) {
        break missingId;
      }

      id = R.id.llComments;
      CustomLinearLayout llComments = ViewBindings.findChildViewById(rootView, id);
      if (llComments == null) {
        break missingId;
      }

      id = R.id.llProfileBadge;
      BrandProfileBadgeView llProfileBadge = ViewBindings.findChildViewById(rootView, id);
      if (llProfileBadge == null) {
        break missingId;
      }

      id = R.id.llRTAnimLayout;
      RelativeLayout llRTAnimLayout = ViewBindings.findChildViewById(rootView, id);
      if (llRTAnimLayout == null) {
        break missingId;
      }

      id = R.id.llRTBottomInnerLayout;
      CustomLinearLayout llRTBottomInnerLayout = ViewBindings.findChildViewById(rootView, id);
      if (llRTBottomInnerLayout == null) {
        break missingId;
      }

      id = R.id.llRTBottomLayout;
      CustomLinearLayout llRTBottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (llRTBottomLayout == null) {
        break missingId;
      }

      id = R.id.llRTOptions;
      CustomLinearLayout llRTOptions = ViewBindings.findChildViewById(rootView, id);
      if (llRTOptions == null) {
        break missingId;
      }

      id = R.id.llRTSpark;
      CustomLinearLayout llRTSpark = ViewBindings.findChildViewById(rootView, id);
      if (llRTSpark == null) {
        break missingId;
      }

      id = R.id.llRepostProfileBadge;
      BrandProfileBadgeView llRepostProfileBadge = ViewBindings.findChildViewById(rootView, id);
      if (llRepostProfileBadge == null) {
        break missingId;
      }

      id = R.id.llUserDp;
      DisplayPictureView llUserDp = ViewBindings.findChildViewById(rootView, id);
      if (llUserDp == null) {
        break missingId;
      }

      id = R.id.llVideoUnavailable;
      CustomLinearLayout llVideoUnavailable = ViewBindings.findChildViewById(rootView, id);
      if (llVideoUnavailable == null) {
        break missingId;
      }

      id = R.id.llWhoCanSeeRT;
      CustomLinearLayout llWhoCanSeeRT = ViewBindings.findChildViewById(rootView, id);
      if (llWhoCanSeeRT == null) {
        break missingId;
      }

      id = R.id.rlAdLinkOuts;
      RelativeLayout rlAdLinkOuts = ViewBindings.findChildViewById(rootView, id);
      if (rlAdLinkOuts == null) {
        break missingId;
      }

      id = R.id.rlOverlay;
      RelativeLayout rlOverlay = ViewBindings.findChildViewById(rootView, id);
      if (rlOverlay == null) {
        break missingId;
      }

      id = R.id.rlRTDesc;
      RelativeLayout rlRTDesc = ViewBindings.findChildViewById(rootView, id);
      if (rlRTDesc == null) {
        break missingId;
      }

      id = R.id.rvAdLinkOutPreview;
      RecyclerView rvAdLinkOutPreview = ViewBindings.findChildViewById(rootView, id);
      if (rvAdLinkOutPreview == null) {
        break missingId;
      }

      id = R.id.rvLinkOutPreview;
      RecyclerView rvLinkOutPreview = ViewBindings.findChildViewById(rootView, id);
      if (rvLinkOutPreview == null) {
        break missingId;
      }

      id = R.id.shimmerLoopFiller;
      ShimmerFrameLayout shimmerLoopFiller = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLoopFiller == null) {
        break missingId;
      }

      id = R.id.sparkViewRT;
      SparkView sparkViewRT = ViewBindings.findChildViewById(rootView, id);
      if (sparkViewRT == null) {
        break missingId;
      }

      id = R.id.tvAdCTAText;
      CustomTextView tvAdCTAText = ViewBindings.findChildViewById(rootView, id);
      if (tvAdCTAText == null) {
        break missingId;
      }

      id = R.id.tvCTAText;
      CustomTextView tvCTAText = ViewBindings.findChildViewById(rootView, id);
      if (tvCTAText == null) {
        break missingId;
      }

      id = R.id.tvComments;
      CustomTextView tvComments = ViewBindings.findChildViewById(rootView, id);
      if (tvComments == null) {
        break missingId;
      }

      id = R.id.tvOgOwnerName;
      CustomTextView tvOgOwnerName = ViewBindings.findChildViewById(rootView, id);
      if (tvOgOwnerName == null) {
        break missingId;
      }

      id = R.id.tvRTDesc;
      CustomDescriptionTextView tvRTDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvRTDesc == null) {
        break missingId;
      }

      id = R.id.tvRTDescSingle;
      CustomDescriptionTextView tvRTDescSingle = ViewBindings.findChildViewById(rootView, id);
      if (tvRTDescSingle == null) {
        break missingId;
      }

      id = R.id.tvRTOwnerConversationAt;
      CustomTextView tvRTOwnerConversationAt = ViewBindings.findChildViewById(rootView, id);
      if (tvRTOwnerConversationAt == null) {
        break missingId;
      }

      id = R.id.tvRTRecordedByText;
      CustomTextView tvRTRecordedByText = ViewBindings.findChildViewById(rootView, id);
      if (tvRTRecordedByText == null) {
        break missingId;
      }

      id = R.id.tvRTSparks;
      CustomTextView tvRTSparks = ViewBindings.findChildViewById(rootView, id);
      if (tvRTSparks == null) {
        break missingId;
      }

      id = R.id.tvRTUserName;
      CustomTextView tvRTUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvRTUserName == null) {
        break missingId;
      }

      id = R.id.videoView;
      // The last required view; getting past this check means every lookup in the block succeeded.
      PlayerView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // rootView is cast and passed again as the first argument, so rootView and flMain end up
      // pointing at the same FrameLayout.
      return new DiscoverVideoItemBinding((FrameLayout) rootView, cardAdCTA, cardAdLinkOutPreview,
          cardCTA, cardLinkOutPreview, cardReposted, flMain, binding_includeCommLoop,
          binding_includeLoop, ivCC, ivMuteIcon, ivRTLink, ivRTMoreOptions, ivRTRepost, ivRTShare,
          ivThumbnail, llComments, llProfileBadge, llRTAnimLayout, llRTBottomInnerLayout,
          llRTBottomLayout, llRTOptions, llRTSpark, llRepostProfileBadge, llUserDp,
          llVideoUnavailable, llWhoCanSeeRT, rlAdLinkOuts, rlOverlay, rlRTDesc, rvAdLinkOutPreview,
          rvLinkOutPreview, shimmerLoopFiller, sparkViewRT, tvAdCTAText, tvCTAText, tvComments,
          tvOgOwnerName, tvRTDesc, tvRTDescSingle, tvRTOwnerConversationAt, tvRTRecordedByText,
          tvRTSparks, tvRTUserName, videoView);
    }
    // Only reached through a break; getResourceName turns the numeric id into a name of the form
    // package:id/entry, so a missing cardCTA gives a message ending in id/cardCTA.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means bind never returns a binding with a null field; callers get either a
    // complete binding or this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
