/*
 * Binds the row_brand_guideline layout, a LinearLayout root holding three CustomTextView children,
 * to typed final fields. Both inflate overloads inflate the layout detached and then call bind.
 * bind looks the three children up by id in the order desceCV, titleCV, tvCount and throws on the
 * first one that is absent.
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
import com.lanmedor.sdk.ui.customview.CustomTextView;

public final class RowBrandGuidelineBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final CustomTextView desceCV;

    @NonNull
    public final CustomTextView titleCV;

    @NonNull
    public final CustomTextView tvCount;

    /**
     * Stores the views without checks; only bind guarantees they are non-null and come from one
     * tree.
     */
    public RowBrandGuidelineBinding(@NonNull LinearLayout rootView,
            @NonNull CustomTextView desceCV, @NonNull CustomTextView titleCV,
            @NonNull CustomTextView tvCount) {
        this.rootView = rootView;
        this.desceCV = desceCV;
        this.titleCV = titleCV;
        this.tvCount = tvCount;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RowBrandGuidelineBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RowBrandGuidelineBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout parameters here. With attachToParent true it must be
        // non-null, and the row is added by hand so bind receives the row itself, not the parent.
        View root = inflater.inflate(R.layout.row_brand_guideline, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RowBrandGuidelineBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // id is set before each search, so a break leaves it naming the first absent view. For
        // example, if desceCV exists but titleCV does not, the message names titleCV.
        missingId: {
            id = R.id.desceCV;
            CustomTextView desceCV = ViewBindings.findChildViewById(rootView, id);
            if (desceCV == null) {
                break missingId;
            }

            id = R.id.titleCV;
            CustomTextView titleCV = ViewBindings.findChildViewById(rootView, id);
            if (titleCV == null) {
                break missingId;
            }

            id = R.id.tvCount;
            CustomTextView tvCount = ViewBindings.findChildViewById(rootView, id);
            if (tvCount == null) {
                break missingId;
            }

            // A root of any other type than LinearLayout throws ClassCastException here, after the
            // three children have already been found.
            return new RowBrandGuidelineBinding((LinearLayout) rootView, desceCV, titleCV, tvCount);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The exception ends binding without returning, so no binding is built with absent views.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
