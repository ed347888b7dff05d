/*
 * Binds the include_tutorial_share_rt layout, whose only bound view is its CustomLinearLayout
 * root. inflate hands the new root to bind, which does no id lookup and so cannot report a missing
 * view.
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

public final class IncludeTutorialShareRtBinding implements ViewBinding {
    @NonNull
    public final CustomLinearLayout rootView;

    @NonNull
    public final CustomLinearLayout tutorialMain;

    public IncludeTutorialShareRtBinding(@NonNull CustomLinearLayout rootView, @NonNull CustomLinearLayout tutorialMain) {
        this.rootView = rootView;
        this.tutorialMain = tutorialMain;
    }

    @Override
    @NonNull
    public CustomLinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IncludeTutorialShareRtBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IncludeTutorialShareRtBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent only lends layout params here, and inflate returns the inflated root. That root
        // is attached afterwards when attachToParent is true, and parent is then required.
        View root = inflater.inflate(R.layout.include_tutorial_share_rt, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IncludeTutorialShareRtBinding bind(@NonNull View rootView) {
        // tutorialMain is the root itself, so rootView and tutorialMain refer to the same view. A
        // root of another type fails the cast.
        CustomLinearLayout tutorialMain = (CustomLinearLayout) rootView;
        return new IncludeTutorialShareRtBinding((CustomLinearLayout) rootView, tutorialMain);
    }
}
