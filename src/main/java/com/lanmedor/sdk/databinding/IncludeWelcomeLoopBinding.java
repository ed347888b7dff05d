/*
 * Binds include_welcome_loop: a CustomLinearLayout root that is also llWelcomeLoopMain, holding a
 * button, a progress bar and a text view. inflate creates the tree and passes its root to bind.
 * bind checks the three children in turn and throws naming the first absent one; otherwise the
 * constructor stores all five references.
 */
package com.lanmedor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lanmedor.sdk.R;
import com.lanmedor.sdk.ui.customview.CustomLinearLayout;
import com.lanmedor.sdk.ui.customview.CustomMaterialButton;
import com.lanmedor.sdk.ui.customview.CustomTextView;

public final class IncludeWelcomeLoopBinding implements ViewBinding {
    @NonNull
    public final CustomLinearLayout rootView;

    @NonNull
    public final CustomLinearLayout llWelcomeLoopMain;

    @NonNull
    public final CustomMaterialButton btnWelcomeLoop;

    @NonNull
    public final ProgressBar progressBarCreateLoop;

    @NonNull
    public final CustomTextView tvCreateCommunity;

    public IncludeWelcomeLoopBinding(@NonNull CustomLinearLayout rootView, @NonNull CustomLinearLayout llWelcomeLoopMain, @NonNull CustomMaterialButton btnWelcomeLoop, @NonNull ProgressBar progressBarCreateLoop, @NonNull CustomTextView tvCreateCommunity) {
        this.rootView = rootView;
        this.llWelcomeLoopMain = llWelcomeLoopMain;
        this.btnWelcomeLoop = btnWelcomeLoop;
        this.progressBarCreateLoop = progressBarCreateLoop;
        this.tvCreateCommunity = tvCreateCommunity;
    }

    @Override
    @NonNull
    public CustomLinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IncludeWelcomeLoopBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IncludeWelcomeLoopBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // With false, the inflater returns the new root itself while parent still provides layout
        // params. The root is added to parent below only on request, so a null parent is allowed
        // only when attachToParent is false.
        View root = inflater.inflate(R.layout.include_welcome_loop, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IncludeWelcomeLoopBinding bind(@NonNull View rootView) {
        int id;
        // id is set before every search, so a break carries the id of the view that was not found.
        missingId: {
            // The root doubles as llWelcomeLoopMain, so it is cast rather than searched and never
            // causes a missing-id error. A root of another type throws ClassCastException.
            CustomLinearLayout llWelcomeLoopMain = (CustomLinearLayout) rootView;

            id = R.id.btnWelcomeLoop;
            CustomMaterialButton btnWelcomeLoop = ViewBindings.findChildViewById(rootView, id);
            if (btnWelcomeLoop == null) {
                break missingId;
            }

            id = R.id.progressBarCreateLoop;
            ProgressBar progressBarCreateLoop = ViewBindings.findChildViewById(rootView, id);
            if (progressBarCreateLoop == null) {
                break missingId;
            }

            id = R.id.tvCreateCommunity;
            CustomTextView tvCreateCommunity = ViewBindings.findChildViewById(rootView, id);
            if (tvCreateCommunity == null) {
                break missingId;
            }

            return new IncludeWelcomeLoopBinding((CustomLinearLayout) rootView, llWelcomeLoopMain, btnWelcomeLoop, progressBarCreateLoop, tvCreateCommunity);
        }
        // Example: if btnWelcomeLoop is found but progressBarCreateLoop is not, id still holds
        // R.id.progressBarCreateLoop. Its resource name then goes into the NullPointerException
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
