/*
 * Wraps the tooltip_home_gesture layout, whose root is a CardView and which exposes no child
 * views. Both inflate overloads inflate the layout, attach it when asked and hand the root to
 * bind, which only checks it for null and casts it.
 */
package com.lanmedor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.lanmedor.sdk.R;

public final class TooltipHomeGestureBinding implements ViewBinding {
    @NonNull
    public final CardView rootView;

    public TooltipHomeGestureBinding(@NonNull CardView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static TooltipHomeGestureBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TooltipHomeGestureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching applies the parent's layout params; when attachToParent is
        // true, parent must be non-null for addView.
        View root = inflater.inflate(R.layout.tooltip_home_gesture, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TooltipHomeGestureBinding bind(@NonNull View rootView) {
        // The annotation is not enforced at runtime, so a null root is rejected here with an
        // exception carrying the message "rootView".
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the layout's root is not a CardView.
        CardView view = (CardView) rootView;
        return new TooltipHomeGestureBinding(view);
    }
}
