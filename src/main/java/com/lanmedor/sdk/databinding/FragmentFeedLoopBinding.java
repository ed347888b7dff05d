/*
 * Wraps the view tree inflated from the fragment_feed_loop layout and exposes its descendants
 * through typed final fields: thirty-eight views, three nested binding objects, and the root as a
 * RelativeLayout. The inflate methods inflate the layout and may attach it to a parent. Callers
 * that already hold the tree call bind directly, and both paths end there. bind looks up each
 * required child by resource id in a fixed order, hands three of the found views to their own
 * binding classes, and only then calls the constructor. If a lookup comes back null, bind stops
 * and throws a NullPointerException naming that id, so a caller gets either a fully populated
 * binding or none at all.
 */
package com.lanmedor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmedor.sdk.R;
import com.lanmedor.sdk.common.TextureImageView;
import com.lanmedor.sdk.customscrollview.DiscreteScrollView;
import com.lanmedor.sdk.ui.customview.CustomCardView;
import com.lanmedor.sdk.ui.customview.CustomImageView;
import com.lanmedor.sdk.ui.customview.CustomLinearLayout;
import com.lanmedor.sdk.ui.customview.CustomMaterialButton;
import com.lanmedor.sdk.ui.customview.CustomTextView;
import com.lanmedor.sdk.ui.customview.liquidrefreshlayout.LiquidRefreshLayout;

/**
 * ViewBinding's single method is getRoot. Instances only hold view references and do no work after
 * construction, so every check on the layout happens in bind.
 */
public final class FragmentFeedLoopBinding implements ViewBinding {
    /**
     * This is the inflated layout root itself, not a child lookup. bind gets it by casting the
     * view it was given, so it is the only field no findChildViewById call produced, and the one
     * getRoot hands back.
     */
    public final RelativeLayout rootLayout;

    /**
     * Like each view field below, this is filled in bind from findChildViewById with its own R.id
     * constant. Through that path it is never null, because bind reaches the constructor only
     * after every one of its lookups has passed its null check.
     */
    public final CustomMaterialButton btnTryAgain;
    /**
     * The R.id constant for this field is child_profile_fragment_container, spelled differently
     * from the field name, as is fragment_feed_no_internet for fragmentFeedNoInternet. When
     * editing the layout, match by the id rather than the field name.
     */
    public final FrameLayout childProfileFragmentContainer;
    public final CustomCardView cvCollapse;
    public final CustomCardView cvWallet;
    public final CustomCardView cvWalletNew;
    /**
     * The generic return of findChildViewById is cast on assignment to this declared type. If the
     * layout holds an incompatible class under R.id.feedViewPager, bind fails with a
     * ClassCastException rather than the missing-view exception.
     */
    public final DiscreteScrollView feedViewPager;
    /**
     * This is a binding object, not a View. It is the result of LayoutNoInternetScreenBinding.bind
     * over the view found at R.id.fragment_feed_no_internet, and that subtree's own children are
     * reached through it.
     */
    public final LayoutNoInternetScreenBinding fragmentFeedNoInternet;
    public final CustomImageView ivClickableMuteUnMute;
    public final CustomImageView ivClickableMuteUnMuteNew;
    public final CustomImageView ivCollapse;
    public final CustomImageView ivCross;
    public final CustomImageView ivCustomIcon;
    public final CustomImageView ivTapIcon;
    /**
     * Declared as TextureImageView, so the view at R.id.ivThumbnail must be that class or a
     * subclass of it for the cast in bind to succeed.
     */
    public final TextureImageView ivThumbnail;
    public final LiquidRefreshLayout liquidLayout;
    public final CustomLinearLayout llBack;
    public final CustomLinearLayout llBottomLayout;
    public final CustomLinearLayout llClickablePostMuteUnMute;
    public final CustomLinearLayout llClickablePostMuteUnMuteNew;
    public final CustomLinearLayout llCommentBack;
    public final CustomLinearLayout llCommentHeader;
    public final CustomLinearLayout llNoAccessToLoop;
    /**
     * Declared as the platform LinearLayout, unlike its Custom neighbours. Any LinearLayout or
     * subclass at R.id.llPlaybackSpeed satisfies the cast in bind; the same holds for
     * llWalletContainer below.
     */
    public final LinearLayout llPlaybackSpeed;
    public final CustomLinearLayout llVideoSyncFailed;
    public final LinearLayout llWalletContainer;
    /**
     * A platform ProgressBar. As with the other final fields, it keeps pointing at the view bind
     * found even if that view is later removed from the tree.
     */
    public final ProgressBar progressTimer;
    public final RelativeLayout rlGroup;
    public final RelativeLayout rlMain;
    public final RelativeLayout rlNoNetwork;
    public final RelativeLayout rlTop;
    public final RelativeLayout rlTopCross;
    public final RelativeLayout rlTopCrossInner;
    /**
     * Holds the result of TutorialRepostBinding.bind over the view at R.id.tutorialRepost. The
     * wrapped view itself is not kept in a field of its own.
     */
    public final TutorialRepostBinding tutorialRepost;
    public final CustomTextView tvCommunityHandle;
    public final CustomTextView tvEndOfLoop;
    public final CustomTextView tvLoopName;
    public final CustomTextView tvNoAccessMessage;
    public final CustomTextView tvUsersPost;
    public final CustomTextView tvWalletAmount;
    public final CustomTextView tvWalletAmountNew;
    /**
     * Filled from the last lookup bind performs, R.id.viewUnwatchedVideos, through
     * ViewUnwatchedVideosBannerBinding.bind.
     */
    public final ViewUnwatchedVideosBannerBinding viewUnwatchedVideos;

    /**
     * Stores each argument in the field of the same name and performs no null or type checks, so
     * the non-null guarantee on the fields comes only from bind. The parameter order must stay in
     * step with the argument list in bind's return whenever a view is added or removed.
     */
    public FragmentFeedLoopBinding(RelativeLayout rootLayout, CustomMaterialButton btnTryAgain,
                                    FrameLayout childProfileFragmentContainer, CustomCardView cvCollapse,
                                    CustomCardView cvWallet, CustomCardView cvWalletNew,
                                    DiscreteScrollView feedViewPager, LayoutNoInternetScreenBinding fragmentFeedNoInternet,
                                    CustomImageView ivClickableMuteUnMute,
                                    CustomImageView ivClickableMuteUnMuteNew, CustomImageView ivCollapse,
                                    CustomImageView ivCross, CustomImageView ivCustomIcon, CustomImageView ivTapIcon,
                                    TextureImageView ivThumbnail, LiquidRefreshLayout liquidLayout,
                                    CustomLinearLayout llBack, CustomLinearLayout llBottomLayout,
                                    CustomLinearLayout llClickablePostMuteUnMute, CustomLinearLayout llClickablePostMuteUnMuteNew,
                                    CustomLinearLayout llCommentBack, CustomLinearLayout llCommentHeader,
                                    CustomLinearLayout llNoAccessToLoop, LinearLayout llPlaybackSpeed,
                                    CustomLinearLayout llVideoSyncFailed, LinearLayout llWalletContainer,
                                    ProgressBar progressTimer, RelativeLayout rlGroup, RelativeLayout rlMain,
                                    RelativeLayout rlNoNetwork, RelativeLayout rlTop, RelativeLayout rlTopCross,
                                    RelativeLayout rlTopCrossInner, TutorialRepostBinding tutorialRepost,
                                    CustomTextView tvCommunityHandle, CustomTextView tvEndOfLoop,
                                    CustomTextView tvLoopName, CustomTextView tvNoAccessMessage,
                                    CustomTextView tvUsersPost, CustomTextView tvWalletAmount,
                                    CustomTextView tvWalletAmountNew, ViewUnwatchedVideosBannerBinding viewUnwatchedVideos) {
        // Every field is final, so each must be assigned exactly once here and can never be
        // repointed afterwards. The order of these assignments has no effect.
        this.rootLayout = rootLayout;
        this.btnTryAgain = btnTryAgain;
        this.childProfileFragmentContainer = childProfileFragmentContainer;
        this.cvCollapse = cvCollapse;
        this.cvWallet = cvWallet;
        this.cvWalletNew = cvWalletNew;
        this.feedViewPager = feedViewPager;
        this.fragmentFeedNoInternet = fragmentFeedNoInternet;
        this.ivClickableMuteUnMute = ivClickableMuteUnMute;
        this.ivClickableMuteUnMuteNew = ivClickableMuteUnMuteNew;
        this.ivCollapse = ivCollapse;
        this.ivCross = ivCross;
        this.ivCustomIcon = ivCustomIcon;
        this.ivTapIcon = ivTapIcon;
        this.ivThumbnail = ivThumbnail;
        this.liquidLayout = liquidLayout;
        this.llBack = llBack;
        this.llBottomLayout = llBottomLayout;
        this.llClickablePostMuteUnMute = llClickablePostMuteUnMute;
        this.llClickablePostMuteUnMuteNew = llClickablePostMuteUnMuteNew;
        this.llCommentBack = llCommentBack;
        this.llCommentHeader = llCommentHeader;
        this.llNoAccessToLoop = llNoAccessToLoop;
        this.llPlaybackSpeed = llPlaybackSpeed;
        this.llVideoSyncFailed = llVideoSyncFailed;
        this.llWalletContainer = llWalletContainer;
        this.progressTimer = progressTimer;
        this.rlGroup = rlGroup;
        this.rlMain = rlMain;
        this.rlNoNetwork = rlNoNetwork;
        this.rlTop = rlTop;
        this.rlTopCross = rlTopCross;
        this.rlTopCrossInner = rlTopCrossInner;
        this.tutorialRepost = tutorialRepost;
        this.tvCommunityHandle = tvCommunityHandle;
        this.tvEndOfLoop = tvEndOfLoop;
        this.tvLoopName = tvLoopName;
        this.tvNoAccessMessage = tvNoAccessMessage;
        this.tvUsersPost = tvUsersPost;
        this.tvWalletAmount = tvWalletAmount;
        this.tvWalletAmountNew = tvWalletAmountNew;
        this.viewUnwatchedVideos = viewUnwatchedVideos;
    }

    /**
     * This override narrows ViewBinding's View return type to RelativeLayout, so callers get the
     * root without a cast. It returns the same object bind received as rootView.
     */
    @Override
    public RelativeLayout getRoot() {
        return rootLayout;
    }

    /**
     * Use this form when no parent is available. It passes a null parent and attachToParent false,
     * so the three-argument form neither reads layout params from a parent nor adds the root
     * anywhere.
     */
    public static FragmentFeedLoopBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Preconditions: inflater must be non-null, and parent must be non-null whenever
     * attachToParent is true, because parent is dereferenced for addView. With attachToParent
     * false, parent may be null and is used only by the inflater.
     */
    public static FragmentFeedLoopBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                  boolean attachToParent) {
        // The inflater is told not to attach even when attachToParent is true.
        // LayoutInflater.inflate returns the parent rather than the inflated view when it
        // attaches, and bind needs the inflated root itself so it can cast it to RelativeLayout. A
        // non-null parent still supplies layout params for the root.
        View root = inflater.inflate(R.layout.fragment_feed_loop, parent, false);
        // Attaching is done by hand, after inflation and before bind, so the root is already in
        // parent's hierarchy when the lookups run. If bind then throws, the root stays added to
        // parent.
        if (attachToParent) {
            parent.addView(root);
        }
        // Whether or not it was attached, the freshly inflated root goes through the same checks
        // as a view a caller passes to bind directly. A layout lacking a required id therefore
        // fails here with the missing-view NullPointerException.
        return bind(root);
    }

    /**
     * rootView must be the RelativeLayout root of this layout, because findChildViewById searches
     * beneath rootView, never rootView itself, and rootView is cast at the end. Example: for a
     * tree holding every id except R.id.cvWallet, the lookups for btnTryAgain,
     * child_profile_fragment_container and cvCollapse succeed. id then becomes R.id.cvWallet, that
     * lookup returns null, every later lookup is skipped, and the method throws naming cvWallet.
     */
    public static FragmentFeedLoopBinding bind(View rootView) {
        // id is set just before each lookup and reassigned only after the previous lookup passed,
        // so at the throw it holds the first id that came back null. If rootView is not a
        // ViewGroup, findChildViewById returns null at once, so this first lookup fails and the
        // exception names btnTryAgain.
        int id = R.id.btnTryAgain;
        // findChildViewById asks each direct child of rootView, in child order, for the id through
        // findViewById and returns the first match. A view with this id anywhere below the root is
        // therefore found, and when an id is duplicated, the match under the earliest child wins.
        CustomMaterialButton btnTryAgain = ViewBindings.findChildViewById(rootView, id);
        if (btnTryAgain != null) {
            // Each later step repeats this pattern one nesting level deeper. Reordering the
            // lookups changes only which id is reported when several views are absent, since the
            // first absent one in this order is the one named.
            id = R.id.child_profile_fragment_container;
            FrameLayout childProfileFragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (childProfileFragmentContainer != null) {
                id = R.id.cvCollapse;
                CustomCardView cvCollapse = ViewBindings.findChildViewById(rootView, id);
                if (cvCollapse != null) {
                    id = R.id.cvWallet;
                    CustomCardView cvWallet = ViewBindings.findChildViewById(rootView, id);
                    if (cvWallet != null) {
                        id = R.id.cvWalletNew;
                        CustomCardView cvWalletNew = ViewBindings.findChildViewById(rootView, id);
                        if (cvWalletNew != null) {
                            id = R.id.feedViewPager;
                            DiscreteScrollView feedViewPager = ViewBindings.findChildViewById(rootView, id);
                            if (feedViewPager != null) {
                                id = R.id.fragment_feed_no_internet;
                                // Fetched as a plain View because it is handed to another binding
                                // class rather than stored directly. Its only requirement here is
                                // that it exists.
                                View fragmentFeedNoInternetView = ViewBindings.findChildViewById(rootView, id);
                                if (fragmentFeedNoInternetView != null) {
                                    // LayoutNoInternetScreenBinding.bind runs on the found view
                                    // before the remaining lookups. If that call throws, the
                                    // exception leaves this method directly, no later id is
                                    // checked, and the message comes from that call rather than
                                    // from this method's throw.
                                    LayoutNoInternetScreenBinding fragmentFeedNoInternet =
                                            LayoutNoInternetScreenBinding.bind(fragmentFeedNoInternetView);
                                    // Lookups resume from rootView, not from the nested view, so
                                    // the search for this id covers the whole tree below the root
                                    // again.
                                    id = R.id.ivClickableMuteUnMute;
                                    CustomImageView ivClickableMuteUnMute = ViewBindings.findChildViewById(rootView, id);
                                    if (ivClickableMuteUnMute != null) {
                                        id = R.id.ivClickableMuteUnMuteNew;
                                        CustomImageView ivClickableMuteUnMuteNew = ViewBindings.findChildViewById(rootView, id);
                                        if (ivClickableMuteUnMuteNew != null) {
                                            id = R.id.ivCollapse;
                                            CustomImageView ivCollapse = ViewBindings.findChildViewById(rootView, id);
                                            if (ivCollapse != null) {
                                                id = R.id.ivCross;
                                                CustomImageView ivCross = ViewBindings.findChildViewById(rootView, id);
                                                if (ivCross != null) {
                                                    id = R.id.ivCustomIcon;
                                                    CustomImageView ivCustomIcon = ViewBindings.findChildViewById(rootView, id);
                                                    if (ivCustomIcon != null) {
                                                        id = R.id.ivTapIcon;
                                                        CustomImageView ivTapIcon = ViewBindings.findChildViewById(rootView, id);
                                                        if (ivTapIcon != null) {
                                                            id = R.id.ivThumbnail;
                                                            // A view of an incompatible class at
                                                            // R.id.ivThumbnail fails the implicit generic cast
                                                            // at this assignment with a ClassCastException,
                                                            // before the null check below is reached.
                                                            TextureImageView ivThumbnail = ViewBindings.findChildViewById(rootView, id);
                                                            if (ivThumbnail != null) {
                                                                id = R.id.liquidLayout;
                                                                // LiquidRefreshLayout is the declared type. Each
                                                                // lookup walks the tree from rootView's children
                                                                // again, so the cost grows with both the number of
                                                                // required ids and the size of the tree.
                                                                LiquidRefreshLayout liquidLayout = ViewBindings.findChildViewById(rootView, id);
                                                                if (liquidLayout != null) {
                                                                    id = R.id.llBack;
                                                                    CustomLinearLayout llBack = ViewBindings.findChildViewById(rootView, id);
                                                                    if (llBack != null) {
                                                                        id = R.id.llBottomLayout;
                                                                        CustomLinearLayout llBottomLayout =
                                                                                ViewBindings.findChildViewById(rootView, id);
                                                                        if (llBottomLayout != null) {
                                                                            id = R.id.llClickablePostMuteUnMute;
                                                                            CustomLinearLayout llClickablePostMuteUnMute =
                                                                                    ViewBindings.findChildViewById(rootView, id);
                                                                            if (llClickablePostMuteUnMute != null) {
                                                                                id = R.id.llClickablePostMuteUnMuteNew;
                                                                                CustomLinearLayout llClickablePostMuteUnMuteNew =
                                                                                        ViewBindings.findChildViewById(rootView, id);
                                                                                if (llClickablePostMuteUnMuteNew != null) {
                                                                                    id = R.id.llCommentBack;
                                                                                    CustomLinearLayout llCommentBack =
                                                                                            ViewBindings.findChildViewById(rootView, id);
                                                                                    if (llCommentBack != null) {
                                                                                        id = R.id.llCommentHeader;
                                                                                        CustomLinearLayout llCommentHeader =
                                                                                                ViewBindings.findChildViewById(rootView, id);
                                                                                        if (llCommentHeader != null) {
                                                                                            id = R.id.llNoAccessToLoop;
                                                                                            CustomLinearLayout llNoAccessToLoop =
                                                                                                    ViewBindings.findChildViewById(rootView, id);
                                                                                            if (llNoAccessToLoop != null) {
                                                                                                id = R.id.llPlaybackSpeed;
                                                                                                // Assigned to a platform LinearLayout, so this
                                                                                                // lookup accepts any LinearLayout subclass at
                                                                                                // R.id.llPlaybackSpeed.
                                                                                                LinearLayout llPlaybackSpeed =
                                                                                                        ViewBindings.findChildViewById(rootView, id);
                                                                                                if (llPlaybackSpeed != null) {
                                                                                                    id = R.id.llVideoSyncFailed;
                                                                                                    CustomLinearLayout llVideoSyncFailed =
                                                                                                            ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (llVideoSyncFailed != null) {
                                                                                                        id = R.id.llWalletContainer;
                                                                                                        LinearLayout llWalletContainer =
                                                                                                                ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (llWalletContainer != null) {
                                                                                                            id = R.id.progressTimer;
                                                                                                            // For a ProgressBar, the assignment succeeds for the
                                                                                                            // platform class or any subclass; a null result
                                                                                                            // still falls through to the throw with id set to
                                                                                                            // R.id.progressTimer.
                                                                                                            ProgressBar progressTimer =
                                                                                                                    ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (progressTimer != null) {
                                                                                                                id = R.id.rlGroup;
                                                                                                                RelativeLayout rlGroup =
                                                                                                                        ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (rlGroup != null) {
                                                                                                                    id = R.id.rlMain;
                                                                                                                    RelativeLayout rlMain =
                                                                                                                            ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (rlMain != null) {
                                                                                                                        id = R.id.rlNoNetwork;
                                                                                                                        RelativeLayout rlNoNetwork =
                                                                                                                                ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if (rlNoNetwork != null) {
                                                                                                                            id = R.id.rlTop;
                                                                                                                            RelativeLayout rlTop =
                                                                                                                                    ViewBindings.findChildViewById(rootView, id);
                                                                                                                            if (rlTop != null) {
                                                                                                                                id = R.id.rlTopCross;
                                                                                                                                RelativeLayout rlTopCross =
                                                                                                                                        ViewBindings.findChildViewById(rootView, id);
                                                                                                                                if (rlTopCross != null) {
                                                                                                                                    id = R.id.rlTopCrossInner;
                                                                                                                                    RelativeLayout rlTopCrossInner =
                                                                                                                                            ViewBindings.findChildViewById(rootView, id);
                                                                                                                                    if (rlTopCrossInner != null) {
                                                                                                                                        id = R.id.tutorialRepost;
                                                                                                                                        // Fetched as a plain View, as with the no-internet
                                                                                                                                        // subtree, because only the binding built from it is
                                                                                                                                        // stored.
                                                                                                                                        View tutorialRepostView =
                                                                                                                                                ViewBindings.findChildViewById(rootView, id);
                                                                                                                                        if (tutorialRepostView != null) {
                                                                                                                                            // TutorialRepostBinding.bind runs here, partway
                                                                                                                                            // through the sequence. An exception from it skips
                                                                                                                                            // the thirteen text view and banner lookups that
                                                                                                                                            // follow, as well as the final construction.
                                                                                                                                            TutorialRepostBinding tutorialRepost =
                                                                                                                                                    TutorialRepostBinding.bind(tutorialRepostView);
                                                                                                                                            id = R.id.tvCommunityHandle;
                                                                                                                                            CustomTextView tvCommunityHandle =
                                                                                                                                                    ViewBindings.findChildViewById(rootView, id);
                                                                                                                                            if (tvCommunityHandle != null) {
                                                                                                                                                id = R.id.tvEndOfLoop;
                                                                                                                                                CustomTextView tvEndOfLoop =
                                                                                                                                                        ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                if (tvEndOfLoop != null) {
                                                                                                                                                    id = R.id.tvLoopName;
                                                                                                                                                    CustomTextView tvLoopName =
                                                                                                                                                            ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (tvLoopName != null) {
                                                                                                                                                        id = R.id.tvNoAccessMessage;
                                                                                                                                                        CustomTextView tvNoAccessMessage =
                                                                                                                                                                ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                        if (tvNoAccessMessage != null) {
                                                                                                                                                            id = R.id.tvUsersPost;
                                                                                                                                                            CustomTextView tvUsersPost =
                                                                                                                                                                    ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                            if (tvUsersPost != null) {
                                                                                                                                                                id = R.id.tvWalletAmount;
                                                                                                                                                                CustomTextView tvWalletAmount =
                                                                                                                                                                        ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                if (tvWalletAmount != null) {
                                                                                                                                                                    id = R.id.tvWalletAmountNew;
                                                                                                                                                                    CustomTextView tvWalletAmountNew =
                                                                                                                                                                            ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                    if (tvWalletAmountNew != null) {
                                                                                                                                                                        id = R.id.viewUnwatchedVideos;
                                                                                                                                                                        // This is the last required lookup. Reaching its
                                                                                                                                                                        // null check means all forty earlier lookups and the
                                                                                                                                                                        // first two nested bindings succeeded.
                                                                                                                                                                        View viewUnwatchedVideosView =
                                                                                                                                                                                ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                        if (viewUnwatchedVideosView != null) {
                                                                                                                                                                            // Built just before construction. If
                                                                                                                                                                            // ViewUnwatchedVideosBannerBinding.bind throws, no
                                                                                                                                                                            // FragmentFeedLoopBinding is created, even though
                                                                                                                                                                            // every lookup has already passed.
                                                                                                                                                                            ViewUnwatchedVideosBannerBinding viewUnwatchedVideos =
                                                                                                                                                                                    ViewUnwatchedVideosBannerBinding.bind(viewUnwatchedVideosView);
                                                                                                                                                                            // The cast of rootView to RelativeLayout runs only
                                                                                                                                                                            // after every lookup has passed, so a
                                                                                                                                                                            // non-RelativeLayout root that contains all the ids
                                                                                                                                                                            // fails here with a ClassCastException. The
                                                                                                                                                                            // arguments are positional and must follow the
                                                                                                                                                                            // constructor's parameter order. Swapping two
                                                                                                                                                                            // arguments of the same type, such as two
                                                                                                                                                                            // CustomTextView values, still compiles but crosses
                                                                                                                                                                            // those fields.
                                                                                                                                                                            return new FragmentFeedLoopBinding((RelativeLayout) rootView,
                                                                                                                                                                                    btnTryAgain, childProfileFragmentContainer,
                                                                                                                                                                                    cvCollapse, cvWallet, cvWalletNew,
                                                                                                                                                                                    feedViewPager, fragmentFeedNoInternet,
                                                                                                                                                                                    ivClickableMuteUnMute, ivClickableMuteUnMuteNew,
                                                                                                                                                                                    ivCollapse, ivCross, ivCustomIcon, ivTapIcon,
                                                                                                                                                                                    ivThumbnail, liquidLayout, llBack,
                                                                                                                                                                                    llBottomLayout, llClickablePostMuteUnMute,
                                                                                                                                                                                    llClickablePostMuteUnMuteNew, llCommentBack,
                                                                                                                                                                                    llCommentHeader, llNoAccessToLoop,
                                                                                                                                                                                    llPlaybackSpeed, llVideoSyncFailed,
                                                                                                                                                                                    llWalletContainer, progressTimer, rlGroup,
                                                                                                                                                                                    rlMain, rlNoNetwork, rlTop,
                                                                                                                                                                                    rlTopCross, rlTopCrossInner,
                                                                                                                                                                                    tutorialRepost, tvCommunityHandle,
                                                                                                                                                                                    tvEndOfLoop, tvLoopName, tvNoAccessMessage,
                                                                                                                                                                                    tvUsersPost, tvWalletAmount, tvWalletAmountNew,
                                                                                                                                                                                    viewUnwatchedVideos);
                                                                                                                                                                        }
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null, since the success path returns from the
        // innermost block. getResourceName turns the int id into a readable package:type/entry
        // string, so the message ends in a name such as id/cvWallet rather than a raw number.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources()
                .getResourceName(id)));
    }
}
