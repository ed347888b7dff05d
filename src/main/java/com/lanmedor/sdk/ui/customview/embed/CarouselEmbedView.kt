/*
 * A RelativeLayout that shows one embed as a horizontal carousel: a header with title, subtitle
 * and CTA button, shimmer placeholders until items arrive, and video autoplay in the list. The
 * host chains setActivity and setEmbedParams, plus optional setSSOToken, setParams or
 * setContextualParams, then calls load(). load() finds or registers an EmbedViewModel in
 * EmbedManager under the embedId and uniqueId pair, binds this view as its embedInterface and
 * starts the matching request; items reach onEmbedFeedLoaded, which feeds the adapter and
 * autoplay. A view-tree scroll listener tracks when the view enters or leaves the screen: entering
 * resumes autoplay and logs a view, leaving hands the playing item to the mini view through
 * MiniViewManager. Tapping an item opens FeedEmbedActivity and subscribes to EventBus until a
 * CarouselMinimisedEvent for this embed arrives.
 */
package com.lanmedor.sdk.ui.customview.embed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.MiniViewInterface
import com.lanmedor.sdk.common.MiniViewManager
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.TextColorUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.BEColorType
import com.lanmedor.sdk.core.interfaces.EmbedInterface
import com.lanmedor.sdk.data.eventbus.CarouselMinimisedEvent
import com.lanmedor.sdk.data.model.EmbedModel
import com.lanmedor.sdk.data.model.EmbedViewModel
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.model.PIPPlayerModel
import com.lanmedor.sdk.data.viewmodel.CompressionUpdateManager
import com.lanmedor.sdk.data.viewmodel.EmbedManager
import com.lanmedor.sdk.ui.activity.FeedEmbedActivity
import com.lanmedor.sdk.ui.adapter.CarouselEmbedFeedAdapter
import com.lanmedor.sdk.ui.adapter.CarouselShimmerAdapter
import com.lanmedor.sdk.ui.customview.AutoplayRecyclerView
import com.lanmedor.sdk.ui.customview.CustomMaterialButton
import com.lanmedor.sdk.ui.customview.CustomTextView
import com.facebook.shimmer.ShimmerFrameLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Implements EmbedInterface to receive feed callbacks and MiniViewInterface so MiniViewManager can
 * report back through onMiniViewDismiss.
 */
class CarouselEmbedView : RelativeLayout, EmbedInterface,
    MiniViewInterface {
    /**
     * Together with uniqueId this is the key for every EmbedManager lookup in this class; load()
     * rejects a null or empty value.
     */
    var embedId: String? = null
    private var uniqueId: String? = null
    private var interactionDeepLink: String? = null
    private var isDirectDeepLinkEnabled: Boolean = false
    private var activity: Activity? = null
    lateinit var llEmbedHeader: LinearLayout
    private var ssoToken: String? = null
    private var params: HashMap<String, Any>? = null
    private var contextualParams: HashMap<String, Any>? = null
    lateinit var shimmerHeader: ShimmerFrameLayout
    lateinit var rvCarouselEmbed: AutoplayRecyclerView
    lateinit var rvShimmer: RecyclerView
    lateinit var tvEmbedTitle: CustomTextView
    lateinit var tvEmbedSubTitle: CustomTextView
    lateinit var btnCTAButton: CustomMaterialButton
    private var feedAdapter: CarouselEmbedFeedAdapter? = null
    /**
     * The same list instance is handed to the adapter, so it is only cleared and appended in
     * place; replacing it would leave the adapter on a stale list.
     */
    private val feedItems = ArrayList<ExploreViewModel<*>>()
    /**
     * Last known on-screen state, kept so the scroll handler acts only when the state flips.
     */
    private var isVisibleOnScreen: Boolean = false
    /**
     * Nullable, so buildCtaUrl tests it with == true.
     */
    private var isShowProfileEnabled: Boolean? = false
    private var isDirectDeepLinkWithLoginEnabled: Boolean? = false

    /**
     * Every constructor calls initViews, so the lateinit views are set before any other member
     * runs.
     */
    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews(context)
    }

    /**
     * Runs once from initViews; onAttachedToWindow registers the scroll listener again for views
     * attached later.
     */
    private fun init() {
        registerScrollListener()
        CompressionUpdateManager.init()
    }

    private fun setOnScrollListeners() {
        rvCarouselEmbed.addOnScrollListener(object : RecyclerView.OnScrollListener() {})
    }

    /**
     * Held as one instance so that remove and add target the same object; a new lambda on each
     * call could never be removed.
     */
    private val scrollChangedListener =
        ViewTreeObserver.OnScrollChangedListener { handleScrollVisibility(this) }

    /**
     * Removing first means calls from both init and onAttachedToWindow leave exactly one
     * registration.
     */
    private fun registerScrollListener() {
        viewTreeObserver.removeOnScrollChangedListener(scrollChangedListener)
        viewTreeObserver.addOnScrollChangedListener(scrollChangedListener)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        registerScrollListener()
    }

    /**
     * The listener is removed before super detaches, so no scroll callbacks arrive after the view
     * leaves the window.
     */
    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnScrollChangedListener(scrollChangedListener)
        super.onDetachedFromWindow()
    }

    /**
     * Acts only on transitions. On the first scroll that brings the view on screen, the flag goes
     * false to true, autoplay resumes unless a mini view is active, and "Embed Viewed" is logged.
     * When it scrolls off, the flag goes back and the active player's PIP model moves to the mini
     * view. Scrolls that do not change the state do nothing.
     */
    private fun handleScrollVisibility(carouselEmbedView: CarouselEmbedView) {
        // True when the view is shown and any part of its global visible rect overlaps the screen
        // rectangle.
        val isFullyVisible =
            carouselEmbedView.isShown && rectContainsView(Rect(), carouselEmbedView)
        if (isFullyVisible && !isVisibleOnScreen) {
            isVisibleOnScreen = true
            Utility.showLog("Carousel", "Visible")
            if (!MiniViewManager.isActive()) {
                resumeVideoAutoPlay()
            }
            logEmbedViewed()
        } else if (!isFullyVisible && isVisibleOnScreen) {
            isVisibleOnScreen = false
            Utility.showLog("Carousel", "Out of focus")
            if (!MiniViewManager.isActive() && activity != null) {
                rvCarouselEmbed.activePIPModelForPlayer?.let {
                    minimiseToMiniView(it)
                }
            }
        }
    }

    override fun noNetwork() {

    }

    /**
     * getGlobalVisibleRect fills rect, and Rect.intersect returns whether it overlaps the screen
     * bounds. Example: on a 1080x2340 screen, a view at top 2400 and bottom 2900 has no overlap
     * and gives false.
     */
    private fun rectContainsView(rect: Rect, carouselEmbedView: CarouselEmbedView): Boolean {
        carouselEmbedView.getGlobalVisibleRect(rect)
        val screenWidthHeight = Utility.getScreenWidthHeight(activity)
        return rect.intersect(Rect(0, 0, screenWidthHeight[0], screenWidthHeight[1]))
    }

    /**
     * Inflates with no root, then adds the layout at full width and wrapped height. Both lists
     * scroll horizontally; the shimmer list shows placeholders until setAdapter hides it.
     */
    fun initViews(context: Context) {
        val embedView = inflate(context, R.layout.carousel_embed_view, null)
        llEmbedHeader = embedView.findViewById(R.id.llEmbedHeader)
        shimmerHeader = embedView.findViewById(R.id.shimmerHeader)
        tvEmbedTitle = embedView.findViewById(R.id.tvEmbedTitle)
        tvEmbedSubTitle = embedView.findViewById(R.id.tvEmbedSubTitle)
        btnCTAButton = embedView.findViewById(R.id.btnCTAButton)
        rvCarouselEmbed = embedView.findViewById(R.id.rvCarouselEmbed)
        rvShimmer = embedView.findViewById(R.id.rvShimmer)

        rvShimmer.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rvShimmer.adapter = CarouselShimmerAdapter()
        rvCarouselEmbed.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        setOnScrollListeners()
        init()
        addView(embedView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Requires activity, the brand API key and embedId, otherwise it throws
     * IllegalArgumentException. toLoadFeed is set when there is no view model, when page_context
     * changed, or when the existing model is not in progress. If a request is already in progress
     * for the same context, nothing is sent; this view simply rebinds and waits for that request's
     * result.
     */
    fun load(): CarouselEmbedView {
        if (activity == null || SDKSettings.brandApiKey.isNullOrEmpty() || embedId.isNullOrEmpty()) {
            throw IllegalArgumentException("Missing activity/embedId/apiKey")
        }
        SDKSettings.isFromSdk = true
        SharedPrefUtils.setBoolPreference(context, "login", true)
        System.nanoTime()
        var embedViewModel =
            EmbedManager.instance?.getViewModelBaseOnEmbedId(embedId ?: "", uniqueId ?: "")
        var toLoadFeed = false
        // First use of this key: a fresh model marked IN_PROGRESS is added to the shared master
        // list, so later views with the same key reuse it.
        if (embedViewModel == null) {
            embedViewModel = EmbedViewModel()
            embedViewModel.embedId = embedId.orEmpty()
            embedViewModel.uniqueId = uniqueId.orEmpty()
            embedViewModel.contextualParams = contextualParams
            embedViewModel.embedInterface = this
            embedViewModel.embedStatus = EmbedManager.EmbedStatus.IN_PROGRESS
            EmbedManager.instance?.masterEmbedFeedArr?.add(embedViewModel)
            toLoadFeed = true
        } else if (contextualParams?.get("page_context") != embedViewModel.contextualParams?.get("page_context")) {
            embedViewModel.contextualParams = contextualParams
            embedViewModel.resetEmbedFeeds()
            feedItems.clear()
            feedAdapter = null
            rvShimmer.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            rvShimmer.adapter = CarouselShimmerAdapter()
            rvCarouselEmbed.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            llEmbedHeader.visibility = GONE
            rvCarouselEmbed.visibility = GONE
            shimmerHeader.visibility = VISIBLE
            rvShimmer.visibility = VISIBLE
            toLoadFeed = true
        } else if (embedViewModel.embedStatus != EmbedManager.EmbedStatus.IN_PROGRESS) {
            toLoadFeed = true
        }
        // Rebinds the interface so a model created by an earlier view instance now reports to this
        // one.
        embedViewModel.embedInterface = this
        // The request is chosen in order: fetch brand configs if none are cached, else sign in
        // with the SSO token and also load the embed data, else load the embed data if the model
        // has none, else fetch only the feed.
        if (toLoadFeed && embedViewModel.embedStatus != EmbedManager.EmbedStatus.COMPLETED) {
            if (SDKSettings.brandConfigs == null) {
                activity?.let {
                    EmbedManager.instance?.loadBrandConfigs(
                        it,
                        embedId ?: "",
                        uniqueId.orEmpty(),
                        ssoToken.orEmpty(),
                        params = params
                    )
                }
            } else if (!ssoToken.isNullOrEmpty()) { // logged in user
                activity?.let {
                    EmbedManager.instance?.autoLoginWithSSOLogin(
                        it,
                        embedId ?: "",
                        uniqueId.orEmpty(),
                        ssoToken.orEmpty(),
                        params = params
                    )
                }
                activity?.let {
                    EmbedManager.instance?.loadEmbedDataByEmbedId(
                        it,
                        embedId ?: "",
                        uniqueId.orEmpty(),
                        ssoToken.orEmpty(),
                    )
                }
            } else if (embedViewModel.embedModel == null) {
                activity?.let {
                    EmbedManager.instance?.loadEmbedDataByEmbedId(
                        it,
                        embedId ?: "",
                        uniqueId.orEmpty(),
                        ssoToken.orEmpty(),
                    )
                }

            } else {
                activity?.let {
                    EmbedManager.instance?.loadEmbedFeed(
                        it,
                        embedId ?: "",
                        uniqueId ?: "",
                        true
                    )
                }
            }
        } else if (embedViewModel.embedStatus == EmbedManager.EmbedStatus.COMPLETED) {
            onEmbedFeedLoaded(embedViewModel.feedItems, true)
        }
        return this
    }

    /**
     * Returns early, leaving the shimmer header, when no view model exists. The header row shows
     * if any of heading, subheading or CTA text is non-empty. Each text uses its hex colour when
     * one is given, and the theme's SECONDARY_MAIN colour otherwise.
     */
    fun updateHeaderViews() {
        val embedViewModel =
            EmbedManager.instance?.getViewModelBaseOnEmbedId(embedId ?: "", uniqueId ?: "")
                ?: return
        shimmerHeader.visibility = GONE
        val embedModel = embedViewModel.embedModel
        val heading = embedModel?.customization?.heading
        val subHeading = embedModel?.customization?.subHeading
        val ctaText = embedModel?.customization?.ctaButton?.text
        val showHeader =
            !(heading.isNullOrEmpty() && subHeading.isNullOrEmpty() && ctaText.isNullOrEmpty())
        if (showHeader) {
            llEmbedHeader.visibility = VISIBLE
        } else {
            llEmbedHeader.visibility = GONE
        }
        if (!embedModel?.customization?.heading.isNullOrEmpty()) {
            tvEmbedTitle.prepareFont()
            tvEmbedTitle.visibility = View.VISIBLE
            tvEmbedTitle.text = embedModel?.customization?.heading
            if (!embedModel?.customization?.headingTextColor.isNullOrEmpty()) {
                tvEmbedTitle.setTextColor(Color.parseColor(embedModel?.customization?.headingTextColor))
            } else {
                TextColorUtils.applyTextColor(BEColorType.SECONDARY_MAIN, BEColorType.Companion, tvEmbedTitle)
            }
        } else {
            tvEmbedTitle.visibility = View.GONE
        }

        if (!embedModel?.customization?.subHeading.isNullOrEmpty()) {
            tvEmbedSubTitle.prepareFont()
            tvEmbedSubTitle.visibility = View.VISIBLE
            tvEmbedSubTitle.text = embedModel?.customization?.subHeading
            if (!embedModel?.customization?.subHeadingTextColor.isNullOrEmpty()) {
                tvEmbedSubTitle.setTextColor(Color.parseColor(embedModel?.customization?.subHeadingTextColor))
            } else {
                TextColorUtils.applyTextColor(BEColorType.SECONDARY_MAIN, BEColorType.Companion, tvEmbedSubTitle)
            }
        } else {
            tvEmbedSubTitle.visibility = View.GONE
        }

        // The button shows only when it has text, and gets a click listener only when a URL is
        // set. With no custom text colour it keeps its current colour, and with no custom
        // background colour it uses PRIMARY_MAIN.
        if (embedModel?.customization?.ctaButton != null) {
            btnCTAButton.prepareFont()
            if (!embedModel.customization?.ctaButton?.text.isNullOrEmpty()) {
                btnCTAButton.visibility = View.VISIBLE
                if (!embedModel.customization?.ctaButton?.color.isNullOrEmpty()) {
                    btnCTAButton.backgroundTintList =
                        ColorStateList.valueOf(Color.parseColor(embedModel.customization?.ctaButton?.color))
                } else {
                    btnCTAButton.setBgTintList(BEColorType.PRIMARY_MAIN.value)
                }
                if (!embedModel.customization?.ctaButton?.textColor.isNullOrEmpty()) {
                    btnCTAButton.setTextColor(Color.parseColor(embedModel.customization?.ctaButton?.textColor))
                }
                btnCTAButton.text = embedModel.customization?.ctaButton?.text
                if (!embedModel.customization?.ctaButton?.url.isNullOrEmpty()) {
                    btnCTAButton.setOnClickListener {
                        onCtaButtonClicked(this, embedModel, it)
                    }
                }
            } else {
                btnCTAButton.visibility = View.GONE
            }
        } else {
            btnCTAButton.visibility = View.GONE
        }
    }

    /**
     * The first delivery, when feedItems is empty, checks visibility, logs a view and fills the
     * header. New items are appended after the old size. Example: with 10 items held, a page of 5
     * with isNewFeed false is inserted at 10. With isNewFeed true the list is cleared first, so
     * the position is 0 and setAdapter does a full refresh.
     */
    override fun onEmbedFeedLoaded(feedList: ArrayList<ExploreViewModel<*>>, isNewFeed: Boolean) {
        var isVisible = false
        if (feedItems.size == 0) { // init section
            if (isShown) {
                val rect = Rect()
                getGlobalVisibleRect(rect)
                val screenSize = Utility.getScreenWidthHeight(activity)
                isVisible = rect.intersect(Rect(0, 0, screenSize[0], screenSize[1]))
            }
            if (isVisible) {
                logEmbedViewed()
            }
            updateHeaderViews()
        }
        if (isNewFeed) {
            feedItems.clear()
        }
        val newFeedsInsertedPosition = feedItems.size
        feedItems.addAll(feedList)
        setAdapter(newFeedsInsertedPosition)
    }

    /**
     * Re-enables autoplay at the mini player's video position and seek time, or -1 and 0 when
     * none. It clears the adapter's mini-play marker, then resumes after 200 ms.
     */
    override fun onMiniViewDismiss() {
        val resumeVideoPos = MiniViewManager.activePIPPlayerModel?.videoPos ?: -1
        val mediaSeekPosition = MiniViewManager.activePIPPlayerModel?.mediaSeekPosition ?: 0L
        rvCarouselEmbed.setEnableDisableAutoplay(true, resumeVideoPos, mediaSeekPosition)
        feedAdapter?.resetMiniPlayVideoPos()
        postDelayed({ resumeAfterMiniDismiss(this) }, 200L)
    }

    /**
     * The first call builds the adapter, which stays null without an activity, swaps the shimmer
     * for the list and starts autoplay. Later calls do a full refresh and restart autoplay when
     * insertPosition is 0; otherwise they notify only the inserted range and pass autoplay just
     * the new messages.
     */
    private fun setAdapter(insertPosition: Int) {
        if (feedAdapter == null) {
            rvShimmer.visibility = GONE
            rvCarouselEmbed.visibility = VISIBLE
            feedAdapter = activity?.let {
                CarouselEmbedFeedAdapter(
                    it,
                    feedItems,
                    object : CarouselEmbedFeedAdapter.CarouselFeedClickListener {
                        override fun onCarouselFeedClicked(
                            position: Int,
                            exploreViewModel: ExploreViewModel<*>
                        ) {
                            openFeedActivity(position)
                        }

                        override fun onMiniPlayVideoClicked() {
                            MiniViewManager.dismissMiniView?.invoke()
                        }
                    })
            }
            rvCarouselEmbed.adapter = feedAdapter
            rvCarouselEmbed.initAutoplay(getMessageList(), embedId ?: "", activity, true)
        } else {
            if (insertPosition == 0) {
                feedAdapter?.notifyDataSetChanged()
                rvCarouselEmbed.releaseAutoplay()
                rvCarouselEmbed.initAutoplay(getMessageList(), embedId ?: "", activity, true)
            } else {
                try {
                    feedAdapter?.notifyItemRangeInserted(insertPosition, feedItems.size - insertPosition)
                    val messageList = getMessageList()
                    val newFeedList = ArrayList<MessageModel>()
                    // Counts old items with the same rule getMessageList uses, so it equals the
                    // number of messages that came from them. Example: 10 old items, 8 of which
                    // have messages, means list indices 8 and up are new.
                    val oldMessageCount = feedItems.take(insertPosition)
                        .count { (it.obj as? LoopsModel)?.messages?.isNotEmpty() == true }
                    for ((index, message) in messageList.withIndex()) {
                        if (index >= oldMessageCount) {
                            newFeedList.add(message)
                        }
                    }
                    rvCarouselEmbed.insertMessages(newFeedList)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    /**
     * Yields one message per LoopsModel with messages: its first message, stamped with the
     * community id and the loop's chatId as groupId. Other items are skipped, so a message's index
     * can differ from its adapter position.
     */
    private fun getMessageList(): ArrayList<MessageModel> {
        val dataList = ArrayList<MessageModel>()
        for (feed in feedItems) {
            if (feed.obj is LoopsModel) {
                val loopsModel = feed.obj as LoopsModel
                if (loopsModel.messages?.isNotEmpty() == true) {
                    val model = loopsModel.messages?.get(0) ?: MessageModel()
                    model.communityId = loopsModel.community?.communityId ?: ""
                    model.groupId = loopsModel.chatId ?: ""
                    dataList.add(model)
                }
            }
        }
        return dataList
    }

    /**
     * EmbedInterface request to open the feed; it takes the same path as tapping an item.
     */
    override fun shouldOpenFeed(position: Int) {
        openFeedActivity(position)
    }

    override fun shouldLoadBrandFeed() {

    }

    /**
     * Fluent setters. The stored values are read by load() and openFeedActivity, so set them
     * before those run.
     */
    fun setContextualParams(contextualParams: HashMap<String, Any>?): CarouselEmbedView {
        this.contextualParams = contextualParams
        return this
    }

    fun setParams(params: HashMap<String, Any>?): CarouselEmbedView {
        this.params = params
        return this
    }

    fun setSSOToken(ssoToken: String): CarouselEmbedView {
        this.ssoToken = ssoToken
        return this
    }

    fun setActivity(activity: Activity): CarouselEmbedView {
        this.activity = activity
        return this
    }

    @JvmOverloads fun setEmbedParams(
        embedId: String,
        uniqueId: String = "",
        interactionDeepLink: String = "",
        isDirectDeepLinkEnabled: Boolean = false,
        isShowProfileEnabled: Boolean = false,
        isDirectDeepLinkWithLoginEnabled: Boolean = false
    ): CarouselEmbedView {
        this.embedId = embedId
        this.uniqueId = uniqueId
        this.interactionDeepLink = interactionDeepLink
        this.isDirectDeepLinkEnabled = isDirectDeepLinkEnabled
        this.isShowProfileEnabled = isShowProfileEnabled
        this.isDirectDeepLinkWithLoginEnabled = isDirectDeepLinkWithLoginEnabled
        if (isDirectDeepLinkWithLoginEnabled) {
            this.isDirectDeepLinkEnabled = true
        }
        return this
    }

    /**
     * Records this embed as the last one used, opens FeedEmbedActivity at the tapped position with
     * this view's settings as extras, and closes any mini view. It then logs "Embed Maximized" if
     * a view model exists.
     */
    private fun openFeedActivity(position: Int) {
        val embedViewModel= EmbedManager.instance?.getViewModelBaseOnEmbedId(embedId ?: "", uniqueId ?: "")
        MiniViewManager.updateLastInteractedEmbed(embedViewModel)
        val intent = Intent(activity, FeedEmbedActivity::class.java).apply {
            putExtra("position", position)
            putExtra("embedId", embedId)
            putExtra("uniqueId", uniqueId)
            putExtra("interactionDeepLink", interactionDeepLink)
            putExtra("isDirectDeepLinkEnabled", isDirectDeepLinkEnabled)
            putExtra("ssoToken", ssoToken)
            // A HashMap is Serializable, so it travels as a Serializable extra.
            params?.let {
                putExtra("params", it)
            }
            putExtra("isShowProfileEnabled", isShowProfileEnabled)
            putExtra("isDirectDeepLinkWithLoginEnabled", isDirectDeepLinkWithLoginEnabled)
        }
        activity?.startActivity(intent)
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
        // The isRegistered check matters because EventBus throws if the same subscriber registers
        // twice; onCarouselMinimise unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        MiniViewManager.dismissMiniView?.invoke()
        val maximizedViewModel = EmbedManager.instance?.getViewModelBaseOnEmbedId(embedId ?: "", uniqueId ?: "")
        if (maximizedViewModel != null) {
            val embedModel = maximizedViewModel.embedModel
            val eventProps = hashMapOf<String, Any?>(
                "event_record_screen" to "carousel",
                "event_target_screen" to "feed_embed",
                "embed_id" to embedId,
                "embed_type" to (embedModel?.type ?: ""),
                "embed_style" to (embedModel?.style ?: ""),
            )
            GenuInApplication.instance.sendEventLogs("Embed Maximized", eventProps)
        }
    }

    /**
     * Called only after the browser intent has started, so a failed launch is not logged.
     */
    private fun logCtaClick() {
        val embedViewModel = EmbedManager.instance?.getViewModelBaseOnEmbedId(embedId ?: "", uniqueId ?: "")
            ?: return
        val embedModel = embedViewModel.embedModel
        val eventProps = hashMapOf<String, Any?>(
            "embed_id" to embedId,
            "embed_type" to (embedModel?.type ?: ""),
            "embed_style" to (embedModel?.style ?: ""),
            "button_name" to (embedModel?.customization?.ctaButton?.text ?: ""),
            "redirection_url" to (embedModel?.customization?.ctaButton?.url ?: ""),
        )
        GenuInApplication.instance.sendEventLogs("Embed CTA Clicked", eventProps)
    }

    /**
     * Sent only when embedId is set and the embed model has loaded. Both the first feed load and
     * the scroll handler call it.
     */
    private fun logEmbedViewed() {
        val embedViewModel= EmbedManager.instance?.getViewModelBaseOnEmbedId(embedId ?: "", uniqueId ?: "")
        if (!embedId.isNullOrEmpty() && embedViewModel?.embedModel !=null) {
            val eventProps = hashMapOf<String, Any?>(
                "event_record_screen" to "carousel",
                "event_target_screen" to "none",
                "embed_id" to embedId,
                "embed_type" to (embedViewModel.embedModel?.type),
                "embed_style" to (embedViewModel.embedModel?.style),
            )
            GenuInApplication.instance.sendEventLogs("Embed Viewed", eventProps)
        }
    }

    /**
     * Empties both the shared view model's items and this view's list, then refreshes the adapter.
     * It does nothing if nothing is stored.
     */
    fun clear() {
        try {
            val embedViewModel= EmbedManager.instance?.getViewModelBaseOnEmbedId(embedId ?: "", uniqueId ?: "")
            if (embedViewModel == null || embedViewModel.feedItems.isEmpty()) {
                return
            }
            embedViewModel.feedItems.clear()
            feedItems.clear()
            feedAdapter?.notifyDataSetChanged()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Subscriber events with the default thread mode arrive on the posting thread, so the work
     * moves to the UI thread. Events for other embedId and uniqueId pairs are ignored; a match
     * closes any existing mini view, shows this one and ends the subscription.
     */
    @Subscribe
    fun onCarouselMinimise(event: CarouselMinimisedEvent) {
        activity?.runOnUiThread {
            if (event.embedId == embedId && event.uniqueId == uniqueId) {
                MiniViewManager.dismissMiniView?.invoke()
                event.pipPlayerModel?.let {
                    minimiseToMiniView(it)
                }
                EventBus.getDefault().unregister(this)
            }
        }
    }

    /**
     * Does nothing unless MiniViewManager allows a mini player for this key. It passes this view
     * as the interface so dismissal returns to onMiniViewDismiss, stops carousel autoplay and
     * marks the item now playing in the mini view.
     */
    fun minimiseToMiniView(pipPlayerModel: PIPPlayerModel) {
        if (MiniViewManager.isMiniPlayerAvailable(embedId, uniqueId)) {
            MiniViewManager.setup(pipPlayerModel, this)
            activity?.let {
                MiniViewManager.showMiniView(it)
            }
            val videoPos = pipPlayerModel.videoPos
            releaseVideoAutoPlay()
            rvCarouselEmbed.setEnableDisableAutoplay(false)
            feedAdapter?.resetMiniPlayVideoPos()
            feedAdapter?.setMiniPlayVideoPos(videoPos)
        }
    }

    /**
     * The paused flag is set before the empty check, so it holds even when no items are loaded
     * yet. The same order is used in resumeVideoAutoPlay.
     */
    fun pauseVideoAutoPlay() {
        try {
            rvCarouselEmbed.setAutoplayPaused(true)
            val embedViewModel= EmbedManager.instance?.getViewModelBaseOnEmbedId(embedId ?: "", uniqueId ?: "")
            if (embedViewModel== null || embedViewModel.feedItems.isEmpty()) {
                return
            }
            rvCarouselEmbed.pauseAutoplay()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Skips the release when the view model is missing or has no items; exceptions are only
     * printed.
     */
    fun releaseVideoAutoPlay() {
        try {
            val embedViewModel= EmbedManager.instance?.getViewModelBaseOnEmbedId(embedId ?: "", uniqueId ?: "")
            if (embedViewModel== null || embedViewModel.feedItems.isEmpty()) {
                return
            }
            rvCarouselEmbed.releaseAutoplay()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun resumeVideoAutoPlay() {
        try {
            rvCarouselEmbed.setAutoplayPaused(false)
            val embedViewModel= EmbedManager.instance?.getViewModelBaseOnEmbedId(embedId ?: "", uniqueId ?: "")
            if (embedViewModel== null || embedViewModel.feedItems.isEmpty()) {
                return
            }
            rvCarouselEmbed.resumeAutoplay()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    companion object {
        /**
         * Without a network connection it shows a toast instead. Otherwise it opens the built URL
         * with ACTION_VIEW and logs the click; any exception, such as no app to handle the intent,
         * is printed.
         */
        private fun onCtaButtonClicked(view: CarouselEmbedView, model: EmbedModel, v: View?) {
            try {
                if (Utility.isNetworkAvailable(view.context)) {
                    val url = model.customization?.ctaButton?.url ?: ""

                    val browserIntent = Intent(Intent.ACTION_VIEW)
                    browserIntent.setData(Uri.parse(view.buildCtaUrl(url)))
                    view.context.startActivity(browserIntent)
                    view.logCtaClick()
                } else {
                    Utility.showToast(view.context, view.context.getString(R.string.no_internet))
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        /**
         * Runs from the 200 ms delayed post in onMiniViewDismiss.
         */
        private fun resumeAfterMiniDismiss(view: CarouselEmbedView) {
            view.resumeVideoAutoPlay()
        }
    }

    fun buildCtaUrl(url: String?): String {
        var tempURL = ""
        if (!url.isNullOrEmpty()) {
            tempURL = url.trim { it <= ' ' }
            if (!tempURL.contains("http://") && !tempURL.contains("https://")) {
                tempURL = "https://$tempURL"
            }
            if (isDirectDeepLinkWithLoginEnabled == true && !tempURL.isEmpty()) {
                val accessToken = SharedPrefUtils.getStringPreference(context, "gn-access-token")
                if (!accessToken.isNullOrEmpty()) {
                    tempURL = if (tempURL.contains("?")) {
                        "$tempURL&token=$accessToken"
                    } else {
                        "$tempURL?token=$accessToken"
                    }
                }
            }
        }
        return tempURL
    }
}
