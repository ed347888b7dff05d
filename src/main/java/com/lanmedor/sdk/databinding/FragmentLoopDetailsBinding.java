/*
 * Gives typed access to the views of the fragment_loop_details layout, whose root is a
 * CoordinatorLayout. inflate inflates the layout detached, adds it to the parent if asked, then
 * delegates to bind. bind looks up twelve ids in a fixed order. Three of them (llWelcomeLoop,
 * loopBasicDetails, tutorialShareRT) are included layouts; each found view is passed to that
 * layout's own bind, so this call also runs their lookups and can fail with their errors. When
 * bind returns, every field is set and stays fixed.
 */
package com.lanmedor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanmedor.sdk.R;
import com.lanmedor.sdk.ui.customview.CustomImageView;
import com.lanmedor.sdk.ui.customview.CustomTabLayout;
import com.lanmedor.sdk.ui.customview.CustomTextView;
import com.lanmedor.sdk.ui.customview.CustomViewPager;

public final class FragmentLoopDetailsBinding implements ViewBinding {
    @NonNull
    public final CoordinatorLayout rootView;

    @NonNull
    public final AppBarLayout appBarLayout;

    @NonNull
    public final FloatingActionButton fabPost;

    @NonNull
    public final CustomImageView ivBack;

    @NonNull
    public final CustomImageView ivBurgerOptions;

    /**
     * Holds the binding object built from the included view rather than the view, so the included
     * layout's children are reached through this object's fields.
     */
    @NonNull
    public final IncludeWelcomeLoopBinding llWelcomeLoop;

    /**
     * Built by IncludeLoopBasicDetailsBinding.bind, which casts the included view to
     * CustomLinearLayout and requires 28 children of its own.
     */
    @NonNull
    public final IncludeLoopBasicDetailsBinding loopBasicDetails;

    @NonNull
    public final CustomViewPager loopTabPager;

    @NonNull
    public final ShimmerFrameLayout shimmerBasicDetails;

    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;

    @NonNull
    public final CustomTabLayout tabLayout;

    /**
     * Like llWelcomeLoop, this is the binding of an included layout, not a view.
     */
    @NonNull
    public final IncludeTutorialShareRtBinding tutorialShareRT;

    @NonNull
    public final CustomTextView tvHeaderText;

    public FragmentLoopDetailsBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBarLayout, @NonNull FloatingActionButton fabPost, @NonNull CustomImageView ivBack, @NonNull CustomImageView ivBurgerOptions, @NonNull IncludeWelcomeLoopBinding llWelcomeLoop, @NonNull IncludeLoopBasicDetailsBinding loopBasicDetails, @NonNull CustomViewPager loopTabPager, @NonNull ShimmerFrameLayout shimmerBasicDetails, @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull CustomTabLayout tabLayout, @NonNull IncludeTutorialShareRtBinding tutorialShareRT, @NonNull CustomTextView tvHeaderText) {
        this.rootView = rootView;
        this.appBarLayout = appBarLayout;
        this.fabPost = fabPost;
        this.ivBack = ivBack;
        this.ivBurgerOptions = ivBurgerOptions;
        this.llWelcomeLoop = llWelcomeLoop;
        this.loopBasicDetails = loopBasicDetails;
        this.loopTabPager = loopTabPager;
        this.shimmerBasicDetails = shimmerBasicDetails;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.tabLayout = tabLayout;
        this.tutorialShareRT = tutorialShareRT;
        this.tvHeaderText = tvHeaderText;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentLoopDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentLoopDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attach false keeps the parent's layout params but returns the
        // inflated root itself for bind; attachToParent true with a null parent throws in addView.
        View root = inflater.inflate(R.layout.fragment_loop_details, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentLoopDetailsBinding bind(@NonNull View rootView) {
        int id;
        // A failed lookup breaks out of the labeled block with id still holding the id that was
        // not found, so the error path after it names it. For example, if appBarLayout, fabPost
        // and ivBack are found but ivBurgerOptions is not, the message names ivBurgerOptions, and
        // the later eight ids are not looked up.
        missingId: {
            id = R.id.appBarLayout;
            // The result is typed by the variable it is assigned to, so a view that has this id
            // but belongs to another class throws ClassCastException here instead of reaching the
            // error path.
            AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
            if (appBarLayout == null) {
                break missingId;
            }

            id = R.id.fabPost;
            FloatingActionButton fabPost = ViewBindings.findChildViewById(rootView, id);
            if (fabPost == null) {
                break missingId;
            }

            id = R.id.ivBack;
            CustomImageView ivBack = ViewBindings.findChildViewById(rootView, id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.ivBurgerOptions;
            CustomImageView ivBurgerOptions = ViewBindings.findChildViewById(rootView, id);
            if (ivBurgerOptions == null) {
                break missingId;
            }

            id = R.id.llWelcomeLoop;
            // The included view is fetched as a plain View and checked for null before it is
            // bound, so an absent include is reported under its own id llWelcomeLoop.
            View llWelcomeLoop_view = ViewBindings.findChildViewById(rootView, id);
            if (llWelcomeLoop_view == null) {
                break missingId;
            }
            // An exception thrown by the nested bind propagates straight out of this method and
            // names an id inside the included layout. The error path below is skipped, even though
            // id still holds R.id.llWelcomeLoop.
            IncludeWelcomeLoopBinding llWelcomeLoop = IncludeWelcomeLoopBinding.bind(llWelcomeLoop_view);

            id = R.id.loopBasicDetails;
            View loopBasicDetails_view = ViewBindings.findChildViewById(rootView, id);
            if (loopBasicDetails_view == null) {
                break missingId;
            }
            // Runs before loopTabPager is looked up, so a child absent from the basic-details
            // include throws before any of the later ids of this layout are checked.
            IncludeLoopBasicDetailsBinding loopBasicDetails = IncludeLoopBasicDetailsBinding.bind(loopBasicDetails_view);

            id = R.id.loopTabPager;
            CustomViewPager loopTabPager = ViewBindings.findChildViewById(rootView, id);
            if (loopTabPager == null) {
                break missingId;
            }

            id = R.id.shimmerBasicDetails;
            ShimmerFrameLayout shimmerBasicDetails = ViewBindings.findChildViewById(rootView, id);
            if (shimmerBasicDetails == null) {
                break missingId;
            }

            id = R.id.swipeRefreshLayout;
            SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (swipeRefreshLayout == null) {
                break missingId;
            }

            id = R.id.tabLayout;
            CustomTabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }

            id = R.id.tutorialShareRT;
            View tutorialShareRT_view = ViewBindings.findChildViewById(rootView, id);
            if (tutorialShareRT_view == null) {
                break missingId;
            }
            // The nested bind is called only after the null check above, so a null view never
            // reaches it.
            IncludeTutorialShareRtBinding tutorialShareRT = IncludeTutorialShareRtBinding.bind(tutorialShareRT_view);

            id = R.id.tvHeaderText;
            CustomTextView tvHeaderText = ViewBindings.findChildViewById(rootView, id);
            if (tvHeaderText == null) {
                break missingId;
            }

            // The root must be a CoordinatorLayout; this cast happens only after all twelve
            // lookups and the three nested binds have succeeded.
            return new FragmentLoopDetailsBinding((CoordinatorLayout) rootView, appBarLayout, fabPost, ivBack, ivBurgerOptions, llWelcomeLoop, loopBasicDetails, loopTabPager, shimmerBasicDetails, swipeRefreshLayout, tabLayout, tutorialShareRT, tvHeaderText);
        }
        // The id left over from the labeled block is resolved to its qualified resource name for
        // the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
