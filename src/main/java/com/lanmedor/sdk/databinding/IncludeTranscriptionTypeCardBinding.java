/*
 * Holds typed references to the nine required child views of an inflated card layout, so callers
 * reach them without repeated id lookups. Both inflate overloads build the view tree and hand it
 * to bind. bind resolves each child id in a fixed order and calls the constructor only after all
 * of them are found; the first missing id aborts with a NullPointerException naming it. The final
 * fields are set once and point into the inflated tree.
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
import com.lanmedor.sdk.ui.customview.CustomMaterialCardView;
import com.lanmedor.sdk.ui.customview.CustomTextView;
import com.google.android.material.imageview.ShapeableImageView;

public final class IncludeTranscriptionTypeCardBinding implements ViewBinding {
    /**
     * Returned by getRoot. bind fills it by casting the view it receives, so the layout's top
     * element has to be a CustomCardView.
     */
    @NonNull
    public final CustomCardView rootView;

    @NonNull
    public final CustomMaterialCardView cvSideBg;

    @NonNull
    public final CustomCardView cvUser;

    @NonNull
    public final CustomCardView cvWatchAgain;

    @NonNull
    public final ShapeableImageView ivThumbnail;

    @NonNull
    public final DisplayPictureView llCommunityDp;

    @NonNull
    public final DisplayPictureView llUserDp;

    @NonNull
    public final CustomTextView tvName;

    @NonNull
    public final CustomTextView tvNickname;

    @NonNull
    public final CustomTextView tvTranscribedText;

    public IncludeTranscriptionTypeCardBinding(@NonNull CustomCardView rootView,
            @NonNull CustomMaterialCardView cvSideBg, @NonNull CustomCardView cvUser,
            @NonNull CustomCardView cvWatchAgain, @NonNull ShapeableImageView ivThumbnail,
            @NonNull DisplayPictureView llCommunityDp, @NonNull DisplayPictureView llUserDp,
            @NonNull CustomTextView tvName, @NonNull CustomTextView tvNickname,
            @NonNull CustomTextView tvTranscribedText) {
        this.rootView = rootView;
        this.cvSideBg = cvSideBg;
        this.cvUser = cvUser;
        this.cvWatchAgain = cvWatchAgain;
        this.ivThumbnail = ivThumbnail;
        this.llCommunityDp = llCommunityDp;
        this.llUserDp = llUserDp;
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
    public static IncludeTranscriptionTypeCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IncludeTranscriptionTypeCardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build layout params for the
        // root from the parent's type. The call still returns the inflated root, not the parent,
        // and bind needs that root as its argument.
        View root = inflater.inflate(R.layout.include_transcription_type_card, parent, false);
        // Attachment happens by hand after inflation, so parent must be non-null whenever
        // attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IncludeTranscriptionTypeCardBinding bind(@NonNull View rootView) {
        // Assigned before every lookup, so after a break it holds exactly the id whose view came
        // back null.
        int id;
        // Breaking out of this labeled block skips the constructor and drops to the error path
        // below.
        missingId: {
            id = R.id.cvSideBg;
            // findChildViewById searches the children of rootView, not rootView itself. It yields
            // null if the id is absent or rootView is not a ViewGroup.
            CustomMaterialCardView cvSideBg = ViewBindings.findChildViewById(rootView, id);
            if (cvSideBg == null) {
                break missingId;
            }

            id = R.id.cvUser;
            CustomCardView cvUser = ViewBindings.findChildViewById(rootView, id);
            if (cvUser == null) {
                break missingId;
            }

            id = R.id.cvWatchAgain;
            CustomCardView cvWatchAgain = ViewBindings.findChildViewById(rootView, id);
            if (cvWatchAgain == null) {
                break missingId;
            }

            id = R.id.ivThumbnail;
            ShapeableImageView ivThumbnail = ViewBindings.findChildViewById(rootView, id);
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

            return new IncludeTranscriptionTypeCardBinding((CustomCardView) rootView, cvSideBg,
                    cvUser, cvWatchAgain, ivThumbnail, llCommunityDp, llUserDp, tvName,
                    tvNickname, tvTranscribedText);
        }
        // getResourceName turns the numeric id into its full resource name. For example, if
        // cvSideBg and cvUser resolve but cvWatchAgain does not, id still holds R.id.cvWatchAgain
        // and the message ends with that name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
