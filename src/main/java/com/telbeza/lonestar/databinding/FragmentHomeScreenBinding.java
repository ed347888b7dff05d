/*
 * Gives typed access to the views of the home screen layout so callers do not repeat id lookups.
 * inflate builds the view tree from the layout resource and passes its root to bind. bind finds
 * each child by id, wraps three included sub-layouts in their own binding classes, and hands
 * everything to the private constructor. Every lookup except landscapeView must succeed, or bind
 * throws and no binding is returned.
 */
package com.telbeza.lonestar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.telbeza.lonestar.R;

import de.hdodenhof.circleimageview.CircleImageView;

import eightbitlab.com.blurview.BlurView;

/**
 * Instances come only from bind, because the constructor is private, so every non-null field here
 * has already passed bind's lookup.
 */
public final class FragmentHomeScreenBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns the same object bind received, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BlurView blurView;

  @NonNull
  public final AppCompatButton btnOk;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final ConstraintLayout clCommunityInfo;

  @NonNull
  public final MaterialCardView cvCommunity;

  @NonNull
  public final LinearLayout downloadingArea;

  @NonNull
  public final MaterialCardView drugShortageCard;

  @NonNull
  public final MaterialCardView favouritesNotesCard;

  @NonNull
  public final TextView favouritesNotesCardTextview;

  /**
   * Nested binding for an included layout, built from the view with id footerLayout, so the
   * footer's own children are reached through this object rather than directly.
   */
  @NonNull
  public final FooterLayoutBinding footerLayout;

  @NonNull
  public final MaterialCardView historyCard;

  /**
   * Like footerLayout, this wraps an included layout, whose child views are looked up by
   * FooterSearchToolbarBinding.bind.
   */
  @NonNull
  public final FooterSearchToolbarBinding homeBottombar;

  @NonNull
  public final HeaderSkyscapeToolbarBinding homeToolbar;

  @NonNull
  public final CircleImageView imgTitleLogo;

  @NonNull
  public final LinearLayout indexes;

  @NonNull
  public final RecyclerView indicesList;

  @NonNull
  public final TextView indiceslistlabel;

  @NonNull
  public final AppCompatImageView ivUpArrow;

  /**
   * The only field that may be null: bind stores whatever the lookup returns without checking it,
   * so callers must test it before use.
   */
  @Nullable
  public final ScrollView landscapeView;

  @NonNull
  public final LinearLayout llMessage;

  @NonNull
  public final RelativeLayout popupContainer;

  @NonNull
  public final ProgressBar progressBarDownload;

  @NonNull
  public final ProgressBar progressBarDownloadBackground;

  @NonNull
  public final MaterialCardView queriousCard;

  @NonNull
  public final AppCompatTextView tvMessage;

  @NonNull
  public final AppCompatTextView tvName;

  @NonNull
  public final TextView txtAppName;

  @NonNull
  public final TextView txtDownloaded;

  @NonNull
  public final TextView txtEditor;

  @NonNull
  public final TextView txtProgressBarText;

  /**
   * Only stores its arguments and checks nothing; bind is what ensures all of them except
   * landscapeView are non-null.
   */
  private FragmentHomeScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull BlurView blurView, @NonNull AppCompatButton btnOk, @NonNull MaterialCardView cardView,
      @NonNull ConstraintLayout clCommunityInfo, @NonNull MaterialCardView cvCommunity,
      @NonNull LinearLayout downloadingArea, @NonNull MaterialCardView drugShortageCard,
      @NonNull MaterialCardView favouritesNotesCard,
      @NonNull TextView favouritesNotesCardTextview, @NonNull FooterLayoutBinding footerLayout,
      @NonNull MaterialCardView historyCard, @NonNull FooterSearchToolbarBinding homeBottombar,
      @NonNull HeaderSkyscapeToolbarBinding homeToolbar, @NonNull CircleImageView imgTitleLogo,
      @NonNull LinearLayout indexes, @NonNull RecyclerView indicesList,
      @NonNull TextView indiceslistlabel, @NonNull AppCompatImageView ivUpArrow,
      @Nullable ScrollView landscapeView, @NonNull LinearLayout llMessage,
      @NonNull RelativeLayout popupContainer, @NonNull ProgressBar progressBarDownload,
      @NonNull ProgressBar progressBarDownloadBackground, @NonNull MaterialCardView queriousCard,
      @NonNull AppCompatTextView tvMessage, @NonNull AppCompatTextView tvName,
      @NonNull TextView txtAppName, @NonNull TextView txtDownloaded, @NonNull TextView txtEditor,
      @NonNull TextView txtProgressBarText) {
    this.rootView = rootView;
    this.blurView = blurView;
    this.btnOk = btnOk;
    this.cardView = cardView;
    this.clCommunityInfo = clCommunityInfo;
    this.cvCommunity = cvCommunity;
    this.downloadingArea = downloadingArea;
    this.drugShortageCard = drugShortageCard;
    this.favouritesNotesCard = favouritesNotesCard;
    this.favouritesNotesCardTextview = favouritesNotesCardTextview;
    this.footerLayout = footerLayout;
    this.historyCard = historyCard;
    this.homeBottombar = homeBottombar;
    this.homeToolbar = homeToolbar;
    this.imgTitleLogo = imgTitleLogo;
    this.indexes = indexes;
    this.indicesList = indicesList;
    this.indiceslistlabel = indiceslistlabel;
    this.ivUpArrow = ivUpArrow;
    this.landscapeView = landscapeView;
    this.llMessage = llMessage;
    this.popupContainer = popupContainer;
    this.progressBarDownload = progressBarDownload;
    this.progressBarDownloadBackground = progressBarDownloadBackground;
    this.queriousCard = queriousCard;
    this.tvMessage = tvMessage;
    this.tvName = tvName;
    this.txtAppName = txtAppName;
    this.txtDownloaded = txtDownloaded;
    this.txtEditor = txtEditor;
    this.txtProgressBarText = txtProgressBarText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no parent supplies layout params while inflating, so the root's layout_
    // attributes from XML are not applied as params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the view itself afterwards, so the parent
    // can supply layout params without being attached during inflation. With attachToParent true,
    // parent must be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_home_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view throws only after the root has already been
    // added to parent.
    return bind(root);
  }

  /**
   * Walks the ids in a fixed order and stops at the first missing required view, so only that one
   * is reported. For example, if both btnOk and tvName are absent, the exception names btnOk,
   * because btnOk is checked first.
   */
  @NonNull
  public static FragmentHomeScreenBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    // Every break from this labelled block skips the return and falls through to the throw below,
    // with id still holding the id of the view that was not found.
    missingId: {
      id = R.id.blurView;
      BlurView blurView = ViewBindings.findChildViewById(rootView, id);
      if (blurView == null) {
        break missingId;
      }

      id = R.id.btnOk;
      AppCompatButton btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.cardView;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.clCommunityInfo;
      ConstraintLayout clCommunityInfo = ViewBindings.findChildViewById(rootView, id);
      if (clCommunityInfo == null) {
        break missingId;
      }

      id = R.id.cvCommunity;
      MaterialCardView cvCommunity = ViewBindings.findChildViewById(rootView, id);
      if (cvCommunity == null) {
        break missingId;
      }

      id = R.id.downloading_area;
      LinearLayout downloadingArea = ViewBindings.findChildViewById(rootView, id);
      if (downloadingArea == null) {
        break missingId;
      }

      id = R.id.drug_shortage_card;
      MaterialCardView drugShortageCard = ViewBindings.findChildViewById(rootView, id);
      if (drugShortageCard == null) {
        break missingId;
      }

      id = R.id.favourites_notes_card;
      MaterialCardView favouritesNotesCard = ViewBindings.findChildViewById(rootView, id);
      if (favouritesNotesCard == null) {
        break missingId;
      }

      id = R.id.favourites_notes_card_textview;
      TextView favouritesNotesCardTextview = ViewBindings.findChildViewById(rootView, id);
      if (favouritesNotesCardTextview == null) {
        break missingId;
      }

      id = R.id.footerLayout;
      // Held as a plain View because it is the root of an included layout; its typed children are
      // found by the nested bind on the next line.
      View footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }
      // The nested bind runs before the remaining lookups, so a view missing inside the footer
      // fails inside FooterLayoutBinding.bind, before history_card and the later ids are ever
      // checked.
      FooterLayoutBinding binding_footerLayout = FooterLayoutBinding.bind(footerLayout);

      id = R.id.history_card;
      MaterialCardView historyCard = ViewBindings.findChildViewById(rootView, id);
      if (historyCard == null) {
        break missingId;
      }

      id = R.id.home_bottombar;
      View homeBottombar = ViewBindings.findChildViewById(rootView, id);
      if (homeBottombar == null) {
        break missingId;
      }
      // Same pattern as the footer: a failure inside the bottom bar's own bind stops this method
      // before home_toolbar is looked up.
      FooterSearchToolbarBinding binding_homeBottombar = FooterSearchToolbarBinding.bind(homeBottombar);

      id = R.id.home_toolbar;
      View homeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (homeToolbar == null) {
        break missingId;
      }
      // Third nested binding; its own checks run before img_title_logo and the lookups after it.
      HeaderSkyscapeToolbarBinding binding_homeToolbar = HeaderSkyscapeToolbarBinding.bind(homeToolbar);

      id = R.id.img_title_logo;
      CircleImageView imgTitleLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgTitleLogo == null) {
        break missingId;
      }

      id = R.id.indexes;
      LinearLayout indexes = ViewBindings.findChildViewById(rootView, id);
      if (indexes == null) {
        break missingId;
      }

      id = R.id.indices_list;
      RecyclerView indicesList = ViewBindings.findChildViewById(rootView, id);
      if (indicesList == null) {
        break missingId;
      }

      id = R.id.indiceslistlabel;
      TextView indiceslistlabel = ViewBindings.findChildViewById(rootView, id);
      if (indiceslistlabel == null) {
        break missingId;
      }

      id = R.id.ivUpArrow;
      AppCompatImageView ivUpArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivUpArrow == null) {
        break missingId;
      }

      id = R.id.landscape_view;
      // Not followed by a null check, so a layout without this view still binds and the field
      // stays null.
      ScrollView landscapeView = ViewBindings.findChildViewById(rootView, id);

      // id is overwritten here, right after the unchecked lookup, so an absent landscape_view can
      // never be the id named in the error.
      id = R.id.llMessage;
      LinearLayout llMessage = ViewBindings.findChildViewById(rootView, id);
      if (llMessage == null) {
        break missingId;
      }

      id = R.id.popup_container;
      RelativeLayout popupContainer = ViewBindings.findChildViewById(rootView, id);
      if (popupContainer == null) {
        break missingId;
      }

      id = R.id.progressBar_download;
      ProgressBar progressBarDownload = ViewBindings.findChildViewById(rootView, id);
      if (progressBarDownload == null) {
        break missingId;
      }

      id = R.id.progressBar_download_background;
      ProgressBar progressBarDownloadBackground = ViewBindings.findChildViewById(rootView, id);
      if (progressBarDownloadBackground == null) {
        break missingId;
      }

      id = R.id.querious_card;
      MaterialCardView queriousCard = ViewBindings.findChildViewById(rootView, id);
      if (queriousCard == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      AppCompatTextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvName;
      AppCompatTextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.txt_app_name;
      TextView txtAppName = ViewBindings.findChildViewById(rootView, id);
      if (txtAppName == null) {
        break missingId;
      }

      id = R.id.txt_downloaded;
      TextView txtDownloaded = ViewBindings.findChildViewById(rootView, id);
      if (txtDownloaded == null) {
        break missingId;
      }

      id = R.id.txt_editor;
      TextView txtEditor = ViewBindings.findChildViewById(rootView, id);
      if (txtEditor == null) {
        break missingId;
      }

      id = R.id.txt_progress_bar_text;
      TextView txtProgressBarText = ViewBindings.findChildViewById(rootView, id);
      if (txtProgressBarText == null) {
        break missingId;
      }

      // Reached only when every required lookup succeeded. The cast throws a ClassCastException if
      // the inflated root is not a ConstraintLayout, so the layout's top element must stay of that
      // type.
      return new FragmentHomeScreenBinding((ConstraintLayout) rootView, blurView, btnOk, cardView,
          clCommunityInfo, cvCommunity, downloadingArea, drugShortageCard, favouritesNotesCard,
          favouritesNotesCardTextview, binding_footerLayout, historyCard, binding_homeBottombar,
          binding_homeToolbar, imgTitleLogo, indexes, indicesList, indiceslistlabel, ivUpArrow,
          landscapeView, llMessage, popupContainer, progressBarDownload,
          progressBarDownloadBackground, queriousCard, tvMessage, tvName, txtAppName, txtDownloaded,
          txtEditor, txtProgressBarText);
    }
    // Turns the numeric id back into its resource name, in package:type/entry form, so a missing
    // btnOk produces a message ending in id/btnOk.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means a caller never gets a partly filled binding; a
    // NullPointerException is the type raised for a missing view here.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
