package com.lanmedor.lanmedor

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.interfaces.AudioMuteUnMuteInterface
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.EndOfFeedSuggestionPagerEventListener
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.core.interfaces.OnVideoDownload
import com.lanmedor.sdk.customscrollview.DiscreteScrollView
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.ArrayList

class FeedFragment : Fragment(), View.OnClickListener,
    DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, FeedViewModelListener, OnVideoDownload,
    AudioMuteUnMuteInterface, EndOfFeedSuggestionPagerEventListener, BrandListInterface, FeedMenuListInterface {
    var feedItems: MutableList<ExploreViewModel>? = ArrayList()
    var feedScrollView: DiscreteScrollView? = null
    var currentVideoType: ExploreVideoType? = null
    var reportReason: String = ""
    var contentId: String = ""

    private var rootView: View? = null
    private var bottomLayout: LinearLayout? = null
    private var currentPosition = 0
    private var stateFlag = false
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var dialog: Dialog? = null
    private var activity: FragmentActivity? = null


    fun findLinkOutPreview(): CardView? {
        feedScrollView?.let {
            return feedScrollView!!.findViewWithTag<CardView?>("card_link_out_preview" + feedScrollView!!.currentItem)
        } ?: return null
    }

    fun findMuteIcon(selectedItem: Int): ImageView? {
        return feedScrollView!!.findViewWithTag<ImageView?>("iv_mute" + selectedItem)
    }

    override fun onGoToFeedClicked() {
        //not used
    }

    override fun onScrollEnd(viewHolder: RecyclerView.ViewHolder, position: Int) {
        //not used
    }



    // Callbacks invoked from the listeners and dialogs set up elsewhere in the fragment.
    companion object {
        fun onEmptyClick() {
        }

        fun onEmptyAction() {
        }

        fun onMenuOptionSelected(fragment: FeedFragment, radioGroup: RadioGroup, dialogView: View, menuView: View) {
            try {
                if (Utility.isMultipleTimeClicked()) {
                    return
                }
                fragment.bottomSheetDialog!!.dismiss()
                if (fragment.feedItems == null || fragment.feedItems!!.size == 0) {
                    return
                }
                val selectedId = radioGroup.checkedRadioButtonId
                val radioButton = dialogView.findViewById<RadioButton>(selectedId)
                fragment.reportReason = radioButton.text.toString()
                val feedId = radioButton.tag.toString().toInt()
                val exploreViewModel = fragment.feedItems!![fragment.feedScrollView!!.currentItem]
                fragment.contentId = exploreViewModel.convId
                fragment.currentVideoType = exploreViewModel.type
                fragment.sendReport(feedId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun muteFeedAudio(fragment: FeedFragment){
            fragment.muteAudio(true)
        }

        fun onDismissResumePlayback(fragment: FeedFragment, dismissedDialog: DialogInterface) {
            fragment.playCurrentVideo()
        }

        fun onDismissDialogAndPlay(fragment: FeedFragment, dialogView: View) {
            fragment.dialog?.dismiss()
            fragment.playCurrentVideo()
        }
    }
}
