/*
 * Binds a layout rooted at a RelativeLayout that holds a CustomCardView, a CustomImageView, two
 * CustomTextView elements and a CircularProgressIndicator. Callers get the binding from inflate or
 * bind. bind looks up the five child views in order and constructs the binding only if each one
 * exists; otherwise it throws NullPointerException with the missing id's name.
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
import com.lanmedor.sdk.ui.customview.CustomImageView;
import com.lanmedor.sdk.ui.customview.CustomTextView;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class LayoutNoInternetScreenBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final CustomCardView btntryAgain;

    @NonNull
    public final CustomImageView ivNoNetwork;

    /**
     * Looked up under the snake_case id layout_no_internet_title; the field name is its camel-case
     * form.
     */
    @NonNull
    public final CustomTextView layoutNoInternetTitle;

    @NonNull
    public final CircularProgressIndicator loaderTryAgain;

    /**
     * Likewise looked up under the id no_internet_sub_txt.
     */
    @NonNull
    public final CustomTextView noInternetSubTxt;

    public LayoutNoInternetScreenBinding(@NonNull RelativeLayout rootView,
            @NonNull CustomCardView btntryAgain, @NonNull CustomImageView ivNoNetwork,
            @NonNull CustomTextView layoutNoInternetTitle,
            @NonNull CircularProgressIndicator loaderTryAgain,
            @NonNull CustomTextView noInternetSubTxt) {
        this.rootView = rootView;
        this.btntryAgain = btntryAgain;
        this.ivNoNetwork = ivNoNetwork;
        this.layoutNoInternetTitle = layoutNoInternetTitle;
        this.loaderTryAgain = loaderTryAgain;
        this.noInternetSubTxt = noInternetSubTxt;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutNoInternetScreenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutNoInternetScreenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching returns the RelativeLayout root itself, which
        // bind must receive for its cast to succeed.
        View root = inflater.inflate(R.layout.layout_no_internet_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutNoInternetScreenBinding bind(@NonNull View rootView) {
        // Tracks the id currently being looked up; on a break it names the missing view for the
        // exception message.
        int id;
        missingId: {
            id = R.id.btntryAgain;
            CustomCardView btntryAgain = ViewBindings.findChildViewById(rootView, id);
            if (btntryAgain == null) {
                break missingId;
            }

            id = R.id.ivNoNetwork;
            CustomImageView ivNoNetwork = ViewBindings.findChildViewById(rootView, id);
            if (ivNoNetwork == null) {
                break missingId;
            }

            id = R.id.layout_no_internet_title;
            CustomTextView layoutNoInternetTitle = ViewBindings.findChildViewById(rootView, id);
            if (layoutNoInternetTitle == null) {
                break missingId;
            }

            id = R.id.loaderTryAgain;
            CircularProgressIndicator loaderTryAgain = ViewBindings.findChildViewById(rootView, id);
            if (loaderTryAgain == null) {
                break missingId;
            }

            id = R.id.no_internet_sub_txt;
            CustomTextView noInternetSubTxt = ViewBindings.findChildViewById(rootView, id);
            if (noInternetSubTxt == null) {
                break missingId;
            }

            // Reached after all five lookups succeed. The root is cast to RelativeLayout, so a
            // layout with another root type throws ClassCastException.
            return new LayoutNoInternetScreenBinding((RelativeLayout) rootView, btntryAgain,
                    ivNoNetwork, layoutNoInternetTitle, loaderTryAgain, noInternetSubTxt);
        }
        // For example, when btntryAgain and ivNoNetwork resolve but layout_no_internet_title does
        // not, id holds R.id.layout_no_internet_title and the message ends with that name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
