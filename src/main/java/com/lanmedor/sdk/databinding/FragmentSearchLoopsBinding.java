/*
 * Binds the fragment_search_loops layout: a root LinearLayout, a RecyclerView, and a no-result
 * container with its text view. inflate inflates detached, adds the view to the parent if asked,
 * then calls bind. bind looks up the three child ids in a fixed order and throws on the first one
 * absent, so a returned binding never has a null field.
 */
package com.lanmedor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lanmedor.sdk.R;
import com.lanmedor.sdk.ui.customview.CustomLinearLayout;
import com.lanmedor.sdk.ui.customview.CustomTextView;

public final class FragmentSearchLoopsBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final CustomLinearLayout llNoResult;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final CustomTextView tvNoResult;

    public FragmentSearchLoopsBinding(@NonNull LinearLayout rootView, @NonNull CustomLinearLayout llNoResult, @NonNull RecyclerView recyclerView, @NonNull CustomTextView tvNoResult) {
        this.rootView = rootView;
        this.llNoResult = llNoResult;
        this.recyclerView = recyclerView;
        this.tvNoResult = tvNoResult;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSearchLoopsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSearchLoopsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is given only for layout params; the inflated root itself goes to bind, and
        // attachment happens through addView, which throws if attachToParent is true and parent is
        // null.
        View root = inflater.inflate(R.layout.fragment_search_loops, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSearchLoopsBinding bind(@NonNull View rootView) {
        int id;
        // A failed lookup exits this block with id set to the id that was not found. For example,
        // if llNoResult exists but recyclerView does not, id equals R.id.recyclerView at the
        // break, tvNoResult is never looked up, and the message names recyclerView.
        missingId: {
            id = R.id.llNoResult;
            CustomLinearLayout llNoResult = ViewBindings.findChildViewById(rootView, id);
            if (llNoResult == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            // A view that has this id but is not a RecyclerView throws ClassCastException on
            // assignment rather than taking the error path.
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.tvNoResult;
            CustomTextView tvNoResult = ViewBindings.findChildViewById(rootView, id);
            if (tvNoResult == null) {
                break missingId;
            }

            // Reached only when all three children were found; the root must be a LinearLayout or
            // the cast throws ClassCastException.
            return new FragmentSearchLoopsBinding((LinearLayout) rootView, llNoResult, recyclerView, tvNoResult);
        }
        // Converts the leftover id to its resource name so the exception says which view the
        // layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
