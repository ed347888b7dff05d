/*
 * View binding for the brand walkthrough layout: it holds the root LinearLayout and five child
 * views. inflate creates the layout and hands it to bind. bind looks up each child by id and
 * builds the binding only when all five are found; otherwise it throws, naming the missing id.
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
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;
import com.lanmedor.sdk.R;
import com.lanmedor.sdk.ui.customview.CustomImageView;
import com.lanmedor.sdk.ui.customview.CustomMaterialButton;
import com.lanmedor.sdk.ui.customview.CustomTextView;

public final class ActivityBrandWalkthroughBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final CustomMaterialButton btnContinueOnWeb;

    @NonNull
    public final CustomImageView ivClose;

    @NonNull
    public final TabLayout tabs;

    @NonNull
    public final CustomTextView tvNotNow;

    @NonNull
    public final ViewPager2 viewPager;

    public ActivityBrandWalkthroughBinding(@NonNull LinearLayout rootView, @NonNull CustomMaterialButton btnContinueOnWeb, @NonNull CustomImageView ivClose, @NonNull TabLayout tabs, @NonNull CustomTextView tvNotNow, @NonNull ViewPager2 viewPager) {
        this.rootView = rootView;
        this.btnContinueOnWeb = btnContinueOnWeb;
        this.ivClose = ivClose;
        this.tabs = tabs;
        this.tvNotNow = tvNotNow;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityBrandWalkthroughBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityBrandWalkthroughBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated with the parent for layout params but not attached; attaching is done below,
        // only when asked.
        View root = inflater.inflate(R.layout.activity_brand_walkthrough, parent, false);
        if (attachToParent) {
            // attachToParent true needs a non-null parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityBrandWalkthroughBinding bind(@NonNull View rootView) {
        // Holds the id being looked up, so the error below can name the view that was not found.
        int id;
        // Any missing view breaks out of this labeled block to the throw; finding all five returns
        // from inside it.
        missingId: {
            id = R.id.btnContinueOnWeb;
            CustomMaterialButton btnContinueOnWeb = ViewBindings.findChildViewById(rootView, id);
            if (btnContinueOnWeb == null) {
                break missingId;
            }

            id = R.id.ivClose;
            CustomImageView ivClose = ViewBindings.findChildViewById(rootView, id);
            if (ivClose == null) {
                break missingId;
            }

            id = R.id.tabs;
            TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
            if (tabs == null) {
                break missingId;
            }

            id = R.id.tvNotNow;
            CustomTextView tvNotNow = ViewBindings.findChildViewById(rootView, id);
            if (tvNotNow == null) {
                break missingId;
            }

            id = R.id.viewPager;
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // The root is cast to LinearLayout, so bind needs the layout's own root view.
            return new ActivityBrandWalkthroughBinding((LinearLayout) rootView, btnContinueOnWeb, ivClose, tabs, tvNotNow, viewPager);
        }
        // getResourceName gives the full resource name, so a missing tab strip is reported as
        // "…:id/tabs".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
