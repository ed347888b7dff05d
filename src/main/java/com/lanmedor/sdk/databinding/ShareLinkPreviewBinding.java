/*
 * Holds typed references to the views of the share_link_preview layout. Both inflate overloads
 * build the layout and pass its root to bind, which looks up each required child by ID and builds
 * the binding only when every lookup succeeds. A missing child ends the lookups and raises an
 * exception naming that child's resource. The root view is a ConstraintLayout and is stored twice,
 * as rootView and as sharedLinkRoot.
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
import com.lanmedor.sdk.ui.customview.CustomImageView;
import com.lanmedor.sdk.ui.customview.CustomMaterialCardView;
import com.lanmedor.sdk.ui.customview.CustomTextView;

public final class ShareLinkPreviewBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final LinearLayout sharedLinearLayout;
    @NonNull
    public final CustomMaterialCardView sharedLinkContainer;
    @NonNull
    public final ConstraintLayout sharedLinkRoot;
    @NonNull
    public final CustomImageView sharedLinkThumbnail;
    @NonNull
    public final CustomTextView sharedLinkTitle;
    @NonNull
    public final CustomTextView sharedMediaLink;
    public ShareLinkPreviewBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout sharedLinearLayout,
                                    @NonNull CustomMaterialCardView sharedLinkContainer, @NonNull ConstraintLayout sharedLinkRoot,
                                    @NonNull CustomImageView sharedLinkThumbnail, @NonNull CustomTextView sharedLinkTitle,
                                    @NonNull CustomTextView sharedMediaLink) {
        this.rootView = rootView;
        this.sharedLinearLayout = sharedLinearLayout;
        this.sharedLinkContainer = sharedLinkContainer;
        this.sharedLinkRoot = sharedLinkRoot;
        this.sharedLinkThumbnail = sharedLinkThumbnail;
        this.sharedLinkTitle = sharedLinkTitle;
        this.sharedMediaLink = sharedMediaLink;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ShareLinkPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ShareLinkPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated with attachToParent false so it gets the parent's layout
        // params, and attaching is then done by hand; passing true with a null parent fails at
        // addView.
        View root = inflater.inflate(R.layout.share_link_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ShareLinkPreviewBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this labeled block with id still holding the ID that
        // failed, so the code after the block can report it; returning from inside the block is
        // the only success path.
        missingId: {
            id = R.id.sharedLinearLayout;
            LinearLayout sharedLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (sharedLinearLayout == null) {
                break missingId;
            }

            id = R.id.sharedLinkContainer;
            CustomMaterialCardView sharedLinkContainer = ViewBindings.findChildViewById(rootView, id);
            if (sharedLinkContainer == null) {
                break missingId;
            }

            // The root itself serves as sharedLinkRoot; this cast throws ClassCastException if the
            // root is not a ConstraintLayout.
            ConstraintLayout sharedLinkRoot = (ConstraintLayout) rootView;

            id = R.id.sharedLinkThumbnail;
            CustomImageView sharedLinkThumbnail = ViewBindings.findChildViewById(rootView, id);
            if (sharedLinkThumbnail == null) {
                break missingId;
            }

            id = R.id.sharedLinkTitle;
            CustomTextView sharedLinkTitle = ViewBindings.findChildViewById(rootView, id);
            if (sharedLinkTitle == null) {
                break missingId;
            }

            id = R.id.sharedMediaLink;
            CustomTextView sharedMediaLink = ViewBindings.findChildViewById(rootView, id);
            if (sharedMediaLink == null) {
                break missingId;
            }

            return new ShareLinkPreviewBinding((ConstraintLayout) rootView, sharedLinearLayout,
                    sharedLinkContainer, sharedLinkRoot, sharedLinkThumbnail, sharedLinkTitle,
                    sharedMediaLink);
        }
        // Reached only through a break, and turns the failing numeric ID into its resource name
        // for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
