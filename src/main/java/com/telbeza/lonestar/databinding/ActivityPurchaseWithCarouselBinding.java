/*
 * View binding for the carousel purchase layout. Its root is kept as a plain View with no cast.
 * inflate builds the layout and hands its root to bind. bind fetches the sixteen child views in a
 * fixed order. Thirteen of them are required and throw a NullPointerException naming the first one
 * missing. freeTitleText, layoutHeader and layoutRoot are optional and may be null in the
 * resulting binding, so code that reads those fields must check them.
 */
package com.telbeza.lonestar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telbeza.lonestar.R;

/**
 * The same set of fields as the free-purchase carousel binding. The differences are that the root
 * is not required to be a ScrollView and that three of the fields are nullable.
 */
public final class ActivityPurchaseWithCarouselBinding implements ViewBinding {
    public final ImageView btnClose;
    public final ImageButton btnFilter;
    public final ImageView btnPrevious;
    public final Button btnPurchaseNow;
    public final RecyclerView carouselRecyclerView;
    public final SearchView carouselSearch;
    public final TextView freeTitleText;
    public final ImageView imgTitleLogo;
    /**
     * Nullable, because bind stores whatever the lookup returns without checking it.
     */
    public final RelativeLayout layoutHeader;
    /**
     * Nullable for the same reason as layoutHeader.
     */
    public final LinearLayout layoutRoot;
    public final TextView txtCarouselHeader;
    public final TextView txtHeader;
    public final TextView txtPurchaseRestoreMsgOne;
    public final TextView txtPurchaseRestoreMsgTwo;
    public final TextView txtPurchasedSuccessfullMsg;
    public final TextView txtRestore;
    /**
     * Kept as View, so this binding accepts any root type the layout variant supplies.
     */
    private final View rootView;

    private ActivityPurchaseWithCarouselBinding(View rootView, ImageView btnClose, ImageButton btnFilter, ImageView btnPrevious, Button btnPurchaseNow, RecyclerView carouselRecyclerView, SearchView carouselSearch, TextView freeTitleText, ImageView imgTitleLogo, RelativeLayout layoutHeader, LinearLayout layoutRoot, TextView txtCarouselHeader, TextView txtHeader, TextView txtPurchaseRestoreMsgOne, TextView txtPurchaseRestoreMsgTwo, TextView txtPurchasedSuccessfullMsg, TextView txtRestore) {
        this.rootView = rootView;
        this.btnClose = btnClose;
        this.btnFilter = btnFilter;
        this.btnPrevious = btnPrevious;
        this.btnPurchaseNow = btnPurchaseNow;
        this.carouselRecyclerView = carouselRecyclerView;
        this.carouselSearch = carouselSearch;
        this.freeTitleText = freeTitleText;
        this.imgTitleLogo = imgTitleLogo;
        this.layoutHeader = layoutHeader;
        this.layoutRoot = layoutRoot;
        this.txtCarouselHeader = txtCarouselHeader;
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
     * Equivalent to inflating with no parent and without attaching.
     */
    public static ActivityPurchaseWithCarouselBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A true attachToParent requires a non-null parent.
     */
    public static ActivityPurchaseWithCarouselBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated with attach set to false so the returned view is the layout root. The optional
        // attach is done by hand below.
        View root = inflater.inflate(R.layout.activity_purchase_with_carousel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Only the required lookups update id before they search. If a required view is missing, the
     * exception names it. Example: btn_close through carousel_search all present but
     * img_title_logo absent leaves id at R.id.img_title_logo, and that resource name appears in
     * the message.
     */
    public static ActivityPurchaseWithCarouselBinding bind(View rootView) {
        // Initialised to the first required id, so a miss on btn_close is reported correctly.
        int id = R.id.btn_close;
        ImageView btnClose = (ImageView) ViewBindings.findChildViewById(rootView, R.id.btn_close);
        if (btnClose != null) {
            id = R.id.btn_filter;
            ImageButton btnFilter = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.btn_filter);
            if (btnFilter != null) {
                id = R.id.btn_previous;
                ImageView btnPrevious = (ImageView) ViewBindings.findChildViewById(rootView, R.id.btn_previous);
                if (btnPrevious != null) {
                    id = R.id.btn_purchase_now;
                    Button btnPurchaseNow = (Button) ViewBindings.findChildViewById(rootView, R.id.btn_purchase_now);
                    if (btnPurchaseNow != null) {
                        id = R.id.carousel_recycler_view;
                        RecyclerView carouselRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.carousel_recycler_view);
                        if (carouselRecyclerView != null) {
                            id = R.id.carousel_search;
                            SearchView carouselSearch = (SearchView) ViewBindings.findChildViewById(rootView, R.id.carousel_search);
                            if (carouselSearch != null) {
                                // Optional lookup. id is not changed and there is no null check,
                                // so a missing free_title_text leaves the field null and bind
                                // continues.
                                TextView freeTitleText = (TextView) ViewBindings.findChildViewById(rootView, R.id.free_title_text);
                                // Setting id again here keeps the error message tied to
                                // img_title_logo and not to the optional view just before it.
                                id = R.id.img_title_logo;
                                ImageView imgTitleLogo = (ImageView) ViewBindings.findChildViewById(rootView, R.id.img_title_logo);
                                if (imgTitleLogo != null) {
                                    // Both header and root layouts are optional here. A null
                                    // result passes straight to the constructor.
                                    RelativeLayout layoutHeader = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.layout_header);
                                    LinearLayout layoutRoot = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.layout_root);
                                    // id moves on from img_title_logo directly to
                                    // txt_carousel_header, skipping the two optional ids, so they
                                    // can never appear in the error.
                                    id = R.id.txt_carousel_header;
                                    TextView txtCarouselHeader = (TextView) ViewBindings.findChildViewById(rootView, R.id.txt_carousel_header);
                                    if (txtCarouselHeader != null) {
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
                                                            // The root is passed through with no cast, unlike
                                                            // the ScrollView-rooted free-purchase variant.
                                                            return new ActivityPurchaseWithCarouselBinding(rootView, btnClose, btnFilter, btnPrevious, btnPurchaseNow, carouselRecyclerView, carouselSearch, freeTitleText, imgTitleLogo, layoutHeader, layoutRoot, txtCarouselHeader, txtHeader, txtPurchaseRestoreMsgOne, txtPurchaseRestoreMsgTwo, txtPurchasedSuccessfullMsg, txtRestore);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a required lookup returned null. id names that view, and
        // getResourceName turns it into its full resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
