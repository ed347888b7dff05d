/*
 * Binds a layout rooted at a RelativeLayout with three required children: a CustomCardView, a
 * LinearLayout and a RecyclerView. inflate builds the tree and passes it to bind. bind looks up
 * each child id in turn and throws NullPointerException naming the first one that is absent.
 */
package com.lanmedor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmedor.sdk.R;
import com.lanmedor.sdk.ui.customview.CustomCardView;

public final class LoopPeekViewBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final CustomCardView cvOptions;

    @NonNull
    public final LinearLayout llLoop;

    /**
     * Found under the id peek_recycler_view, the only snake_case id among this layout's lookups.
     */
    @NonNull
    public final RecyclerView peekRecyclerView;

    public LoopPeekViewBinding(@NonNull RelativeLayout rootView, @NonNull CustomCardView cvOptions,
            @NonNull LinearLayout llLoop, @NonNull RecyclerView peekRecyclerView) {
        this.rootView = rootView;
        this.cvOptions = cvOptions;
        this.llLoop = llLoop;
        this.peekRecyclerView = peekRecyclerView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LoopPeekViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoopPeekViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here. The root is added separately, so the
        // returned view is the RelativeLayout that bind casts; parent must be non-null if
        // attachToParent is true.
        View root = inflater.inflate(R.layout.loop_peek_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoopPeekViewBinding bind(@NonNull View rootView) {
        int id;
        // Any null lookup breaks out of this block with id still set to that lookup's id, which
        // skips the constructor.
        missingId: {
            id = R.id.cvOptions;
            CustomCardView cvOptions = ViewBindings.findChildViewById(rootView, id);
            if (cvOptions == null) {
                break missingId;
            }

            id = R.id.llLoop;
            LinearLayout llLoop = ViewBindings.findChildViewById(rootView, id);
            if (llLoop == null) {
                break missingId;
            }

            id = R.id.peek_recycler_view;
            RecyclerView peekRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (peekRecyclerView == null) {
                break missingId;
            }

            return new LoopPeekViewBinding((RelativeLayout) rootView, cvOptions, llLoop,
                    peekRecyclerView);
        }
        // For instance, if cvOptions and llLoop are found but the RecyclerView is not, id is
        // R.id.peek_recycler_view and getResourceName supplies its full name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
