/*
 * Binds a card layout containing a CustomImageView, two DisplayPictureView elements and five
 * CustomTextView elements, all required. Inflation goes through inflate, which may use a parent
 * for layout params and optionally add the root to it. It then goes through bind, which resolves
 * the eight child ids one at a time and builds the instance only if none is missing. Fields are
 * final and assigned only in the constructor, so a binding keeps pointing at the tree it was built
 * from.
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
import com.lanmedor.sdk.common.DisplayPictureView;
import com.lanmedor.sdk.ui.customview.CustomCardView;
import com.lanmedor.sdk.ui.customview.CustomImageView;
import com.lanmedor.sdk.ui.customview.CustomTextView;

/**
 * Building through bind is the path that proves every child exists; calling the constructor
 * directly skips that check.
 */
public final class IncludeTranscriptionTypeThumbnailBinding implements ViewBinding {
    @NonNull
    public final CustomCardView rootView;

    @NonNull
    public final CustomImageView ivThumbnail;

    @NonNull
    public final DisplayPictureView llCommunityDp;

    @NonNull
    public final DisplayPictureView llUserDp;

    @NonNull
    public final CustomTextView tvCommunityHandle;

    @NonNull
    public final CustomTextView tvCommunityName;

    @NonNull
    public final CustomTextView tvName;

    @NonNull
    public final CustomTextView tvNickname;

    @NonNull
    public final CustomTextView tvTranscribedText;

    public IncludeTranscriptionTypeThumbnailBinding(@NonNull CustomCardView rootView,
            @NonNull CustomImageView ivThumbnail, @NonNull DisplayPictureView llCommunityDp,
            @NonNull DisplayPictureView llUserDp, @NonNull CustomTextView tvCommunityHandle,
            @NonNull CustomTextView tvCommunityName, @NonNull CustomTextView tvName,
            @NonNull CustomTextView tvNickname, @NonNull CustomTextView tvTranscribedText) {
        this.rootView = rootView;
        this.ivThumbnail = ivThumbnail;
        this.llCommunityDp = llCommunityDp;
        this.llUserDp = llUserDp;
        this.tvCommunityHandle = tvCommunityHandle;
        this.tvCommunityName = tvCommunityName;
        this.tvName = tvName;
        this.tvNickname = tvNickname;
        this.tvTranscribedText = tvTranscribedText;
    }

    @Override
    @NonNull
    public CustomCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static IncludeTranscriptionTypeThumbnailBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IncludeTranscriptionTypeThumbnailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Giving the inflater the parent while passing false for attachToRoot keeps the inflated
        // root as the return value. It also lets the root's XML layout attributes turn into params
        // for that parent type.
        View root = inflater.inflate(R.layout.include_transcription_type_thumbnail, parent, false);
        if (attachToParent) {
            // parent has to be non-null when attachToParent is true, because addView is called on
            // it directly.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IncludeTranscriptionTypeThumbnailBinding bind(@NonNull View rootView) {
        // Set to each id just before its lookup, which lets the error path report the first view
        // that could not be found.
        int id;
        missingId: {
            id = R.id.ivThumbnail;
            // The generic return is cast to CustomImageView at assignment. A view that has this id
            // but is of another class therefore throws ClassCastException here instead of
            // returning null.
            CustomImageView ivThumbnail = ViewBindings.findChildViewById(rootView, id);
            if (ivThumbnail == null) {
                break missingId;
            }

            id = R.id.llCommunityDp;
            DisplayPictureView llCommunityDp = ViewBindings.findChildViewById(rootView, id);
            if (llCommunityDp == null) {
                break missingId;
            }

            id = R.id.llUserDp;
            DisplayPictureView llUserDp = ViewBindings.findChildViewById(rootView, id);
            if (llUserDp == null) {
                break missingId;
            }

            id = R.id.tvCommunityHandle;
            CustomTextView tvCommunityHandle = ViewBindings.findChildViewById(rootView, id);
            if (tvCommunityHandle == null) {
                break missingId;
            }

            id = R.id.tvCommunityName;
            CustomTextView tvCommunityName = ViewBindings.findChildViewById(rootView, id);
            if (tvCommunityName == null) {
                break missingId;
            }

            id = R.id.tvName;
            CustomTextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            id = R.id.tvNickname;
            CustomTextView tvNickname = ViewBindings.findChildViewById(rootView, id);
            if (tvNickname == null) {
                break missingId;
            }

            id = R.id.tvTranscribedText;
            CustomTextView tvTranscribedText = ViewBindings.findChildViewById(rootView, id);
            if (tvTranscribedText == null) {
                break missingId;
            }

            // Only reached after all eight lookups found a view; the root is cast rather than
            // looked up by id.
            return new IncludeTranscriptionTypeThumbnailBinding((CustomCardView) rootView,
                    ivThumbnail, llCommunityDp, llUserDp, tvCommunityHandle, tvCommunityName, tvName,
                    tvNickname, tvTranscribedText);
        }
        // Example: if only ivThumbnail is absent, the very first check breaks with id equal to
        // R.id.ivThumbnail. The message then reports that id's full resource name from
        // getResourceName.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
