/*
 * Holds typed references to the views of the include_loop_feed layout: a LinearLayout root with
 * two cards and two text views. Both inflate overloads end in bind, which looks up each child by
 * id and either builds the binding or throws. The constructor only stores what it is handed, so a
 * binding never exists unless all four children were found.
 */
package com.lanmedor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lanmedor.sdk.R;
import com.lanmedor.sdk.ui.customview.CustomCardView;
import com.lanmedor.sdk.ui.customview.CustomMaterialCardView;
import com.lanmedor.sdk.ui.customview.CustomTextView;

public final class IncludeLoopFeedBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final CustomMaterialCardView cvLoop;

    @NonNull
    public final CustomCardView cvPost;

    @NonNull
    public final CustomTextView tvLoopName;

    @NonNull
    public final CustomTextView tvNoOfPosts;

    public IncludeLoopFeedBinding(@NonNull LinearLayout rootView, @NonNull CustomMaterialCardView cvLoop, @NonNull CustomCardView cvPost, @NonNull CustomTextView tvLoopName, @NonNull CustomTextView tvNoOfPosts) {
        this.rootView = rootView;
        this.cvLoop = cvLoop;
        this.cvPost = cvPost;
        this.tvLoopName = tvLoopName;
        this.tvNoOfPosts = tvNoOfPosts;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IncludeLoopFeedBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IncludeLoopFeedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToParent false makes inflate return the layout's own root rather
        // than the parent, while parent still supplies the layout params. Attaching happens
        // separately below, so a true attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.include_loop_feed, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IncludeLoopFeedBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup assigns id before searching, so when a view is absent the break leaves id
        // holding exactly that view's id. Lookups run in declaration order, and the first missing
        // one is the one reported.
        missingId: {
            id = R.id.cvLoop;
            CustomMaterialCardView cvLoop = ViewBindings.findChildViewById(rootView, id);
            if (cvLoop == null) {
                break missingId;
            }

            id = R.id.cvPost;
            CustomCardView cvPost = ViewBindings.findChildViewById(rootView, id);
            if (cvPost == null) {
                break missingId;
            }

            id = R.id.tvLoopName;
            CustomTextView tvLoopName = ViewBindings.findChildViewById(rootView, id);
            if (tvLoopName == null) {
                break missingId;
            }

            id = R.id.tvNoOfPosts;
            CustomTextView tvNoOfPosts = ViewBindings.findChildViewById(rootView, id);
            if (tvNoOfPosts == null) {
                break missingId;
            }

            // The cast requires rootView to be the LinearLayout root of include_loop_feed; any
            // other view type fails here with a ClassCastException.
            return new IncludeLoopFeedBinding((LinearLayout) rootView, cvLoop, cvPost, tvLoopName, tvNoOfPosts);
        }
        // getResourceName turns the numeric id into its package:type/entry form, so a missing
        // tvNoOfPosts is reported by name rather than as a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
