/*
 * Binds the row_transcription layout, a RelativeLayout root holding a CustomCardView and a
 * CustomTextView, to two typed final fields plus the root. Inflation always happens detached and
 * then goes through bind. bind finds cvMain and then tvTranscribedText by id and throws with the
 * name of the first one that is absent.
 */
package com.lanmedor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmedor.sdk.R;
import com.lanmedor.sdk.ui.customview.CustomCardView;
import com.lanmedor.sdk.ui.customview.CustomTextView;

public final class RowTranscriptionBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final CustomCardView cvMain;

    @NonNull
    public final CustomTextView tvTranscribedText;

    /**
     * Stores the views as given; only bind checks that they exist.
     */
    public RowTranscriptionBinding(@NonNull RelativeLayout rootView,
            @NonNull CustomCardView cvMain, @NonNull CustomTextView tvTranscribedText) {
        this.rootView = rootView;
        this.cvMain = cvMain;
        this.tvTranscribedText = tvTranscribedText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RowTranscriptionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RowTranscriptionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent true needs a non-null parent, since the view is added to it by hand after
        // inflation. That keeps the returned root as the row itself.
        View root = inflater.inflate(R.layout.row_transcription, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RowTranscriptionBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // id is updated before each search, so on a break it names the view that was not found.
        // The lookup order decides which id is reported when both are absent.
        missingId: {
            id = R.id.cvMain;
            CustomCardView cvMain = ViewBindings.findChildViewById(rootView, id);
            if (cvMain == null) {
                break missingId;
            }

            id = R.id.tvTranscribedText;
            CustomTextView tvTranscribedText = ViewBindings.findChildViewById(rootView, id);
            if (tvTranscribedText == null) {
                break missingId;
            }

            // Reached only when both children exist; a root of any type other than RelativeLayout
            // throws ClassCastException at this cast.
            return new RowTranscriptionBinding((RelativeLayout) rootView, cvMain,
                    tvTranscribedText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
