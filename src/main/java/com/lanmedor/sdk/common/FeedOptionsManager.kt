/*
 * Runs a popup feed selector: a synthetic first brand holds one entry per master menu item, and
 * the master brands with their communities follow it in a RecyclerView inside a custom popup. Menu
 * and brand data come from the global FeedViewModel, or from the embed's view model when embedId
 * is non-empty. A selection records the current menu position or community, forwards it to
 * FeedOptionsListener.switchFeed and dismisses the popup. Construction runs loadFeedMenu, which
 * builds the adapter once. Later, addCommunity, removeCommunity and onBrandsLoaded rebuild the
 * list shown by that same adapter.
 */
package com.lanmedor.sdk.common

import android.app.Activity
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.TypefaceSpan
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.R
import com.lanmedor.sdk.core.enums.BEFontType
import com.lanmedor.sdk.core.enums.CBRequestStatus
import com.lanmedor.sdk.data.model.BrandModel
import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.model.MenuModel
import com.lanmedor.sdk.data.viewmodel.EmbedManager
import com.lanmedor.sdk.data.viewmodel.FeedViewModel
import com.lanmedor.sdk.databinding.LayoutFeedSelectorMenuBinding
import com.lanmedor.sdk.ui.activity.AutoCreateWalkthroughActivity
import com.lanmedor.sdk.ui.activity.BrandWalkthroughActivity
import com.lanmedor.sdk.ui.activity.CreateCommunityActivity
import com.lanmedor.sdk.ui.adapter.FeedOptionsNewAdapter

class FeedOptionsManager(
    val context: Activity,
    val inflater: LayoutInflater,
    val feedOptionsListener: FeedOptionsListener,
    val embedId: String? = "",
    val uniqueId: String? = ""
) {

    /**
     * The inflated root becomes the popup's content below, so the binding must exist before
     * popupMenu is created.
     */
    val binding = LayoutFeedSelectorMenuBinding.inflate(inflater)
    private var feedAdapter: FeedOptionsNewAdapter? = null
    /**
     * Holds the menu entries as pseudo-communities with brandId -1 and is always the first item in
     * feedItems.
     */
    private val defaultBrand = BrandModel()
    /**
     * The adapter keeps this list, so later refreshes clear and refill it in place instead of
     * replacing it.
     */
    private val feedItems = ArrayList<BrandModel>()

    @JvmField var selectedCommunityId: String = ""
    @JvmField var selectedCommunity: CommunityModel? = null

    /**
     * Menu id of the current feed; a community selection sets it to 1000.
     */
    @JvmField var feedMenuPosition: Int = 1
    fun getSelectedCommunityId() = selectedCommunityId
    fun getSelectedCommunity() = selectedCommunity
    fun getFeedMenuPosition() = feedMenuPosition
    /**
     * Brand index of the selected community, used by the adapter to highlight it.
     */
    var selectedCommunityBrandIndex: Int = 0

    private val popupMenu = PopupMenuCustomLayout(context, binding.root) {}

    /**
     * Properties initialise in declaration order, so binding, feedItems and popupMenu already
     * exist when loadFeedMenu builds the adapter.
     */
    init {
        loadFeedMenu()
    }

    /**
     * With no master brands, a new brand is created to hold the community; otherwise the community
     * is inserted first in the first brand. A null model becomes an empty CommunityModel, and a
     * null brand list adds nothing but still refreshes.
     */
    fun addCommunity(communityModel: CommunityModel?) {
        val arrBrands = getMasterBrands()
        if (arrBrands != null && arrBrands.size == 0) {
            val newBrand = BrandModel().apply {
                communities = ArrayList<CommunityModel>().apply {
                    add(communityModel ?: CommunityModel())
                }
            }
            arrBrands.add(newBrand)
        } else if (arrBrands != null) {
            // This local is the first master brand, not the menu-backed defaultBrand field.
            val defaultBrand = arrBrands[0]
            defaultBrand.communities?.add(0, communityModel ?: CommunityModel())
        }
        updateFeedAdapter()
    }

    /**
     * Only the first brand is searched; afterwards any brand whose community list became empty is
     * dropped, while a null list is kept because its size is not 0.
     */
    fun removeCommunity(communityId: String) {
        val masterBrandsArr = getMasterBrands()
        if (masterBrandsArr != null && masterBrandsArr.size != 0) {
            masterBrandsArr[0].communities?.removeIf { it.communityId == communityId }
            masterBrandsArr.removeIf { it.communities?.size == 0 }
        }
        updateFeedAdapter()

        // Removing the open community leaves nothing to show, so the view falls back to the home
        // feed.
        if (communityId == selectedCommunityId) {
            goToHomeFeed()
        }
    }

    /**
     * Switches to a menu feed: clears the community selection, tells the listener with no
     * community, moves the highlight and closes the popup. Only ids 2, 3 and 4 send an analytics
     * event; other ids send none. Any exception is printed and swallowed, and feedMenuPosition is
     * left unchanged.
     */
    private fun switchFeedAction(feedPosition: Int) {
        try {
            feedAdapter?.removeHighlight()
            selectedCommunityId = ""
            selectedCommunity = null
            feedOptionsListener.switchFeed(feedPosition, null)
            feedAdapter?.setMenuItemAndHighlight(feedPosition)
            popupMenu.dismiss()
            val eventLogs: HashMap<String, Any> = HashMap()
            eventLogs["event_record_screen"] = "feed"
            eventLogs["event_target_screen"] = "none"
            when (feedPosition) {
                2 -> {
                    GenuInApplication.getInstance().sendEventLogs("Popular Clicked", eventLogs)
                }
                3 -> {
                    GenuInApplication.getInstance().sendEventLogs("Latest Clicked", eventLogs)
                }
                4 -> {
                    GenuInApplication.getInstance().sendEventLogs("Subscription Clicked", eventLogs)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Home is the first menu entry's id, or 0 when the menu is null or empty.
     */
    fun goToHomeFeed() {
        try {
            val masterMenuArr = getMasterMenu()
            switchFeedAction(if (!masterMenuArr.isNullOrEmpty()) masterMenuArr[0].id else 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each MenuModel becomes a CommunityModel carrying the menu id as type, the title as handle
     * and the icon as dp. The list is replaced rather than appended, so repeated calls don't
     * duplicate entries. With an empty menu the selector is hidden and no adapter is built.
     */
    fun loadFeedMenu() {
        val masterMenuArr = getMasterMenu()
        if (!masterMenuArr.isNullOrEmpty()) {
            feedOptionsListener.manageFeedSelectorVisibility(true)
            defaultBrand.brandId = -1
            defaultBrand.communities = ArrayList()
            for (i in masterMenuArr) {
                val community = CommunityModel().apply {
                    type = i.id   // map menu id as type
                    handle = i.title ?: ""
                    dp = i.icon ?: ""
                }
                defaultBrand.communities?.add(community)
            }
            updateFeedAdapter()
            // The header text starts as the first menu entry's title.
            feedOptionsListener.setFeedTypeText(defaultBrand.communities?.get(0)?.handle ?: "")
            prepareStickyOption()
        } else {
            feedOptionsListener.manageFeedSelectorVisibility(false)
        }
    }

    /**
     * The passed list is not used; the refresh reads the master brands again.
     */
    fun onBrandsLoaded(brandsList: ArrayList<BrandModel>) {
        updateFeedAdapter()
    }

    /**
     * The first call creates the adapter with the current selection and the home menu id. Later
     * calls rebuild feedItems and notify the adapter. For example, 3 menu items and 2 brands give
     * feedItems = [defaultBrand with 3 entries, brand1, brand2].
     */
    fun updateFeedAdapter() {
        if (feedAdapter == null) {
            feedItems.add(defaultBrand)
            getMasterBrands()?.let { feedItems.addAll(it) }
            binding.rvFeedMenu.layoutManager = LinearLayoutManager(context)
            feedAdapter = FeedOptionsNewAdapter(context, feedItems, AdapterListener(), {
                switchFeedAction(it)
            }, selectedCommunityId, selectedCommunityBrandIndex, getMasterMenu().let { if (!it.isNullOrEmpty()) it[0].id else 0 })
            binding.rvFeedMenu.adapter = feedAdapter
        } else {
            feedItems.clear()
            feedItems.add(defaultBrand)
            getMasterBrands()?.let { feedItems.addAll(it) }
            feedAdapter?.notifyAllSectionsDataSetChanged()
        }
    }

    /**
     * Picks one footer row. SDK, not approved, with showBecomeCreator true: join-as-builder row.
     * SDK and not approved otherwise: no row. SDK and approved: create-community row. Not SDK:
     * create-brand row.
     */
    fun prepareStickyOption() {
        if (SDKSettings.isFromSdk) {
            binding.llCreateBrand.visibility = View.GONE
            if (SDKSettings.cbRequestStatus != CBRequestStatus.REQUEST_APPROVED.value) {
                if (SDKSettings.brandConfigs?.showBecomeCreator == true) {
                    val fontBold = BEFontType.fetchTypeface(context, BEFontType.BOLD.value)
                    binding.llJoinAsCb.visibility = View.VISIBLE
                    binding.llCreateCommunity.visibility = View.GONE
                    val finaltext = SpannableStringBuilder()
                    finaltext.append(context.resources.getString(R.string.become_comm_builder_1))
                    finaltext.append(" ")
                    // Gives "<part 1> <brand name in bold> <part 2>"; if the bold typeface is
                    // missing, the name is appended without a span.
                    Utility.spansAppend(finaltext, SDKSettings.brandConfigs?.name ?: "", Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, fontBold?.let { TypefaceSpan(it) })
                    finaltext.append(" ")
                    finaltext.append(context.resources.getString(R.string.become_comm_builder_2))
                    binding.tvJoinAsCb.text = finaltext
                    binding.llJoinAsCb.setOnClickListener { it ->
                        val eventLogsEngage: HashMap<String, Any> = HashMap()
                        eventLogsEngage["event_record_screen"] = "feed"
                        eventLogsEngage["event_target_screen"] = "cb_walkthrough"
                        GenuInApplication.getInstance().sendEventLogs("Become CB Clicked", eventLogsEngage)
                        popupMenu.dismiss()
                        feedOptionsListener.launchCBWalkthrough()
                    }
                } else {
                    binding.llJoinAsCb.visibility = View.GONE
                    binding.llCreateCommunity.visibility = View.GONE
                }
            } else {
                binding.llJoinAsCb.visibility = View.GONE
                binding.llCreateCommunity.visibility = View.VISIBLE
                binding.llCreateCommunity.setOnClickListener {
                    val eventLogsEngage: HashMap<String, Any> = HashMap()
                    eventLogsEngage["event_record_screen"] = "feed"
                    eventLogsEngage["event_target_screen"] = "community_create_basic"
                    GenuInApplication.getInstance().sendEventLogs("Create A Community Clicked", eventLogsEngage)
                    popupMenu.dismiss()
                    val intent: Intent
                    // The walkthrough is shown only the first time
                    if (SharedPrefUtils.getBoolPreference(context, "is_ai_community_walkthrough")) {
                        intent = Intent(context, CreateCommunityActivity::class.java)
                        intent.putExtra("isAutoCreate", false)
                    } else {
                        // The flag is set before launching, so every later click goes straight to
                        // CreateCommunityActivity with isAutoCreate false.
                        SharedPrefUtils.setBoolPreference(context, "is_ai_community_walkthrough", true)
                        intent = Intent(context, AutoCreateWalkthroughActivity::class.java)
                    }
                    context.startActivity(intent)
                    context.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
                }
            }
        } else {
            binding.llCreateBrand.visibility = View.VISIBLE
            binding.llJoinAsCb.visibility = View.GONE
            binding.llCreateCommunity.visibility = View.GONE
            binding.llCreateBrand.setOnClickListener {
                val eventLogsEngage: HashMap<String, Any> = HashMap()
                eventLogsEngage["event_record_screen"] = "feed"
                eventLogsEngage["event_target_screen"] = "brand_walkthrough"
                GenuInApplication.getInstance().sendEventLogs("Create Brand Clicked", eventLogsEngage)
                popupMenu.dismiss()
                context.startActivity(Intent(context, BrandWalkthroughActivity::class.java))
                context.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
            }
        }
    }

    /**
     * The highlight is reapplied only when a community is selected; menu selections were already
     * highlighted by setMenuItemAndHighlight.
     */
    fun showFeedSelectOptions(anchor: View) {
        if (binding.rvFeedMenu.adapter != null && !TextUtils.isEmpty(selectedCommunityId)) {
            val adapter = binding.rvFeedMenu.adapter as FeedOptionsNewAdapter?
            adapter?.highlightCommunity(selectedCommunityBrandIndex, selectedCommunityId)
        }
        popupMenu.show(anchor)
    }

    private inner class AdapterListener : FeedOptionsNewAdapter.FilterOptionSelectListener {
        override fun onMenuOptionSelect(selectedModel: MenuModel) {
            // Re-selecting the current menu id does nothing. Only the id is cleared here;
            // selectedCommunity keeps its old value.
            if (selectedModel.id != feedMenuPosition) {
                feedMenuPosition = selectedModel.id
                selectedCommunityId = ""
                feedOptionsListener.switchFeed(selectedModel.id, null)
                popupMenu.dismiss()
            }
        }

        override fun onCommunitySelect(
            selectedModel: CommunityModel,
            brandIndex: Int,
        ) {
            // Entries with an empty communityId, or the community already selected, are ignored.
            if (!TextUtils.isEmpty(selectedModel.communityId) &&
                selectedModel.communityId != selectedCommunityId
            ) {
                // 1000 tells switchFeed that the feed is a community, passed along with the model.
                feedMenuPosition = 1000
                selectedCommunityBrandIndex = brandIndex
                selectedCommunityId = selectedModel.communityId
                selectedCommunity = selectedModel
                feedOptionsListener.switchFeed(feedMenuPosition, selectedModel)
                popupMenu.dismiss()
            }
        }

        /**
         * Joining from the menu has no effect here.
         */
        override fun onJoinForumClick(
            communityModel: CommunityModel,
            brandIndex: Int, sectionTitle: String
        ) {

        }
    }


    /**
     * On the embed path, a missing view model yields an empty list; the global path returns null
     * when FeedViewModel has no instance.
     */
    fun getMasterMenu(): ArrayList<MenuModel>? {
        return if (TextUtils.isEmpty(embedId)) {
            FeedViewModel.getInstance()?.masterMenuArr
        } else {
            EmbedManager.getInstance()?.getViewModelBaseOnEmbedId(embedId, uniqueId)?.feedViewModel?.masterMenuArr ?: ArrayList()
        }
    }

    fun getMasterBrands(): ArrayList<BrandModel>? {
        return if (TextUtils.isEmpty(embedId)) {
            FeedViewModel.getInstance()?.masterBrandsList
        } else {
            EmbedManager.getInstance()?.getViewModelBaseOnEmbedId(embedId, uniqueId)?.feedViewModel?.masterBrandsList ?: ArrayList()
        }
    }
}
