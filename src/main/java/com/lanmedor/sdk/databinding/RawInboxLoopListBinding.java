/*
 * Gives typed, non-null references to the views of the raw_inbox_loop_list layout, whose root is a
 * CustomMaterialCardView. Callers either inflate the layout through one of the two inflate
 * overloads or pass an already inflated root to bind. Both routes end in bind, which looks up each
 * required child by its id and stops at the first one it cannot find. When every lookup succeeds,
 * bind hands the views to the constructor, which stores them in final fields, so a binding never
 * changes which views it refers to. getRoot returns the card that the whole layout hangs from.
 */
package com.lanmedor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmedor.sdk.R;
import com.lanmedor.sdk.common.DisplayPictureView;
import com.lanmedor.sdk.ui.customview.CustomImageView;
import com.lanmedor.sdk.ui.customview.CustomLinearLayout;
import com.lanmedor.sdk.ui.customview.CustomMaterialCardView;
import com.lanmedor.sdk.ui.customview.CustomTextView;
import com.lanmedor.sdk.ui.customview.expandablelayout.ExpandableLayout;
import com.google.android.material.imageview.ShapeableImageView;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot. The fields are public
 * and final, so callers read views directly rather than through getters.
 */
public final class RawInboxLoopListBinding implements ViewBinding {
    /**
     * Root of the inflated layout. When built by bind it is the very object also stored in
     * cardMain, so changes made through either field affect the same card.
     */
    @NonNull
    public final CustomMaterialCardView rootView;

    @NonNull
    public final CustomMaterialCardView cardLock;

    /**
     * Not a child of the root: bind fills it with the root itself, so it always equals rootView
     * for bindings made there.
     */
    @NonNull
    public final CustomMaterialCardView cardMain;

    @NonNull
    public final CustomMaterialCardView cardNoPost;

    /**
     * Typed as the project's ExpandableLayout, so callers reach its own methods without a cast.
     */
    @NonNull
    public final ExpandableLayout elUploadContainer;

    @NonNull
    public final ShapeableImageView ivLatestThumbnail;

    /**
     * ivMember1 through ivMember3 are three separate DisplayPictureView fields rather than a list,
     * so code that fills them handles each index on its own.
     */
    @NonNull
    public final DisplayPictureView ivMember1;

    @NonNull
    public final DisplayPictureView ivMember2;

    @NonNull
    public final DisplayPictureView ivMember3;

    @NonNull
    public final CustomImageView ivPrivacyTypeRT;

    /**
     * ivUnRead1 to ivUnRead3 follow the same fixed set of three fields as the member pictures,
     * each a ShapeableImageView.
     */
    @NonNull
    public final ShapeableImageView ivUnRead1;

    @NonNull
    public final ShapeableImageView ivUnRead2;

    @NonNull
    public final ShapeableImageView ivUnRead3;

    /**
     * Typed as a CustomMaterialCardView, so callers get card methods on it rather than image ones.
     */
    @NonNull
    public final CustomMaterialCardView ivVideoComment;

    @NonNull
    public final CustomLinearLayout llLowerContent;

    @NonNull
    public final CustomLinearLayout llOwnerCoHostDetails;

    /**
     * A plain LinearLayout, unlike the neighbouring containers, which use CustomLinearLayout.
     */
    @NonNull
    public final LinearLayout llPinned;

    @NonNull
    public final CustomLinearLayout llPostsViews;

    @NonNull
    public final CustomLinearLayout llPrivacySettings;

    @NonNull
    public final CustomLinearLayout llUploadContainer;

    @NonNull
    public final CustomLinearLayout llUploadOptions;

    @NonNull
    public final CustomLinearLayout llUpperContent;

    @NonNull
    public final RelativeLayout rlEmptyVideo;

    @NonNull
    public final RelativeLayout rlImagesContainer;

    @NonNull
    public final RelativeLayout rlLoopTile;

    @NonNull
    public final RelativeLayout rlLowerBg;

    @NonNull
    public final RelativeLayout rlPost;

    @NonNull
    public final RelativeLayout rlUnReadContainer;

    /**
     * Bound as found in the layout. Nothing in this class attaches an adapter or layout manager,
     * so the caller has to do that.
     */
    @NonNull
    public final RecyclerView rvUploadList;

    /**
     * Exposes only the table itself, not any rows it holds.
     */
    @NonNull
    public final TableLayout tbLoopUpdates;

    @NonNull
    public final CustomTextView tvConvTime;

    @NonNull
    public final CustomTextView tvLoopDesc;

    @NonNull
    public final CustomTextView tvLoopName;

    @NonNull
    public final CustomTextView tvNewVideos;

    @NonNull
    public final CustomTextView tvNoOfPosts;

    @NonNull
    public final CustomTextView tvNoOfViews;

    @NonNull
    public final CustomTextView tvOtherCoHosts;

    @NonNull
    public final CustomTextView tvOwner;

    @NonNull
    public final CustomTextView tvPosted;

    @NonNull
    public final CustomTextView tvPosts;

    @NonNull
    public final CustomTextView tvPrivacyOptionRT;

    @NonNull
    public final CustomTextView tvUploadingVideos;

    @NonNull
    public final CustomTextView tvUserName;

    @NonNull
    public final CustomTextView tvViews;

    @NonNull
    public final CustomTextView tvVisibleToCollaboratorsOnly;

    public RawInboxLoopListBinding(@NonNull CustomMaterialCardView rootView,
            @NonNull CustomMaterialCardView cardLock, @NonNull CustomMaterialCardView cardMain,
            @NonNull CustomMaterialCardView cardNoPost,
            @NonNull ExpandableLayout elUploadContainer,
            @NonNull ShapeableImageView ivLatestThumbnail, @NonNull DisplayPictureView ivMember1,
            @NonNull DisplayPictureView ivMember2, @NonNull DisplayPictureView ivMember3,
            @NonNull CustomImageView ivPrivacyTypeRT, @NonNull ShapeableImageView ivUnRead1,
            @NonNull ShapeableImageView ivUnRead2, @NonNull ShapeableImageView ivUnRead3,
            @NonNull CustomMaterialCardView ivVideoComment,
            @NonNull CustomLinearLayout llLowerContent,
            @NonNull CustomLinearLayout llOwnerCoHostDetails, @NonNull LinearLayout llPinned,
            @NonNull CustomLinearLayout llPostsViews,
            @NonNull CustomLinearLayout llPrivacySettings,
            @NonNull CustomLinearLayout llUploadContainer,
            @NonNull CustomLinearLayout llUploadOptions,
            @NonNull CustomLinearLayout llUpperContent, @NonNull RelativeLayout rlEmptyVideo,
            @NonNull RelativeLayout rlImagesContainer, @NonNull RelativeLayout rlLoopTile,
            @NonNull RelativeLayout rlLowerBg, @NonNull RelativeLayout rlPost,
            @NonNull RelativeLayout rlUnReadContainer, @NonNull RecyclerView rvUploadList,
            @NonNull TableLayout tbLoopUpdates, @NonNull CustomTextView tvConvTime,
            @NonNull CustomTextView tvLoopDesc, @NonNull CustomTextView tvLoopName,
            @NonNull CustomTextView tvNewVideos, @NonNull CustomTextView tvNoOfPosts,
            @NonNull CustomTextView tvNoOfViews, @NonNull CustomTextView tvOtherCoHosts,
            @NonNull CustomTextView tvOwner, @NonNull CustomTextView tvPosted,
            @NonNull CustomTextView tvPosts, @NonNull CustomTextView tvPrivacyOptionRT,
            @NonNull CustomTextView tvUploadingVideos, @NonNull CustomTextView tvUserName,
            @NonNull CustomTextView tvViews, @NonNull CustomTextView tvVisibleToCollaboratorsOnly) {
        // rootView and cardMain arrive as separate arguments, but bind passes the same card for
        // both.
        this.rootView = rootView;
        this.cardLock = cardLock;
        this.cardMain = cardMain;
        this.cardNoPost = cardNoPost;
        this.elUploadContainer = elUploadContainer;
        this.ivLatestThumbnail = ivLatestThumbnail;
        this.ivMember1 = ivMember1;
        this.ivMember2 = ivMember2;
        this.ivMember3 = ivMember3;
        this.ivPrivacyTypeRT = ivPrivacyTypeRT;
        this.ivUnRead1 = ivUnRead1;
        this.ivUnRead2 = ivUnRead2;
        this.ivUnRead3 = ivUnRead3;
        this.ivVideoComment = ivVideoComment;
        this.llLowerContent = llLowerContent;
        this.llOwnerCoHostDetails = llOwnerCoHostDetails;
        this.llPinned = llPinned;
        this.llPostsViews = llPostsViews;
        this.llPrivacySettings = llPrivacySettings;
        this.llUploadContainer = llUploadContainer;
        this.llUploadOptions = llUploadOptions;
        this.llUpperContent = llUpperContent;
        this.rlEmptyVideo = rlEmptyVideo;
        this.rlImagesContainer = rlImagesContainer;
        this.rlLoopTile = rlLoopTile;
        this.rlLowerBg = rlLowerBg;
        this.rlPost = rlPost;
        this.rlUnReadContainer = rlUnReadContainer;
        this.rvUploadList = rvUploadList;
        this.tbLoopUpdates = tbLoopUpdates;
        this.tvConvTime = tvConvTime;
        this.tvLoopDesc = tvLoopDesc;
        this.tvLoopName = tvLoopName;
        this.tvNewVideos = tvNewVideos;
        this.tvNoOfPosts = tvNoOfPosts;
        this.tvNoOfViews = tvNoOfViews;
        this.tvOtherCoHosts = tvOtherCoHosts;
        this.tvOwner = tvOwner;
        this.tvPosted = tvPosted;
        this.tvPosts = tvPosts;
        this.tvPrivacyOptionRT = tvPrivacyOptionRT;
        this.tvUploadingVideos = tvUploadingVideos;
        this.tvUserName = tvUserName;
        this.tvViews = tvViews;
        this.tvVisibleToCollaboratorsOnly = tvVisibleToCollaboratorsOnly;
    }

    /**
     * Narrows the View return type of ViewBinding to CustomMaterialCardView so callers need no
     * cast.
     */
    @Override
    @NonNull
    public CustomMaterialCardView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout parameters from a container. It is
     * equivalent to inflate(inflater, null, false).
     */
    @NonNull
    public static RawInboxLoopListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must not be null because addView is called on it
     * directly. With false, parent may be null.
     */
    @NonNull
    public static RawInboxLoopListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets LayoutInflater build LayoutParams from the
        // parent's generateLayoutParams while leaving the view detached.
        View root = inflater.inflate(R.layout.raw_inbox_loop_list, parent, false);
        if (attachToParent) {
            // The view is added by hand rather than by the inflater, so root stays the inflated
            // card and not the parent. bind needs that for its root cast.
            parent.addView(root);
        }
        // bind runs even for freshly inflated layouts, so a layout file lacking an id fails here
        // with the same exception.
        return bind(root);
    }

    /**
     * Works on any view whose tree matches the layout, such as a row view reused by a list
     * adapter. The root must itself be a CustomMaterialCardView, or the casts throw
     * ClassCastException. findChildViewById returns its generic type unchecked, so a view of
     * another type with the same id throws ClassCastException at the assignment.
     */
    @NonNull
    public static RawInboxLoopListBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // Each step writes id before searching, so when a break leaves the block, id still names
        // the view that was not found. For example, if ivMember2 is absent, cardLock through
        // ivMember1 succeed, id is R.id.ivMember2, and the error message names that id.
        missingId: {
            // The order of these lookups decides which id is reported when several views are
            // absent; cardLock is checked first.
            id = R.id.cardLock;
            CustomMaterialCardView cardLock = ViewBindings.findChildViewById(rootView, id);
            if (cardLock == null) {
                break missingId;
            }

            // cardMain is not looked up by id; it is the root itself, cast directly, because
            // findChildViewById searches only below the root.
            CustomMaterialCardView cardMain = (CustomMaterialCardView) rootView;

            id = R.id.cardNoPost;
            CustomMaterialCardView cardNoPost = ViewBindings.findChildViewById(rootView, id);
            if (cardNoPost == null) {
                break missingId;
            }

            // Typed as ExpandableLayout; a view with this id but a different class fails at this
            // assignment rather than later.
            id = R.id.elUploadContainer;
            ExpandableLayout elUploadContainer = ViewBindings.findChildViewById(rootView, id);
            if (elUploadContainer == null) {
                break missingId;
            }

            id = R.id.ivLatestThumbnail;
            ShapeableImageView ivLatestThumbnail = ViewBindings.findChildViewById(rootView, id);
            if (ivLatestThumbnail == null) {
                break missingId;
            }

            id = R.id.ivMember1;
            DisplayPictureView ivMember1 = ViewBindings.findChildViewById(rootView, id);
            if (ivMember1 == null) {
                break missingId;
            }

            id = R.id.ivMember2;
            DisplayPictureView ivMember2 = ViewBindings.findChildViewById(rootView, id);
            if (ivMember2 == null) {
                break missingId;
            }

            id = R.id.ivMember3;
            DisplayPictureView ivMember3 = ViewBindings.findChildViewById(rootView, id);
            if (ivMember3 == null) {
                break missingId;
            }

            id = R.id.ivPrivacyTypeRT;
            CustomImageView ivPrivacyTypeRT = ViewBindings.findChildViewById(rootView, id);
            if (ivPrivacyTypeRT == null) {
                break missingId;
            }

            id = R.id.ivUnRead1;
            ShapeableImageView ivUnRead1 = ViewBindings.findChildViewById(rootView, id);
            if (ivUnRead1 == null) {
                break missingId;
            }

            id = R.id.ivUnRead2;
            ShapeableImageView ivUnRead2 = ViewBindings.findChildViewById(rootView, id);
            if (ivUnRead2 == null) {
                break missingId;
            }

            id = R.id.ivUnRead3;
            ShapeableImageView ivUnRead3 = ViewBindings.findChildViewById(rootView, id);
            if (ivUnRead3 == null) {
                break missingId;
            }

            id = R.id.ivVideoComment;
            CustomMaterialCardView ivVideoComment = ViewBindings.findChildViewById(rootView, id);
            if (ivVideoComment == null) {
                break missingId;
            }

            id = R.id.llLowerContent;
            CustomLinearLayout llLowerContent = ViewBindings.findChildViewById(rootView, id);
            if (llLowerContent == null) {
                break missingId;
            }

            id = R.id.llOwnerCoHostDetails;
            CustomLinearLayout llOwnerCoHostDetails = ViewBindings.findChildViewById(rootView, id);
            if (llOwnerCoHostDetails == null) {
                break missingId;
            }

            // Declared as LinearLayout, so any LinearLayout subclass in the layout with this id is
            // accepted.
            id = R.id.llPinned;
            LinearLayout llPinned = ViewBindings.findChildViewById(rootView, id);
            if (llPinned == null) {
                break missingId;
            }

            id = R.id.llPostsViews;
            CustomLinearLayout llPostsViews = ViewBindings.findChildViewById(rootView, id);
            if (llPostsViews == null) {
                break missingId;
            }

            id = R.id.llPrivacySettings;
            CustomLinearLayout llPrivacySettings = ViewBindings.findChildViewById(rootView, id);
            if (llPrivacySettings == null) {
                break missingId;
            }

            id = R.id.llUploadContainer;
            CustomLinearLayout llUploadContainer = ViewBindings.findChildViewById(rootView, id);
            if (llUploadContainer == null) {
                break missingId;
            }

            id = R.id.llUploadOptions;
            CustomLinearLayout llUploadOptions = ViewBindings.findChildViewById(rootView, id);
            if (llUploadOptions == null) {
                break missingId;
            }

            id = R.id.llUpperContent;
            CustomLinearLayout llUpperContent = ViewBindings.findChildViewById(rootView, id);
            if (llUpperContent == null) {
                break missingId;
            }

            id = R.id.rlEmptyVideo;
            RelativeLayout rlEmptyVideo = ViewBindings.findChildViewById(rootView, id);
            if (rlEmptyVideo == null) {
                break missingId;
            }

            id = R.id.rlImagesContainer;
            RelativeLayout rlImagesContainer = ViewBindings.findChildViewById(rootView, id);
            if (rlImagesContainer == null) {
                break missingId;
            }

            id = R.id.rlLoopTile;
            RelativeLayout rlLoopTile = ViewBindings.findChildViewById(rootView, id);
            if (rlLoopTile == null) {
                break missingId;
            }

            id = R.id.rlLowerBg;
            RelativeLayout rlLowerBg = ViewBindings.findChildViewById(rootView, id);
            if (rlLowerBg == null) {
                break missingId;
            }

            id = R.id.rlPost;
            RelativeLayout rlPost = ViewBindings.findChildViewById(rootView, id);
            if (rlPost == null) {
                break missingId;
            }

            id = R.id.rlUnReadContainer;
            RelativeLayout rlUnReadContainer = ViewBindings.findChildViewById(rootView, id);
            if (rlUnReadContainer == null) {
                break missingId;
            }

            // A missing list here stops binding just like a missing text view; no view is optional
            // in this layout.
            id = R.id.rvUploadList;
            RecyclerView rvUploadList = ViewBindings.findChildViewById(rootView, id);
            if (rvUploadList == null) {
                break missingId;
            }

            id = R.id.tbLoopUpdates;
            TableLayout tbLoopUpdates = ViewBindings.findChildViewById(rootView, id);
            if (tbLoopUpdates == null) {
                break missingId;
            }

            id = R.id.tvConvTime;
            CustomTextView tvConvTime = ViewBindings.findChildViewById(rootView, id);
            if (tvConvTime == null) {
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

            id = R.id.tvNewVideos;
            CustomTextView tvNewVideos = ViewBindings.findChildViewById(rootView, id);
            if (tvNewVideos == null) {
                break missingId;
            }

            id = R.id.tvNoOfPosts;
            CustomTextView tvNoOfPosts = ViewBindings.findChildViewById(rootView, id);
            if (tvNoOfPosts == null) {
                break missingId;
            }

            id = R.id.tvNoOfViews;
            CustomTextView tvNoOfViews = ViewBindings.findChildViewById(rootView, id);
            if (tvNoOfViews == null) {
                break missingId;
            }

            id = R.id.tvOtherCoHosts;
            CustomTextView tvOtherCoHosts = ViewBindings.findChildViewById(rootView, id);
            if (tvOtherCoHosts == null) {
                break missingId;
            }

            id = R.id.tvOwner;
            CustomTextView tvOwner = ViewBindings.findChildViewById(rootView, id);
            if (tvOwner == null) {
                break missingId;
            }

            id = R.id.tvPosted;
            CustomTextView tvPosted = ViewBindings.findChildViewById(rootView, id);
            if (tvPosted == null) {
                break missingId;
            }

            id = R.id.tvPosts;
            CustomTextView tvPosts = ViewBindings.findChildViewById(rootView, id);
            if (tvPosts == null) {
                break missingId;
            }

            id = R.id.tvPrivacyOptionRT;
            CustomTextView tvPrivacyOptionRT = ViewBindings.findChildViewById(rootView, id);
            if (tvPrivacyOptionRT == null) {
                break missingId;
            }

            id = R.id.tvUploadingVideos;
            CustomTextView tvUploadingVideos = ViewBindings.findChildViewById(rootView, id);
            if (tvUploadingVideos == null) {
                break missingId;
            }

            id = R.id.tvUserName;
            CustomTextView tvUserName = ViewBindings.findChildViewById(rootView, id);
            if (tvUserName == null) {
                break missingId;
            }

            id = R.id.tvViews;
            CustomTextView tvViews = ViewBindings.findChildViewById(rootView, id);
            if (tvViews == null) {
                break missingId;
            }

            // This is the last lookup, so getting past it means every required child exists.
            id = R.id.tvVisibleToCollaboratorsOnly;
            CustomTextView tvVisibleToCollaboratorsOnly = ViewBindings.findChildViewById(rootView, id);
            if (tvVisibleToCollaboratorsOnly == null) {
                break missingId;
            }

            // Casts rootView again for the root field, so rootView and cardMain end up as the same
            // object.
            return new RawInboxLoopListBinding((CustomMaterialCardView) rootView, cardLock, cardMain,
                    cardNoPost, elUploadContainer, ivLatestThumbnail, ivMember1, ivMember2, ivMember3,
                    ivPrivacyTypeRT, ivUnRead1, ivUnRead2, ivUnRead3, ivVideoComment, llLowerContent,
                    llOwnerCoHostDetails, llPinned, llPostsViews, llPrivacySettings, llUploadContainer,
                    llUploadOptions, llUpperContent, rlEmptyVideo, rlImagesContainer, rlLoopTile,
                    rlLowerBg, rlPost, rlUnReadContainer, rvUploadList, tbLoopUpdates, tvConvTime,
                    tvLoopDesc, tvLoopName, tvNewVideos, tvNoOfPosts, tvNoOfViews, tvOtherCoHosts,
                    tvOwner, tvPosted, tvPosts, tvPrivacyOptionRT, tvUploadingVideos, tvUserName,
                    tvViews, tvVisibleToCollaboratorsOnly);
        }
        // Reached only through a break. getResourceName turns the numeric id into its full
        // package:type/entry name so the message shows which view is absent. It throws
        // Resources.NotFoundException instead if the id cannot be resolved.
        String missingId = rootView.getResources().getResourceName(id);
        // Nothing is returned on this path, so callers never receive a partly filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
