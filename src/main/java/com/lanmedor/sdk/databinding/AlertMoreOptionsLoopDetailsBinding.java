/*
 * Wraps the alert_more_options_loop_details layout and exposes its rows, labels and plain views as
 * final fields. inflate builds the view tree and passes it to bind. bind requires twenty-two child
 * views, checks them one at a time in declaration order, and only then calls the constructor with
 * all of them. The first absent view aborts binding with a NullPointerException naming its ID, so
 * a partial binding is never returned. The root is held only in rootView, with no second alias.
 */
package com.lanmedor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmedor.sdk.R;
import com.lanmedor.sdk.ui.customview.CustomCardView;
import com.lanmedor.sdk.ui.customview.CustomLinearLayout;
import com.lanmedor.sdk.ui.customview.CustomTextView;

public final class AlertMoreOptionsLoopDetailsBinding implements ViewBinding {
  /**
   * rootView is the layout's root, typed CustomLinearLayout because bind casts the inflated root
   * to that class; getRoot returns it.
   */
  public final CustomLinearLayout rootView;

  public final CustomCardView cardCancel;

  public final CustomLinearLayout llAskQuestion;

  public final CustomLinearLayout llEditDetails;

  public final CustomLinearLayout llEmbed;

  public final CustomLinearLayout llNegativeAction1;

  public final CustomLinearLayout llNegativeAction2;

  public final CustomLinearLayout llPinUnpin;

  public final CustomLinearLayout llRequestToJoin;

  public final CustomLinearLayout llScheduleAIPosts;

  public final CustomLinearLayout llShare;

  public final CustomTextView tvEditDetails;

  public final CustomTextView tvNegativeAction1;

  public final CustomTextView tvNegativeAction2;

  public final CustomTextView tvPinUnpin;

  public final CustomTextView txtCancel1;

  /**
   * The fields from here on are typed as plain View, so bind accepts any view class carrying these
   * IDs, and callers get only base View methods without a cast.
   */
  public final View viewAskQuestion;

  public final View viewEditDetails;

  public final View viewLineEmbed;

  public final View viewNegativeAction1;

  public final View viewNegativeAction2;

  public final View viewPin;

  public final View viewRequestToJoin;

  /**
   * Arguments are positional and several share a type, so swapping two CustomLinearLayout or View
   * arguments compiles but wires fields to the wrong views; the call in bind must keep the same
   * order.
   */
  public AlertMoreOptionsLoopDetailsBinding(CustomLinearLayout rootView,
      CustomCardView cardCancel, CustomLinearLayout llAskQuestion,
      CustomLinearLayout llEditDetails, CustomLinearLayout llEmbed,
      CustomLinearLayout llNegativeAction1, CustomLinearLayout llNegativeAction2,
      CustomLinearLayout llPinUnpin, CustomLinearLayout llRequestToJoin,
      CustomLinearLayout llScheduleAIPosts, CustomLinearLayout llShare,
      CustomTextView tvEditDetails, CustomTextView tvNegativeAction1,
      CustomTextView tvNegativeAction2, CustomTextView tvPinUnpin,
      CustomTextView txtCancel1, View viewAskQuestion,
      View viewEditDetails, View viewLineEmbed, View viewNegativeAction1,
      View viewNegativeAction2, View viewPin, View viewRequestToJoin) {
    this.rootView = rootView;
    this.cardCancel = cardCancel;
    this.llAskQuestion = llAskQuestion;
    this.llEditDetails = llEditDetails;
    this.llEmbed = llEmbed;
    this.llNegativeAction1 = llNegativeAction1;
    this.llNegativeAction2 = llNegativeAction2;
    this.llPinUnpin = llPinUnpin;
    this.llRequestToJoin = llRequestToJoin;
    this.llScheduleAIPosts = llScheduleAIPosts;
    this.llShare = llShare;
    this.tvEditDetails = tvEditDetails;
    this.tvNegativeAction1 = tvNegativeAction1;
    this.tvNegativeAction2 = tvNegativeAction2;
    this.tvPinUnpin = tvPinUnpin;
    this.txtCancel1 = txtCancel1;
    this.viewAskQuestion = viewAskQuestion;
    this.viewEditDetails = viewEditDetails;
    this.viewLineEmbed = viewLineEmbed;
    this.viewNegativeAction1 = viewNegativeAction1;
    this.viewNegativeAction2 = viewNegativeAction2;
    this.viewPin = viewPin;
    this.viewRequestToJoin = viewRequestToJoin;
  }

  @Override
  public CustomLinearLayout getRoot() {
    return rootView;
  }

  /**
   * A null parent means the root gets no layout parameters from a container and is not attached
   * anywhere, so the caller must add it to a parent itself.
   */
  public static AlertMoreOptionsLoopDetailsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing true for attachToParent with a null parent throws at addView; otherwise the inflated
   * root is added as the parent's last child before binding.
   */
  public static AlertMoreOptionsLoopDetailsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.alert_more_options_loop_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Can also be called directly on a view inflated elsewhere; the root must be a
   * CustomLinearLayout and must contain every required ID below it, or bind throws.
   */
  public static AlertMoreOptionsLoopDetailsBinding bind(View rootView) {
    int id;
    missingId: {
      // Lookups run in the same order as the fields, and id is overwritten before each one, so a
      // failure leaves it set to the view that was not found. If both cardCancel and llShare were
      // missing, only cardCancel would be reported, because the first break ends the block.
      id = R.id.cardCancel;
      CustomCardView cardCancel = ViewBindings.findChildViewById(rootView, id);
      if (cardCancel == null) {
        break missingId;
      }

      id = R.id.llAskQuestion;
      CustomLinearLayout llAskQuestion = ViewBindings.findChildViewById(rootView, id);
      if (llAskQuestion == null) {
        break missingId;
      }

      id = R.id.llEditDetails;
      CustomLinearLayout llEditDetails = ViewBindings.findChildViewById(rootView, id);
      if (llEditDetails == null) {
        break missingId;
      }

      id = R.id.llEmbed;
      CustomLinearLayout llEmbed = ViewBindings.findChildViewById(rootView, id);
      if (llEmbed == null) {
        break missingId;
      }

      id = R.id.llNegativeAction1;
      CustomLinearLayout llNegativeAction1 = ViewBindings.findChildViewById(rootView, id);
      if (llNegativeAction1 == null) {
        break missingId;
      }

      id = R.id.llNegativeAction2;
      CustomLinearLayout llNegativeAction2 = ViewBindings.findChildViewById(rootView, id);
      if (llNegativeAction2 == null) {
        break missingId;
      }

      id = R.id.llPinUnpin;
      CustomLinearLayout llPinUnpin = ViewBindings.findChildViewById(rootView, id);
      if (llPinUnpin == null) {
        break missingId;
      }

      id = R.id.llRequestToJoin;
      CustomLinearLayout llRequestToJoin = ViewBindings.findChildViewById(rootView, id);
      if (llRequestToJoin == null) {
        break missingId;
      }

      id = R.id.llScheduleAIPosts;
      CustomLinearLayout llScheduleAIPosts = ViewBindings.findChildViewById(rootView, id);
      if (llScheduleAIPosts == null) {
        break missingId;
      }

      id = R.id.llShare;
      CustomLinearLayout llShare = ViewBindings.findChildViewById(rootView, id);
      if (llShare == null) {
        break missingId;
      }

      id = R.id.tvEditDetails;
      CustomTextView tvEditDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvEditDetails == null) {
        break missingId;
      }

      id = R.id.tvNegativeAction1;
      CustomTextView tvNegativeAction1 = ViewBindings.findChildViewById(rootView, id);
      if (tvNegativeAction1 == null) {
        break missingId;
      }

      id = R.id.tvNegativeAction2;
      CustomTextView tvNegativeAction2 = ViewBindings.findChildViewById(rootView, id);
      if (tvNegativeAction2 == null) {
        break missingId;
      }

      id = R.id.tvPinUnpin;
      CustomTextView tvPinUnpin = ViewBindings.findChildViewById(rootView, id);
      if (tvPinUnpin == null) {
        break missingId;
      }

      id = R.id.txtCancel1;
      CustomTextView txtCancel1 = ViewBindings.findChildViewById(rootView, id);
      if (txtCancel1 == null) {
        break missingId;
      }

      // For the typed lookups above, a view of the wrong class with a matching ID makes the
      // assignment throw ClassCastException. The seven View lookups from here on cannot fail that
      // way and fail only when the ID is absent.
      id = R.id.viewAskQuestion;
      View viewAskQuestion = ViewBindings.findChildViewById(rootView, id);
      if (viewAskQuestion == null) {
        break missingId;
      }

      id = R.id.viewEditDetails;
      View viewEditDetails = ViewBindings.findChildViewById(rootView, id);
      if (viewEditDetails == null) {
        break missingId;
      }

      id = R.id.viewLineEmbed;
      View viewLineEmbed = ViewBindings.findChildViewById(rootView, id);
      if (viewLineEmbed == null) {
        break missingId;
      }

      id = R.id.viewNegativeAction1;
      View viewNegativeAction1 = ViewBindings.findChildViewById(rootView, id);
      if (viewNegativeAction1 == null) {
        break missingId;
      }

      id = R.id.viewNegativeAction2;
      View viewNegativeAction2 = ViewBindings.findChildViewById(rootView, id);
      if (viewNegativeAction2 == null) {
        break missingId;
      }

      id = R.id.viewPin;
      View viewPin = ViewBindings.findChildViewById(rootView, id);
      if (viewPin == null) {
        break missingId;
      }

      id = R.id.viewRequestToJoin;
      View viewRequestToJoin = ViewBindings.findChildViewById(rootView, id);
      if (viewRequestToJoin == null) {
        break missingId;
      }

      // Reached only when all twenty-two lookups succeed; the cast of rootView has not been
      // checked earlier, so a root of another class fails here with ClassCastException.
      return new AlertMoreOptionsLoopDetailsBinding((CustomLinearLayout) rootView, cardCancel,
          llAskQuestion, llEditDetails, llEmbed, llNegativeAction1, llNegativeAction2, llPinUnpin,
          llRequestToJoin, llScheduleAIPosts, llShare, tvEditDetails, tvNegativeAction1,
          tvNegativeAction2, tvPinUnpin, txtCancel1, viewAskQuestion, viewEditDetails, viewLineEmbed,
          viewNegativeAction1, viewNegativeAction2, viewPin, viewRequestToJoin);
    }
    // The name comes from the last id assigned; for example, a layout lacking viewPin produces the
    // message prefix followed by a name ending in id/viewPin.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
