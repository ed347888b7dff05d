/*
 * Wraps the root LinearLayout of the end_of_for_you_feed layout with no child lookups: inflate
 * inflates detached, optionally adds the view to the parent, then bind just casts the root.
 */
package com.lanmedor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.lanmedor.sdk.R;

public final class EndOfForYouFeedBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    public EndOfForYouFeedBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EndOfForYouFeedBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EndOfForYouFeedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attach false gives the inflated view layout params from parent while
        // returning that view itself; attaching is left to addView below, which throws if
        // attachToParent is true and parent is null.
        View root = inflater.inflate(R.layout.end_of_for_you_feed, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EndOfForYouFeedBinding bind(@NonNull View rootView) {
        // Any root other than a LinearLayout fails here with ClassCastException.
        return new EndOfForYouFeedBinding((LinearLayout) rootView);
    }
}
