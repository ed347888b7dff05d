/*
 * Binds tutorial_repost by wrapping its CustomLinearLayout root. No child view is looked up, so
 * bind never reports a missing id.
 */
package com.lanmedor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.lanmedor.sdk.R;
import com.lanmedor.sdk.ui.customview.CustomLinearLayout;

public final class TutorialRepostBinding implements ViewBinding {
    @NonNull
    public final CustomLinearLayout rootView;

    public TutorialRepostBinding(@NonNull CustomLinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public CustomLinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TutorialRepostBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TutorialRepostBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The false flag makes inflate return this layout's root rather than parent, and parent
        // only supplies layout params. Attaching below requires parent to be non-null.
        View root = inflater.inflate(R.layout.tutorial_repost, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TutorialRepostBinding bind(@NonNull View rootView) {
        // Any root that is not a CustomLinearLayout fails this cast.
        return new TutorialRepostBinding((CustomLinearLayout) rootView);
    }
}
