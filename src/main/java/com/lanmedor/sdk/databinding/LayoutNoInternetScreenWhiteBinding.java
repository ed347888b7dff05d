/*
 * Binds layout_no_internet_screen_white, which exposes only its RelativeLayout root. inflate
 * creates the tree, and bind wraps its root without any child lookup.
 */
package com.lanmedor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.lanmedor.sdk.R;

public final class LayoutNoInternetScreenWhiteBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    public LayoutNoInternetScreenWhiteBinding(@NonNull RelativeLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutNoInternetScreenWhiteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutNoInternetScreenWhiteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToParent false returns the layout root itself for bind, while
        // parent still gives it layout params. The root is added to parent afterwards only on
        // request, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.layout_no_internet_screen_white, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutNoInternetScreenWhiteBinding bind(@NonNull View rootView) {
        // rootView must be the layout's RelativeLayout root; otherwise the cast throws.
        return new LayoutNoInternetScreenWhiteBinding((RelativeLayout) rootView);
    }
}
