/*
 * Gives typed, final references to the views of the fragment_feed_profile layout, so callers avoid
 * repeated id lookups. Control runs one way: the inflate overloads build the view tree and then
 * call bind, and bind resolves each child id under the root before calling the constructor once.
 * If a lookup fails, no binding is built and bind throws. The root FrameLayout is stored twice, as
 * rootView and as pullerFeed. The included no-internet layout is held as its own nested binding
 * rather than as a plain view.
 */
package com.lanmedor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmedor.sdk.R;
import com.lanmedor.sdk.customscrollview.DiscreteScrollView;
import com.lanmedor.sdk.ui.customview.CustomCardView;
import com.lanmedor.sdk.ui.customview.CustomImageView;
import com.lanmedor.sdk.ui.customview.CustomLinearLayout;
import com.lanmedor.sdk.ui.customview.CustomTextView;
import com.facebook.shimmer.ShimmerFrameLayout;

public final class FragmentFeedProfileBinding implements ViewBinding {
    /**
     * Same instance as pullerFeed, because bind passes the cast root view into both constructor
     * slots.
     */
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final FrameLayout childFragmentContainer;

    @NonNull
    public final CustomCardView cvWallet;

    @NonNull
    public final DiscreteScrollView feedViewPager;

    /**
     * Holds the nested binding that bind creates from the included view, not the included view
     * itself, so its children are reached through this object.
     */
    @NonNull
    public final LayoutNoInternetScreenWhiteBinding fragmentFeedNoInternet;

    @NonNull
    public final CustomImageView ivClickableMuteUnMute;

    @NonNull
    public final CustomImageView ivTapIcon;

    @NonNull
    public final CustomLinearLayout llBack;

    @NonNull
    public final CustomLinearLayout llBottomLayout;

    @NonNull
    public final CustomLinearLayout llClickablePostMuteUnMute;

    @NonNull
    public final LinearLayout llPlaybackSpeed;

    @NonNull
    public final LinearLayout llWalletContainer;

    @NonNull
    public final ProgressBar progressTimer;

    /**
     * Not found by id: bind casts the root view itself to FrameLayout, so this always equals
     * rootView.
     */
    @NonNull
    public final FrameLayout pullerFeed;

    @NonNull
    public final RelativeLayout relativeNonetowrk;

    @NonNull
    public final RelativeLayout rlMain;

    @NonNull
    public final RelativeLayout rlProfile;

    @NonNull
    public final RelativeLayout rlTop;

    @NonNull
    public final ShimmerFrameLayout shimmerFeedProfile;

    @NonNull
    public final CustomLinearLayout tutorialRepost;

    @NonNull
    public final CustomTextView tvFeedHeader;

    @NonNull
    public final CustomTextView tvWalletAmount;

    public FragmentFeedProfileBinding(@NonNull FrameLayout rootView,
            @NonNull FrameLayout childFragmentContainer, @NonNull CustomCardView cvWallet,
            @NonNull DiscreteScrollView feedViewPager,
            @NonNull LayoutNoInternetScreenWhiteBinding fragmentFeedNoInternet,
            @NonNull CustomImageView ivClickableMuteUnMute, @NonNull CustomImageView ivTapIcon,
            @NonNull CustomLinearLayout llBack, @NonNull CustomLinearLayout llBottomLayout,
            @NonNull CustomLinearLayout llClickablePostMuteUnMute,
            @NonNull LinearLayout llPlaybackSpeed, @NonNull LinearLayout llWalletContainer,
            @NonNull ProgressBar progressTimer, @NonNull FrameLayout pullerFeed,
            @NonNull RelativeLayout relativeNonetowrk, @NonNull RelativeLayout rlMain,
            @NonNull RelativeLayout rlProfile, @NonNull RelativeLayout rlTop,
            @NonNull ShimmerFrameLayout shimmerFeedProfile,
            @NonNull CustomLinearLayout tutorialRepost, @NonNull CustomTextView tvFeedHeader,
            @NonNull CustomTextView tvWalletAmount) {
        this.rootView = rootView;
        this.childFragmentContainer = childFragmentContainer;
        this.cvWallet = cvWallet;
        this.feedViewPager = feedViewPager;
        this.fragmentFeedNoInternet = fragmentFeedNoInternet;
        this.ivClickableMuteUnMute = ivClickableMuteUnMute;
        this.ivTapIcon = ivTapIcon;
        this.llBack = llBack;
        this.llBottomLayout = llBottomLayout;
        this.llClickablePostMuteUnMute = llClickablePostMuteUnMute;
        this.llPlaybackSpeed = llPlaybackSpeed;
        this.llWalletContainer = llWalletContainer;
        this.progressTimer = progressTimer;
        this.pullerFeed = pullerFeed;
        this.relativeNonetowrk = relativeNonetowrk;
        this.rlMain = rlMain;
        this.rlProfile = rlProfile;
        this.rlTop = rlTop;
        this.shimmerFeedProfile = shimmerFeedProfile;
        this.tutorialRepost = tutorialRepost;
        this.tvFeedHeader = tvFeedHeader;
        this.tvWalletAmount = tvWalletAmount;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        // Returns the same object as pullerFeed, which is what a host would attach or return as
        // its content view.
        return rootView;
    }

    @NonNull
    public static FragmentFeedProfileBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent and no attaching, so the inflater has no parent to build the root's
        // layout params from.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentFeedProfileBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false, so the returned view is the layout's own root
        // rather than the parent. The parent is still passed so that the root gets layout params
        // of the parent's type.
        View root = inflater.inflate(R.layout.fragment_feed_profile, parent, false);
        // Precondition: attachToParent true needs a non-null parent, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentFeedProfileBinding bind(@NonNull View rootView) {
        // Looks up every required child; the first missing one is reported by its resource name.
        int id;
        // Labeled block: each step sets id before its lookup, so a break leaves id holding exactly
        // the id that was not found, and the code after the block reports it.
        missingId: {
            id = R.id.child_fragment_container;
            // Searches the descendants of rootView for this id; a null result means the layout, or
            // a variant of it, lacks this view.
            FrameLayout childFragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (childFragmentContainer == null) {
                break missingId;
            }

            id = R.id.cvWallet;
            CustomCardView cvWallet = ViewBindings.findChildViewById(rootView, id);
            if (cvWallet == null) {
                break missingId;
            }

            id = R.id.feedViewPager;
            DiscreteScrollView feedViewPager = ViewBindings.findChildViewById(rootView, id);
            if (feedViewPager == null) {
                break missingId;
            }

            id = R.id.fragment_feed_no_internet;
            View fragmentFeedNoInternet = ViewBindings.findChildViewById(rootView, id);
            if (fragmentFeedNoInternet == null) {
                break missingId;
            }
            // Wraps the included view in its own binding. Any exception thrown by that bind
            // propagates from here and does not go through the missing-id report below.
            LayoutNoInternetScreenWhiteBinding binding_fragmentFeedNoInternet = LayoutNoInternetScreenWhiteBinding.bind(fragmentFeedNoInternet);

            id = R.id.ivClickableMuteUnMute;
            CustomImageView ivClickableMuteUnMute = ViewBindings.findChildViewById(rootView, id);
            if (ivClickableMuteUnMute == null) {
                break missingId;
            }

            id = R.id.ivTapIcon;
            CustomImageView ivTapIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivTapIcon == null) {
                break missingId;
            }

            id = R.id.llBack;
            CustomLinearLayout llBack = ViewBindings.findChildViewById(rootView, id);
            if (llBack == null) {
                break missingId;
            }

            id = R.id.llBottomLayout;
            CustomLinearLayout llBottomLayout = ViewBindings.findChildViewById(rootView, id);
            if (llBottomLayout == null) {
                break missingId;
            }

            id = R.id.llClickablePostMuteUnMute;
            CustomLinearLayout llClickablePostMuteUnMute = ViewBindings.findChildViewById(rootView, id);
            if (llClickablePostMuteUnMute == null) {
                break missingId;
            }

            id = R.id.llPlaybackSpeed;
            LinearLayout llPlaybackSpeed = ViewBindings.findChildViewById(rootView, id);
            if (llPlaybackSpeed == null) {
                break missingId;
            }

            id = R.id.llWalletContainer;
            LinearLayout llWalletContainer = ViewBindings.findChildViewById(rootView, id);
            if (llWalletContainer == null) {
                break missingId;
            }

            id = R.id.progressTimer;
            ProgressBar progressTimer = ViewBindings.findChildViewById(rootView, id);
            if (progressTimer == null) {
                break missingId;
            }

            // Needs no lookup and cannot be missing. A root that is not a FrameLayout fails here
            // with a ClassCastException rather than with the missing-id message.
            FrameLayout pullerFeed = (FrameLayout) rootView;

            id = R.id.relative_nonetowrk;
            RelativeLayout relativeNonetowrk = ViewBindings.findChildViewById(rootView, id);
            if (relativeNonetowrk == null) {
                break missingId;
            }

            id = R.id.rlMain;
            RelativeLayout rlMain = ViewBindings.findChildViewById(rootView, id);
            if (rlMain == null) {
                break missingId;
            }

            id = R.id.rlProfile;
            RelativeLayout rlProfile = ViewBindings.findChildViewById(rootView, id);
            if (rlProfile == null) {
                break missingId;
            }

            id = R.id.rlTop;
            RelativeLayout rlTop = ViewBindings.findChildViewById(rootView, id);
            if (rlTop == null) {
                break missingId;
            }

            id = R.id.shimmerFeedProfile;
            ShimmerFrameLayout shimmerFeedProfile = ViewBindings.findChildViewById(rootView, id);
            if (shimmerFeedProfile == null) {
                break missingId;
            }

            id = R.id.tutorialRepost;
            CustomLinearLayout tutorialRepost = ViewBindings.findChildViewById(rootView, id);
            if (tutorialRepost == null) {
                break missingId;
            }

            id = R.id.tvFeedHeader;
            CustomTextView tvFeedHeader = ViewBindings.findChildViewById(rootView, id);
            if (tvFeedHeader == null) {
                break missingId;
            }

            id = R.id.tvWalletAmount;
            CustomTextView tvWalletAmount = ViewBindings.findChildViewById(rootView, id);
            if (tvWalletAmount == null) {
                break missingId;
            }

            // Reached only after every lookup succeeded. pullerFeed is passed twice, first as
            // rootView and again for the pullerFeed field.
            return new FragmentFeedProfileBinding(pullerFeed, childFragmentContainer,
                    cvWallet, feedViewPager, binding_fragmentFeedNoInternet, ivClickableMuteUnMute,
                    ivTapIcon, llBack, llBottomLayout, llClickablePostMuteUnMute, llPlaybackSpeed,
                    llWalletContainer, progressTimer, pullerFeed, relativeNonetowrk, rlMain,
                    rlProfile, rlTop, shimmerFeedProfile, tutorialRepost, tvFeedHeader,
                    tvWalletAmount);
        }
        // Runs only after a break. getResourceName returns the full "package:type/entry" form. For
        // example, if rlMain were absent, id would still be R.id.rlMain and the name would end in
        // ":id/rlMain".
        String missingId = rootView.getResources().getResourceName(id);
        // The message becomes "Missing required view with ID: " followed by that name, so a crash
        // log names the exact view the layout lacks.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
