/*
 * Binds the include_loop_basic_details layout, which is used inside fragment_loop_details and can
 * also be inflated on its own. inflate inflates the layout detached, optionally adds it to the
 * parent, then calls bind. bind first casts the root, which also fills llBasicDetailsMain. It then
 * looks up 28 child ids in a fixed order and stops with an exception at the first one absent. A
 * returned binding therefore has all 30 fields set, and none changes afterwards.
 */
package com.lanmedor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.airbnb.lottie.LottieAnimationView;
import com.lanmedor.sdk.R;
import com.lanmedor.sdk.common.BrandProfileBadgeView;
import com.lanmedor.sdk.common.DisplayPictureView;
import com.lanmedor.sdk.ui.customview.CustomImageView;
import com.lanmedor.sdk.ui.customview.CustomLinearLayout;
import com.lanmedor.sdk.ui.customview.CustomTextView;

public final class IncludeLoopBasicDetailsBinding implements ViewBinding {
    @NonNull
    public final CustomLinearLayout rootView;

    /**
     * Refers to the same object as rootView, because bind assigns the cast root to this field
     * instead of looking it up.
     */
    @NonNull
    public final CustomLinearLayout llBasicDetailsMain;

    @NonNull
    public final CustomImageView ivBell;

    @NonNull
    public final CustomImageView ivPrivacy;

    @NonNull
    public final CustomImageView ivPrivateCommunity;

    @NonNull
    public final CustomLinearLayout llCollaboratorCount;

    /**
     * Like llOwnerDp, this is a DisplayPictureView; the two are looked up separately by their own
     * ids.
     */
    @NonNull
    public final DisplayPictureView llCommunityDp;

    @NonNull
    public final CustomLinearLayout llEditLoop;

    @NonNull
    public final CustomLinearLayout llJoinAsCollaborator;

    @NonNull
    public final CustomLinearLayout llLoopCommunity;

    @NonNull
    public final CustomLinearLayout llLoopOwner;

    @NonNull
    public final DisplayPictureView llOwnerDp;

    @NonNull
    public final CustomLinearLayout llPostCount;

    @NonNull
    public final CustomLinearLayout llPrivacy;

    /**
     * Typed as BrandProfileBadgeView, so a view with this id of any other class fails during bind.
     */
    @NonNull
    public final BrandProfileBadgeView llProfileBadge;

    @NonNull
    public final CustomLinearLayout llQnALoop;

    @NonNull
    public final CustomLinearLayout llShareLoop;

    @NonNull
    public final CustomLinearLayout llSubscribeUnsubscribe;

    /**
     * Looked up independently of ivBell; both must exist for bind to succeed.
     */
    @NonNull
    public final LottieAnimationView lottieBell;

    /**
     * A plain TableLayout found by id; its own children are not bound to fields.
     */
    @NonNull
    public final TableLayout tableLoopOptions;

    @NonNull
    public final CustomTextView tvCollaborators;

    @NonNull
    public final CustomTextView tvCommunityHandle;

    @NonNull
    public final CustomTextView tvJoinAsCollaborator;

    @NonNull
    public final CustomTextView tvLoopDesc;

    @NonNull
    public final CustomTextView tvLoopName;

    @NonNull
    public final CustomTextView tvNoOfCollaborators;

    @NonNull
    public final CustomTextView tvNoOfPosts;

    @NonNull
    public final CustomTextView tvOwnerNickname;

    @NonNull
    public final CustomTextView tvPosts;

    @NonNull
    public final CustomTextView tvPrivacy;

    /**
     * The arguments are assigned in declaration order. Most adjacent parameters share a type, so
     * swapping two CustomTextView or CustomLinearLayout arguments in the call inside bind would
     * compile and silently bind the wrong views.
     */
    public IncludeLoopBasicDetailsBinding(@NonNull CustomLinearLayout rootView, @NonNull CustomLinearLayout llBasicDetailsMain, @NonNull CustomImageView ivBell, @NonNull CustomImageView ivPrivacy, @NonNull CustomImageView ivPrivateCommunity, @NonNull CustomLinearLayout llCollaboratorCount, @NonNull DisplayPictureView llCommunityDp, @NonNull CustomLinearLayout llEditLoop, @NonNull CustomLinearLayout llJoinAsCollaborator, @NonNull CustomLinearLayout llLoopCommunity, @NonNull CustomLinearLayout llLoopOwner, @NonNull DisplayPictureView llOwnerDp, @NonNull CustomLinearLayout llPostCount, @NonNull CustomLinearLayout llPrivacy, @NonNull BrandProfileBadgeView llProfileBadge, @NonNull CustomLinearLayout llQnALoop, @NonNull CustomLinearLayout llShareLoop, @NonNull CustomLinearLayout llSubscribeUnsubscribe, @NonNull LottieAnimationView lottieBell, @NonNull TableLayout tableLoopOptions, @NonNull CustomTextView tvCollaborators, @NonNull CustomTextView tvCommunityHandle, @NonNull CustomTextView tvJoinAsCollaborator, @NonNull CustomTextView tvLoopDesc, @NonNull CustomTextView tvLoopName, @NonNull CustomTextView tvNoOfCollaborators, @NonNull CustomTextView tvNoOfPosts, @NonNull CustomTextView tvOwnerNickname, @NonNull CustomTextView tvPosts, @NonNull CustomTextView tvPrivacy) {
        this.rootView = rootView;
        this.llBasicDetailsMain = llBasicDetailsMain;
        this.ivBell = ivBell;
        this.ivPrivacy = ivPrivacy;
        this.ivPrivateCommunity = ivPrivateCommunity;
        this.llCollaboratorCount = llCollaboratorCount;
        this.llCommunityDp = llCommunityDp;
        this.llEditLoop = llEditLoop;
        this.llJoinAsCollaborator = llJoinAsCollaborator;
        this.llLoopCommunity = llLoopCommunity;
        this.llLoopOwner = llLoopOwner;
        this.llOwnerDp = llOwnerDp;
        this.llPostCount = llPostCount;
        this.llPrivacy = llPrivacy;
        this.llProfileBadge = llProfileBadge;
        this.llQnALoop = llQnALoop;
        this.llShareLoop = llShareLoop;
        this.llSubscribeUnsubscribe = llSubscribeUnsubscribe;
        this.lottieBell = lottieBell;
        this.tableLoopOptions = tableLoopOptions;
        this.tvCollaborators = tvCollaborators;
        this.tvCommunityHandle = tvCommunityHandle;
        this.tvJoinAsCollaborator = tvJoinAsCollaborator;
        this.tvLoopDesc = tvLoopDesc;
        this.tvLoopName = tvLoopName;
        this.tvNoOfCollaborators = tvNoOfCollaborators;
        this.tvNoOfPosts = tvNoOfPosts;
        this.tvOwnerNickname = tvOwnerNickname;
        this.tvPosts = tvPosts;
        this.tvPrivacy = tvPrivacy;
    }

    @Override
    @NonNull
    public CustomLinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IncludeLoopBasicDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IncludeLoopBasicDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent supplies layout params, but the inflated view itself is returned and bound.
        // If attachToParent is true, parent must not be null, or addView throws.
        View root = inflater.inflate(R.layout.include_loop_basic_details, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IncludeLoopBasicDetailsBinding bind(@NonNull View rootView) {
        int id;
        // Every failed lookup breaks out of this block with id holding the id that was not found.
        // For example, if the first nine lookups succeed and llOwnerDp is absent, id equals
        // R.id.llOwnerDp at the break and the remaining eighteen ids are never looked up.
        missingId: {
            // findChildViewById searches only the root's descendants and never the root itself, so
            // the root is taken by a cast instead of by lookup. A root that is not a
            // CustomLinearLayout throws ClassCastException here, before any child is checked and
            // without reaching the missing-view message.
            CustomLinearLayout llBasicDetailsMain = (CustomLinearLayout) rootView;

            id = R.id.ivBell;
            // The result is typed by the variable it is assigned to, so a view that has this id
            // but is not a CustomImageView throws ClassCastException on assignment, not the
            // NullPointerException below.
            CustomImageView ivBell = ViewBindings.findChildViewById(rootView, id);
            if (ivBell == null) {
                break missingId;
            }

            id = R.id.ivPrivacy;
            CustomImageView ivPrivacy = ViewBindings.findChildViewById(rootView, id);
            if (ivPrivacy == null) {
                break missingId;
            }

            id = R.id.ivPrivateCommunity;
            CustomImageView ivPrivateCommunity = ViewBindings.findChildViewById(rootView, id);
            if (ivPrivateCommunity == null) {
                break missingId;
            }

            id = R.id.llCollaboratorCount;
            CustomLinearLayout llCollaboratorCount = ViewBindings.findChildViewById(rootView, id);
            if (llCollaboratorCount == null) {
                break missingId;
            }

            id = R.id.llCommunityDp;
            // A view with this id must be a DisplayPictureView; otherwise the assignment throws
            // ClassCastException.
            DisplayPictureView llCommunityDp = ViewBindings.findChildViewById(rootView, id);
            if (llCommunityDp == null) {
                break missingId;
            }

            id = R.id.llEditLoop;
            CustomLinearLayout llEditLoop = ViewBindings.findChildViewById(rootView, id);
            if (llEditLoop == null) {
                break missingId;
            }

            id = R.id.llJoinAsCollaborator;
            CustomLinearLayout llJoinAsCollaborator = ViewBindings.findChildViewById(rootView, id);
            if (llJoinAsCollaborator == null) {
                break missingId;
            }

            id = R.id.llLoopCommunity;
            CustomLinearLayout llLoopCommunity = ViewBindings.findChildViewById(rootView, id);
            if (llLoopCommunity == null) {
                break missingId;
            }

            id = R.id.llLoopOwner;
            CustomLinearLayout llLoopOwner = ViewBindings.findChildViewById(rootView, id);
            if (llLoopOwner == null) {
                break missingId;
            }

            id = R.id.llOwnerDp;
            DisplayPictureView llOwnerDp = ViewBindings.findChildViewById(rootView, id);
            if (llOwnerDp == null) {
                break missingId;
            }

            id = R.id.llPostCount;
            CustomLinearLayout llPostCount = ViewBindings.findChildViewById(rootView, id);
            if (llPostCount == null) {
                break missingId;
            }

            id = R.id.llPrivacy;
            CustomLinearLayout llPrivacy = ViewBindings.findChildViewById(rootView, id);
            if (llPrivacy == null) {
                break missingId;
            }

            id = R.id.llProfileBadge;
            BrandProfileBadgeView llProfileBadge = ViewBindings.findChildViewById(rootView, id);
            if (llProfileBadge == null) {
                break missingId;
            }

            id = R.id.llQnALoop;
            CustomLinearLayout llQnALoop = ViewBindings.findChildViewById(rootView, id);
            if (llQnALoop == null) {
                break missingId;
            }

            id = R.id.llShareLoop;
            CustomLinearLayout llShareLoop = ViewBindings.findChildViewById(rootView, id);
            if (llShareLoop == null) {
                break missingId;
            }

            id = R.id.llSubscribeUnsubscribe;
            CustomLinearLayout llSubscribeUnsubscribe = ViewBindings.findChildViewById(rootView, id);
            if (llSubscribeUnsubscribe == null) {
                break missingId;
            }

            id = R.id.lottieBell;
            // The view with this id must be a LottieAnimationView; a plain image view with the
            // same id would fail the assignment.
            LottieAnimationView lottieBell = ViewBindings.findChildViewById(rootView, id);
            if (lottieBell == null) {
                break missingId;
            }

            id = R.id.tableLoopOptions;
            // Typed as TableLayout; a layout of another class under this id fails on assignment.
            TableLayout tableLoopOptions = ViewBindings.findChildViewById(rootView, id);
            if (tableLoopOptions == null) {
                break missingId;
            }

            id = R.id.tvCollaborators;
            CustomTextView tvCollaborators = ViewBindings.findChildViewById(rootView, id);
            if (tvCollaborators == null) {
                break missingId;
            }

            id = R.id.tvCommunityHandle;
            CustomTextView tvCommunityHandle = ViewBindings.findChildViewById(rootView, id);
            if (tvCommunityHandle == null) {
                break missingId;
            }

            id = R.id.tvJoinAsCollaborator;
            CustomTextView tvJoinAsCollaborator = ViewBindings.findChildViewById(rootView, id);
            if (tvJoinAsCollaborator == null) {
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

            id = R.id.tvOwnerNickname;
            CustomTextView tvOwnerNickname = ViewBindings.findChildViewById(rootView, id);
            if (tvOwnerNickname == null) {
                break missingId;
            }

            id = R.id.tvPosts;
            CustomTextView tvPosts = ViewBindings.findChildViewById(rootView, id);
            if (tvPosts == null) {
                break missingId;
            }

            id = R.id.tvPrivacy;
            // This is the last of the 28 lookups; getting past it means every earlier lookup also
            // returned a view.
            CustomTextView tvPrivacy = ViewBindings.findChildViewById(rootView, id);
            if (tvPrivacy == null) {
                break missingId;
            }

            // rootView is cast again here and also passed as llBasicDetailsMain, so both fields
            // hold the same instance.
            return new IncludeLoopBasicDetailsBinding((CustomLinearLayout) rootView, llBasicDetailsMain, ivBell, ivPrivacy, ivPrivateCommunity, llCollaboratorCount, llCommunityDp, llEditLoop, llJoinAsCollaborator, llLoopCommunity, llLoopOwner, llOwnerDp, llPostCount, llPrivacy, llProfileBadge, llQnALoop, llShareLoop, llSubscribeUnsubscribe, lottieBell, tableLoopOptions, tvCollaborators, tvCommunityHandle, tvJoinAsCollaborator, tvLoopDesc, tvLoopName, tvNoOfCollaborators, tvNoOfPosts, tvOwnerNickname, tvPosts, tvPrivacy);
        }
        // The id left from the labeled block is resolved to its qualified resource name, so the
        // NullPointerException message says which of the 28 views the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
