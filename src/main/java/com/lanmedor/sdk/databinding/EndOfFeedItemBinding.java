/*
 * Wraps the root LinearLayout of the end_of_feed_item layout; no child ids are looked up, so bind
 * only casts the root, and inflate inflates detached, adds the view to the parent if asked, then
 * calls bind.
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

public final class EndOfFeedItemBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    public EndOfFeedItemBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EndOfFeedItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EndOfFeedItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent supplies layout params but is not attached to by the inflater, so the
        // inflated root, not the parent, reaches bind. attachToParent true with a null parent
        // throws on addView.
        View root = inflater.inflate(R.layout.end_of_feed_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EndOfFeedItemBinding bind(@NonNull View rootView) {
        // A root that is not a LinearLayout throws ClassCastException here.
        return new EndOfFeedItemBinding((LinearLayout) rootView);
    }
}
