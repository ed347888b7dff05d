/*
 * Holds typed references to the root and the four child views of the bottom_sheet_set_username
 * layout, so callers can use fields instead of repeated id lookups. inflate inflates the layout
 * detached, adds it to the parent if asked, and hands the new root to bind. bind can also be
 * called on a root the caller already has. bind looks up the four ids in a fixed order and throws
 * on the first one absent, so a returned binding never has a null field.
 */
package com.lanmedor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lanmedor.sdk.R;
import com.lanmedor.sdk.ui.customview.CustomEditText;
import com.lanmedor.sdk.ui.customview.CustomLinearLayout;
import com.lanmedor.sdk.ui.customview.CustomMaterialButton;
import com.lanmedor.sdk.ui.customview.CustomTextView;

public final class BottomSheetSetUsernameBinding implements ViewBinding {
    @NonNull
    public final CustomLinearLayout rootView;

    @NonNull
    public final CustomMaterialButton btnContinue;

    @NonNull
    public final CustomEditText etUsername;

    @NonNull
    public final CustomLinearLayout llCloseLayout;

    @NonNull
    public final CustomTextView tvCounter;

    public BottomSheetSetUsernameBinding(@NonNull CustomLinearLayout rootView, @NonNull CustomMaterialButton btnContinue, @NonNull CustomEditText etUsername, @NonNull CustomLinearLayout llCloseLayout, @NonNull CustomTextView tvCounter) {
        this.rootView = rootView;
        this.btnContinue = btnContinue;
        this.etUsername = etUsername;
        this.llCloseLayout = llCloseLayout;
        this.tvCounter = tvCounter;
    }

    @Override
    @NonNull
    public CustomLinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BottomSheetSetUsernameBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BottomSheetSetUsernameBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed with attach set to false so the inflater can still take layout
        // params from the parent, yet returns the inflated view itself and not the parent;
        // attaching is done by addView instead. If attachToParent is true while parent is null,
        // addView throws a NullPointerException.
        View root = inflater.inflate(R.layout.bottom_sheet_set_username, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BottomSheetSetUsernameBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this labeled block with id still holding the id that
        // was not found, so the single error path after the block can name it. For example, if
        // btnContinue is found but etUsername is not, control leaves with id equal to
        // R.id.etUsername, and the last two ids are never looked up.
        missingId: {
            id = R.id.btnContinue;
            CustomMaterialButton btnContinue = ViewBindings.findChildViewById(rootView, id);
            if (btnContinue == null) {
                break missingId;
            }

            id = R.id.etUsername;
            CustomEditText etUsername = ViewBindings.findChildViewById(rootView, id);
            if (etUsername == null) {
                break missingId;
            }

            id = R.id.llCloseLayout;
            CustomLinearLayout llCloseLayout = ViewBindings.findChildViewById(rootView, id);
            if (llCloseLayout == null) {
                break missingId;
            }

            id = R.id.tvCounter;
            CustomTextView tvCounter = ViewBindings.findChildViewById(rootView, id);
            if (tvCounter == null) {
                break missingId;
            }

            // The layout root must be a CustomLinearLayout; any other root class throws
            // ClassCastException here, and only after all four children were found.
            return new BottomSheetSetUsernameBinding((CustomLinearLayout) rootView, btnContinue, etUsername, llCloseLayout, tvCounter);
        }
        // The numeric id is turned into its qualified resource name so that the exception message
        // says which view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
