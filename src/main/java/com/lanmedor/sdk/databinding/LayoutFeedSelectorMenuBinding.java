/*
 * Binds layout_feed_selector_menu: a CustomLinearLayout root holding three linear layouts, a
 * RecyclerView for the menu and a text view. Both inflate overloads inflate the layout and
 * delegate to bind. bind resolves all five children by id before calling the constructor, so a
 * binding only exists once every view was found.
 */
package com.lanmedor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lanmedor.sdk.R;
import com.lanmedor.sdk.ui.customview.CustomLinearLayout;
import com.lanmedor.sdk.ui.customview.CustomTextView;

public final class LayoutFeedSelectorMenuBinding implements ViewBinding {
    @NonNull
    public final CustomLinearLayout rootView;

    @NonNull
    public final CustomLinearLayout llCreateBrand;

    @NonNull
    public final CustomLinearLayout llCreateCommunity;

    @NonNull
    public final CustomLinearLayout llJoinAsCb;

    @NonNull
    public final RecyclerView rvFeedMenu;

    @NonNull
    public final CustomTextView tvJoinAsCb;

    public LayoutFeedSelectorMenuBinding(@NonNull CustomLinearLayout rootView, @NonNull CustomLinearLayout llCreateBrand, @NonNull CustomLinearLayout llCreateCommunity, @NonNull CustomLinearLayout llJoinAsCb, @NonNull RecyclerView rvFeedMenu, @NonNull CustomTextView tvJoinAsCb) {
        this.rootView = rootView;
        this.llCreateBrand = llCreateBrand;
        this.llCreateCommunity = llCreateCommunity;
        this.llJoinAsCb = llJoinAsCb;
        this.rvFeedMenu = rvFeedMenu;
        this.tvJoinAsCb = tvJoinAsCb;
    }

    @Override
    @NonNull
    public CustomLinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutFeedSelectorMenuBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutFeedSelectorMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false keeps the returned view as the inflated root instead of parent, with
        // parent only providing layout params. Attaching is done by addView below and needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.layout_feed_selector_menu, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutFeedSelectorMenuBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block lets every lookup share one error path: a null result breaks out with
        // id still set to the id of the view being searched for.
        missingId: {
            id = R.id.llCreateBrand;
            CustomLinearLayout llCreateBrand = ViewBindings.findChildViewById(rootView, id);
            if (llCreateBrand == null) {
                break missingId;
            }

            id = R.id.llCreateCommunity;
            CustomLinearLayout llCreateCommunity = ViewBindings.findChildViewById(rootView, id);
            if (llCreateCommunity == null) {
                break missingId;
            }

            id = R.id.llJoinAsCb;
            CustomLinearLayout llJoinAsCb = ViewBindings.findChildViewById(rootView, id);
            if (llJoinAsCb == null) {
                break missingId;
            }

            id = R.id.rvFeedMenu;
            // findChildViewById searches the descendants of rootView, and the result is assigned
            // as a RecyclerView. The view carrying this id must therefore be a RecyclerView, or
            // the assignment fails.
            RecyclerView rvFeedMenu = ViewBindings.findChildViewById(rootView, id);
            if (rvFeedMenu == null) {
                break missingId;
            }

            id = R.id.tvJoinAsCb;
            CustomTextView tvJoinAsCb = ViewBindings.findChildViewById(rootView, id);
            if (tvJoinAsCb == null) {
                break missingId;
            }

            // Reached only when all five lookups succeeded; the root must be a CustomLinearLayout
            // for the cast.
            return new LayoutFeedSelectorMenuBinding((CustomLinearLayout) rootView, llCreateBrand, llCreateCommunity, llJoinAsCb, rvFeedMenu, tvJoinAsCb);
        }
        // Example: with rvFeedMenu absent, the first three lookups pass and id is R.id.rvFeedMenu
        // at the break. Its resource name is appended to the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
