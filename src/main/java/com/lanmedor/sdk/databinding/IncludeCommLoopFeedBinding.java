/*
 * Binds the include_comm_loop_feed layout, whose root is a HorizontalScrollView holding a display
 * picture view and two text views. inflate inflates the layout detached, optionally adds it to the
 * parent, then calls bind. bind looks up the three ids in order and throws on the first one
 * absent, so a returned binding has every field set.
 */
package com.lanmedor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lanmedor.sdk.R;
import com.lanmedor.sdk.common.DisplayPictureView;
import com.lanmedor.sdk.ui.customview.CustomTextView;

public final class IncludeCommLoopFeedBinding implements ViewBinding {
    @NonNull
    public final HorizontalScrollView rootView;

    @NonNull
    public final DisplayPictureView llCommunityDp;

    @NonNull
    public final CustomTextView tvCommunityName;

    @NonNull
    public final CustomTextView tvLoopName;

    public IncludeCommLoopFeedBinding(@NonNull HorizontalScrollView rootView, @NonNull DisplayPictureView llCommunityDp, @NonNull CustomTextView tvCommunityName, @NonNull CustomTextView tvLoopName) {
        this.rootView = rootView;
        this.llCommunityDp = llCommunityDp;
        this.tvCommunityName = tvCommunityName;
        this.tvLoopName = tvLoopName;
    }

    @Override
    @NonNull
    public HorizontalScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static IncludeCommLoopFeedBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IncludeCommLoopFeedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attach is false here so the inflated root, not the parent, is returned and bound; the
        // parent still provides layout params. With attachToParent true, parent must be non-null
        // or addView throws.
        View root = inflater.inflate(R.layout.include_comm_loop_feed, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IncludeCommLoopFeedBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup that returns null breaks out with id holding that id. For example, if
        // llCommunityDp and tvCommunityName are found but tvLoopName is not, the exception names
        // tvLoopName.
        missingId: {
            id = R.id.llCommunityDp;
            // The result is typed by the variable it is assigned to, so a view with this id that
            // is not a DisplayPictureView throws ClassCastException here.
            DisplayPictureView llCommunityDp = ViewBindings.findChildViewById(rootView, id);
            if (llCommunityDp == null) {
                break missingId;
            }

            id = R.id.tvCommunityName;
            CustomTextView tvCommunityName = ViewBindings.findChildViewById(rootView, id);
            if (tvCommunityName == null) {
                break missingId;
            }

            id = R.id.tvLoopName;
            CustomTextView tvLoopName = ViewBindings.findChildViewById(rootView, id);
            if (tvLoopName == null) {
                break missingId;
            }

            // The cast requires the layout root to be a HorizontalScrollView, and it runs only
            // after all three children were found.
            return new IncludeCommLoopFeedBinding((HorizontalScrollView) rootView, llCommunityDp, tvCommunityName, tvLoopName);
        }
        // The numeric id left from the block is resolved to its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
