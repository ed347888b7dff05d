/*
 * View binding for the purchase layout without a carousel. It has ten child views and a root kept
 * as a plain View. inflate creates the tree and passes its root to bind, which looks the children
 * up by id in a fixed order. Eight of them are required, and the first one missing raises a
 * NullPointerException with its resource name. layoutHeader and layoutRoot are not checked and may
 * be null.
 */
package com.telbeza.lonestar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telbeza.lonestar.R;

public final class ActivityPurchaseWithoutCarouselBinding implements ViewBinding {
    public final ImageView btnClose;
    public final Button btnPurchaseNow;
    public final ImageView imgTitleLogo;
    /**
     * May be null, because bind does not require this view.
     */
    public final RelativeLayout layoutHeader;
    /**
     * May be null, for the same reason as layoutHeader.
     */
    public final LinearLayout layoutRoot;
    public final TextView txtHeader;
    public final TextView txtPurchaseRestoreMsgOne;
    public final TextView txtPurchaseRestoreMsgTwo;
    public final TextView txtPurchasedSuccessfullMsg;
    public final TextView txtRestore;
    private final View rootView;

    /**
     * Private. bind is the only caller, after the required views have been checked.
     */
    private ActivityPurchaseWithoutCarouselBinding(View rootView, ImageView btnClose, Button btnPurchaseNow, ImageView imgTitleLogo, RelativeLayout layoutHeader, LinearLayout layoutRoot, TextView txtHeader, TextView txtPurchaseRestoreMsgOne, TextView txtPurchaseRestoreMsgTwo, TextView txtPurchasedSuccessfullMsg, TextView txtRestore) {
        this.rootView = rootView;
        this.btnClose = btnClose;
        this.btnPurchaseNow = btnPurchaseNow;
        this.imgTitleLogo = imgTitleLogo;
        this.layoutHeader = layoutHeader;
        this.layoutRoot = layoutRoot;
        this.txtHeader = txtHeader;
        this.txtPurchaseRestoreMsgOne = txtPurchaseRestoreMsgOne;
        this.txtPurchaseRestoreMsgTwo = txtPurchaseRestoreMsgTwo;
        this.txtPurchasedSuccessfullMsg = txtPurchasedSuccessfullMsg;
        this.txtRestore = txtRestore;
    }

    @Override // androidx.viewbinding.ViewBinding
    public View getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with a null parent and does not attach.
     */
    public static ActivityPurchaseWithoutCarouselBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing true for attachToParent with a null parent throws from addView.
     */
    public static ActivityPurchaseWithoutCarouselBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater is never asked to attach, so the returned view is always the layout root
        // that bind expects.
        View root = inflater.inflate(R.layout.activity_purchase_without_carousel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * id tracks the current required lookup so that the throw at the end can name it. Example:
     * btn_close, btn_purchase_now and img_title_logo present but txt_header missing ends with id
     * equal to R.id.txt_header.
     */
    public static ActivityPurchaseWithoutCarouselBinding bind(View rootView) {
        int id = R.id.btn_close;
        ImageView btnClose = (ImageView) ViewBindings.findChildViewById(rootView, R.id.btn_close);
        if (btnClose != null) {
            id = R.id.btn_purchase_now;
            Button btnPurchaseNow = (Button) ViewBindings.findChildViewById(rootView, R.id.btn_purchase_now);
            if (btnPurchaseNow != null) {
                id = R.id.img_title_logo;
                ImageView imgTitleLogo = (ImageView) ViewBindings.findChildViewById(rootView, R.id.img_title_logo);
                if (imgTitleLogo != null) {
                    // The two layout lookups run without updating id and without a null check, so
                    // their absence neither stops the binding nor shows up in an error.
                    RelativeLayout layoutHeader = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.layout_header);
                    LinearLayout layoutRoot = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.layout_root);
                    // id jumps from img_title_logo to txt_header, so a failure on txt_header is
                    // reported under its own name and not under an optional view's.
                    id = R.id.txt_header;
                    TextView txtHeader = (TextView) ViewBindings.findChildViewById(rootView, R.id.txt_header);
                    if (txtHeader != null) {
                        id = R.id.txt_purchase_restore_msg_one;
                        TextView txtPurchaseRestoreMsgOne = (TextView) ViewBindings.findChildViewById(rootView, R.id.txt_purchase_restore_msg_one);
                        if (txtPurchaseRestoreMsgOne != null) {
                            id = R.id.txt_purchase_restore_msg_two;
                            TextView txtPurchaseRestoreMsgTwo = (TextView) ViewBindings.findChildViewById(rootView, R.id.txt_purchase_restore_msg_two);
                            if (txtPurchaseRestoreMsgTwo != null) {
                                id = R.id.txt_purchased_successfull_msg;
                                TextView txtPurchasedSuccessfullMsg = (TextView) ViewBindings.findChildViewById(rootView, R.id.txt_purchased_successfull_msg);
                                if (txtPurchasedSuccessfullMsg != null) {
                                    id = R.id.txt_restore;
                                    TextView txtRestore = (TextView) ViewBindings.findChildViewById(rootView, R.id.txt_restore);
                                    if (txtRestore != null) {
                                        // Every required argument is non-null at this point. Only
                                        // layoutHeader and layoutRoot can be null.
                                        return new ActivityPurchaseWithoutCarouselBinding(rootView, btnClose, btnPurchaseNow, imgTitleLogo, layoutHeader, layoutRoot, txtHeader, txtPurchaseRestoreMsgOne, txtPurchaseRestoreMsgTwo, txtPurchasedSuccessfullMsg, txtRestore);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a required lookup failed. id holds the id of that view, and it is
        // resolved to its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
