/*
 * Binds the layout R.layout.footer_search_toolbar, whose root must be a LinearLayout, for code
 * that reaches it through ViewBinding. The inflate overloads call bind on the inflated root, and
 * bind wraps it in a new binding whose getRoot gives back that same view.
 */
package com.telbeza.lonestar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.telbeza.lonestar.R;

public final class FooterSearchToolbarBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    public FooterSearchToolbarBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FooterSearchToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent the root gets no layout params from one and stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FooterSearchToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach false lets the parent size the root's layout params; adding it is
        // left to the next step, which needs a non-null parent.
        View root = inflater.inflate(R.layout.footer_search_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FooterSearchToolbarBinding bind(@NonNull View rootView) {
        // Throws ClassCastException when the given view is not a LinearLayout.
        return new FooterSearchToolbarBinding((LinearLayout) rootView);
    }
}
