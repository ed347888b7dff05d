/*
 * Holds the state of a video feed screen: the server menu of tabs, one paged feed per tab, a
 * community video feed and a brand/community list. Loading starts at initializeFeedData:
 * feedMenuList replays a cached menu (SDK builds only) and then requests a fresh one,
 * parseMenuAndFetchFeed turns it into one MenuViewModel per tab and requests the first tab through
 * feedForMenuItem, while feedBrandsList fetches brands on its own. Each request records an
 * APIStatus and keeps its BaseAPIService so a newer request, a reset or a refresh can cancel it.
 * Methods that take a feedId fall back to the community feed state when the id matches no tab.
 */
package com.lanmedor.sdk.data.viewmodel

import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import com.lanmedor.lanmedor.SDKSettings
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.ExploreVideoType
import com.lanmedor.sdk.core.interfaces.BrandListInterface
import com.lanmedor.sdk.core.interfaces.FeedMenuListInterface
import com.lanmedor.sdk.core.interfaces.FeedViewModelListener
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.model.BrandModel
import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.model.ExploreViewModel
import com.lanmedor.sdk.data.model.GroupModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.MenuModel
import com.lanmedor.sdk.data.model.MenuViewModel
import com.lanmedor.sdk.data.model.MessageModel
import com.lanmedor.sdk.data.model.RepostModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

/**
 * There is one shared instance from getInstance, plus any number of separate instances made by
 * getFreshInstance for a given embedId; they share no state.
 */
class FeedViewModel {
    /**
     * Request lifecycle: NONE before any request or after a reset or cancel, IN_PROGRESS once
     * dispatched, COMPLETED on a successful response (even one with no items), FAILED when there
     * is no network or the server call fails.
     */
    enum class APIStatus {
        NONE,
        IN_PROGRESS,
        COMPLETED,
        FAILED
    }

    /**
     * Raw body slot for the community feed; getResponse and setEmptyResponse use it whenever the
     * feedId matches no tab, and reset sets it to an empty string rather than null.
     */
    var response: String? = null
    @JvmField
    var feedForYouListener: FeedViewModelListener? = null
    /**
     * Receives every callback of feedCommunityVideos: cached data, a new page, an empty result or
     * a failure; when null, those results are only stored.
     */
    @JvmField
    var feedCommunityVideoListener: FeedViewModelListener? = null
    @JvmField
    var feedBrandListInterface: BrandListInterface? = null
    @JvmField
    var feedMenuListInterface: FeedMenuListInterface? = null
    /**
     * Each service field keeps the latest request of its kind so the next request or reset can
     * cancel it; feedBrandsList and feedCommunityList share brandsApiService, so starting either
     * cancels the other.
     */
    var communityVideosApiService: BaseAPIService? = null
    var brandsApiService: BaseAPIService? = null
    var menuApiService: BaseAPIService? = null
    @JvmField
    var startLaunchMillis: Long = 0L
    var isEventLogged: Boolean = false
    var isDataDogLogged: Boolean = false
    /**
     * Set to the requested community id as soon as a community response arrives, before parsing,
     * so it changes even when that response turns out empty.
     */
    var currentlyLoadedCommunity: String = ""
    /**
     * Tab definitions in server order; parseMenuAndFetchFeed fills it only while it is empty, so
     * it keeps the first menu parsed until reset clears it.
     */
    val masterMenuArr = ArrayList<MenuModel>()
    /**
     * One MenuViewModel per entry of masterMenuArr, in the same order, with feedId copied from the
     * menu id; every feedId lookup searches this list.
     */
    val masterFeedArr = ArrayList<MenuViewModel>()
    /**
     * Community videos from every page loaded so far; the last entry's convId is sent as
     * last_video_id to request the next page.
     */
    val masterCommunityVideosArr = ArrayList<ExploreViewModel<*>>()
    /**
     * Each successful brand or community response appends to this list, and the listener always
     * gets the whole list; only reset empties it.
     */
    val masterBrandsList = ArrayList<BrandModel>()
    val reservedList = ArrayList<Any>()
    val cachedList = ArrayList<Any>()
    /**
     * Sent as embed_id in tab feed requests only when not empty.
     */
    var embedId: String = ""
    var uniqueId: String = ""
    @JvmField
    var statusForCommunityVideos = APIStatus.NONE
    var statusForMenu = APIStatus.NONE

    companion object {
        /**
         * Backing field for getInstance, created on the first call; instances from
         * getFreshInstance are never stored here.
         */
        // Callers read it as FeedViewModel.instance as well as getInstance(): both give the shared object
        var instance: FeedViewModel? = null
            @JvmName("sharedInstance") get() = field ?: FeedViewModel().also { field = it }
            private set
        @JvmStatic
        fun getInstance(): FeedViewModel {
            if (instance == null) {
                instance = FeedViewModel()
            }
            return instance!!
        }
        /**
         * Returns a new object that is not the shared one, so its lists, statuses and requests
         * stay separate from those of getInstance.
         */
        fun getFreshInstance(embedId: String, uniqueId: String = ""): FeedViewModel {
            val instance = FeedViewModel()
            instance.embedId = embedId
            instance.uniqueId = uniqueId
            return instance
        }
    }

    /**
     * Puts the lists and statuses back to their empty starting state and cancels the community,
     * brand and menu requests. Because masterMenuArr becomes empty, the next menu response is
     * parsed again and starts a new first-tab request. currentlyLoadedCommunity, cachedList and
     * the identifiers are left unchanged.
     */
    fun reset() {
        response = ""
        masterBrandsList.clear()
        masterCommunityVideosArr.clear()
        masterMenuArr.clear()
        masterFeedArr.clear()
        statusForCommunityVideos = APIStatus.NONE
        statusForMenu = APIStatus.NONE
        reservedList.clear()
        communityVideosApiService?.cancelCall()
        brandsApiService?.cancelCall()
        menuApiService?.cancelCall()
    }

    @JvmOverloads
    fun initializeFeedData(context: Context?, contextualParams: HashMap<String, Any>? = null) {
        feedMenuList(context, contextualParams)
        feedBrandsList(context)
    }

    /**
     * Nulls both feed listeners on this object and cancels the per-tab requests of the shared
     * instance returned by getInstance.
     */
    fun clearFeedDataListeners() {
        feedForYouListener = null
        feedCommunityVideoListener = null
        getInstance().allAPICancelCall()
    }

    /**
     * Expects a body shaped like {"data":{"menus":[...]}}; a missing data object throws a
     * JSONException, which is caught and printed. For menus with ids 3 and 7, masterFeedArr gets
     * two entries with feedIds 3 and 7, onMenuLoaded fires, and tab 3 is requested as a new
     * discover with no reset or refresh.
     */
    private fun parseMenuAndFetchFeed(context: Context?, response: String, contextualParams: HashMap<String, Any>?) {
        try {
            // Runs only while no menu is stored, so whichever menu comes first (the cached copy or
            // the network response) defines the tabs; later menus are ignored until reset.
            if(masterMenuArr.isEmpty()) {
                val dataObject = JSONObject(response).getJSONObject("data")
                if (!dataObject.has("menus")) return
                val menuArr = dataObject.getJSONArray("menus")
                if (menuArr.length() > 0) {
                    val gson = Gson()
                    val type = object : TypeToken<ArrayList<MenuModel>>() {}.type
                    val menuModel: ArrayList<MenuModel> = gson.fromJson(menuArr.toString(), type)
                    masterMenuArr.addAll(menuModel)

                    // Rebuilt from scratch so the feed entries match the menus one to one and in
                    // the same order.
                    masterFeedArr.clear()
                    for (item in masterMenuArr) {
                        val feedModel = MenuViewModel()
                        feedModel.menuModel = item
                        feedModel.feedId = item.id
                        masterFeedArr.add(feedModel)
                    }

                    // The listener hears about the tabs before the first feed request starts.
                    if (feedMenuListInterface != null) {
                        feedMenuListInterface!!.onMenuLoaded()
                    }

                    // Call discover feed API
                    feedForMenuItem(context,masterFeedArr[0].feedId,true,false, false,contextualParams)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing when no user is logged in. Sends a GET to home/communities with user_id; a
     * failure is ignored and no APIStatus is tracked for brands.
     */
    fun feedBrandsList(context: Context?) {
        val loggedInUserId = Utility.getLoggedInUserId(context)
        if (TextUtils.isEmpty(loggedInUserId)) return

        val params = HashMap<String, Any>()
        params["user_id"] = loggedInUserId

        // Only one brand or community request can be pending; a new call cancels the previous one.
        if (brandsApiService != null) {
            brandsApiService!!.cancelCall()
        }

        brandsApiService = BaseAPIService(
            context,
            "home/communities",
            true,
            params,
            object : ResponseListener {
                override fun onSuccess(responseObj: String) {
                    try {
                        val dataObject = JSONObject(responseObj).getJSONObject("data")
                        if (dataObject.has("brands")) {
                            val brandsArr = dataObject.getJSONArray("brands")
                            // An empty brands array leaves the list as it is and does not notify
                            // the listener.
                            if (brandsArr.length() > 0) {
                                val gson = Gson()
                                val type = object : TypeToken<ArrayList<BrandModel>>() {}.type
                                val brandsModel: ArrayList<BrandModel> = gson.fromJson(brandsArr.toString(), type)
                                masterBrandsList.addAll(brandsModel)

                                if (feedBrandListInterface != null) {
                                    feedBrandListInterface!!.onBrandsLoaded(masterBrandsList)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(response: String) {

                }
            },
            "GET_DATA", false
        )
    }

    /**
     * Same flow as feedBrandsList against the communities endpoint, except that the whole
     * community list is wrapped in one BrandModel with brandId -1 and appended to
     * masterBrandsList.
     */
    fun feedCommunityList(context: Context?) {
        val loggedInUserId = Utility.getLoggedInUserId(context)
        if (TextUtils.isEmpty(loggedInUserId)) return

        val params = HashMap<String, Any>()
        params["user_id"] = loggedInUserId

        if (brandsApiService != null) {
            brandsApiService!!.cancelCall()
        }

        brandsApiService = BaseAPIService(
            context,
            "communities",
            true,
            params,
            object : ResponseListener {
                override fun onSuccess(responseObj: String) {
                    try {
                        val dataObject = JSONObject(responseObj).getJSONObject("data")
                        if (dataObject.has("communities")) {
                            val communityArr = dataObject.getJSONArray("communities")
                            if (communityArr.length() > 0) {
                                val gson = Gson()
                                val type = object : TypeToken<ArrayList<CommunityModel>>() {}.type
                                val communityModel: ArrayList<CommunityModel> = gson.fromJson(communityArr.toString(), type)

                                val brandModel = BrandModel()
                                brandModel.brandId = -1
                                brandModel.communities = ArrayList()
                                brandModel.communities?.addAll(communityModel)
                                masterBrandsList.addAll(arrayListOf(brandModel))

                                if (feedBrandListInterface != null) {
                                    feedBrandListInterface?.onBrandsLoaded(masterBrandsList)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(response: String) {

                }
            },
            "GET_DATA", false
        )
    }

    /**
     * Loads one page of a community's videos into masterCommunityVideosArr. With no network it
     * only marks FAILED and notifies no one. A cache load returns the stored list without a
     * request when both the list and a listener exist. Otherwise it cancels any pending community
     * request and asks for the page after the last stored video.
     */
    fun feedCommunityVideos(context: Context?, isCacheLoad: Boolean, communityId: String) {
        if (!Utility.isNetworkAvailable(context)) {
            statusForCommunityVideos = APIStatus.FAILED
            return
        }
        statusForCommunityVideos = APIStatus.IN_PROGRESS

        // The cache is only served when a listener can receive it; if the listener is null, the
        // stored list is dropped so the request below starts again from the first page.
        if (isCacheLoad && masterCommunityVideosArr.size > 0) {
            if (feedCommunityVideoListener != null) {
                statusForCommunityVideos = APIStatus.COMPLETED
                feedCommunityVideoListener!!.onFeedCacheDataLoaded(masterCommunityVideosArr)
                return
            }
            masterCommunityVideosArr.clear()
        }

        communityVideosApiService?.cancelCall()

        try {
            val params = HashMap<String, Any>()
            params["community_id"] = communityId

            // Paging key: for example, with 20 stored videos the 20th video's convId is sent as
            // last_video_id; an empty list asks for the first page.
            if (masterCommunityVideosArr.size > 0) {
                val lastVideo = masterCommunityVideosArr[masterCommunityVideosArr.size - 1]
                params["last_video_id"] = lastVideo.convId
            }

            communityVideosApiService = BaseAPIService(
                context,
                "feed/community",
                true,
                params,
                object : ResponseListener {
                    override fun onSuccess(responseObj: String) {
                        // Marked COMPLETED before parsing, so an empty body still ends in
                        // COMPLETED; a malformed one goes on to onFailure.
                        statusForCommunityVideos = APIStatus.COMPLETED
                        if (feedCommunityVideoListener == null) {
                            response = responseObj
                        }

                        try {
                            currentlyLoadedCommunity = communityId

                            val dataObject = JSONObject(responseObj)
                            val jsonObject = dataObject.getJSONObject("data")
                            // Defaults to true when the server leaves the flag out; it is only
                            // passed on with onEmptyFeedData.
                            val isLoopCreationAllowed =
                                if (jsonObject.has("is_loop_creation_allowed")) jsonObject.getBoolean("is_loop_creation_allowed") else true
                            // A missing feeds key and an empty feeds array are reported the same
                            // way, as empty data.
                            if (!jsonObject.has("feeds")) {
                                if (feedCommunityVideoListener != null) {
                                    feedCommunityVideoListener!!.onEmptyFeedData(
                                        isCacheLoad,
                                        isLoopCreationAllowed
                                    )
                                }
                                return
                            }

                            val feedsArr = jsonObject.getJSONArray("feeds")
                            if (feedsArr.length() <= 0) {
                                if (feedCommunityVideoListener != null) {
                                    feedCommunityVideoListener!!.onEmptyFeedData(
                                        isCacheLoad,
                                        isLoopCreationAllowed
                                    )
                                }
                                return
                            } else {
                                val tempArr = ArrayList<ExploreViewModel<*>>()

                                // Only entries whose type matches LOOP or CLICKABLE_POST, ignoring
                                // case, become models; every other entry is skipped without
                                // notice.
                                for (i in 0 until feedsArr.length()) {
                                    val jsonObject = feedsArr.getJSONObject(i)

                                    val type = jsonObject.optString("type", "")
                                    if (type.equals(ExploreVideoType.LOOP.value, true)
                                        || type.equals(ExploreVideoType.CLICKABLE_POST.value, true)) {
                                        val model = ExploreViewModel<Any>()
                                        model.type = if (type.equals(ExploreVideoType.LOOP.value, true)) ExploreVideoType.LOOP else ExploreVideoType.CLICKABLE_POST

                                        val gson = Gson()
                                        var loopsModel: LoopsModel? = null
                                        // The loop object is deserialized twice, as the LoopsModel
                                        // and as its GroupModel, and chatId comes from its uuid.
                                        // Without a loop key, loopsModel stays null, so the
                                        // community and video parsed below are not attached and
                                        // modelInterface is null.
                                        if (jsonObject.has("loop")) {
                                            val loopObject = jsonObject.getJSONObject("loop")
                                            loopsModel = gson.fromJson(
                                                jsonObject.optJSONObject("loop")?.toString() ?: "",
                                                LoopsModel::class.java
                                            )
                                            val groupModel = gson.fromJson(
                                                jsonObject.optJSONObject("loop")?.toString() ?: "",
                                                GroupModel::class.java
                                            )
                                            loopsModel?.group = groupModel
                                            loopsModel?.chatId = loopObject.optString("uuid", "") ?: ""
                                        }

                                        if (jsonObject.has("community")) {
                                            val communityObject = jsonObject.getJSONObject("community")
                                            val communityModel = gson.fromJson(
                                                jsonObject.optJSONObject("community")?.toString() ?: "",
                                                CommunityModel::class.java
                                            )
                                            // The server's uuid becomes communityId, and an empty
                                            // string is used when uuid is absent.
                                            communityModel.communityId = communityObject.optString("uuid", "") ?: ""
                                            loopsModel?.community = communityModel
                                        }

                                        if (jsonObject.has("video")) {
                                            val videoObject = jsonObject.getJSONObject("video")
                                            val messageModel = gson.fromJson(
                                                jsonObject.optJSONObject("video")?.toString() ?: "",
                                                MessageModel::class.java
                                            )
                                            // messageAt comes from conversation_at and messageId
                                            // from uuid; the owner's userId is set only when Gson
                                            // produced an owner object.
                                            messageModel.messageAt = videoObject.optString("conversation_at", "") ?: ""
                                            messageModel.messageId = videoObject.optString("uuid", "")

                                            if (videoObject.has("owner")) {
                                                val ownerObject =
                                                    videoObject.getJSONObject("owner")
                                                messageModel.owner?.userId = ownerObject.optString("uuid", "") ?: ""
                                            }

                                            // A repost sits beside the video rather than inside
                                            // it; its owner userId comes from repost.owner.uuid
                                            // and is empty when that owner is missing.
                                            if (jsonObject.has("repost")) {
                                                val repostOwnerObject =
                                                    jsonObject.getJSONObject("repost").optJSONObject(
                                                        "owner")
                                                val repostModel = gson.fromJson(
                                                    jsonObject.optJSONObject("repost")?.toString() ?: "",
                                                    RepostModel::class.java
                                                )
                                                repostModel.owner?.userId=repostOwnerObject?.optString("uuid", "") ?: ""
                                                messageModel.repostModel = repostModel
                                            }

                                            // Each feed entry carries exactly one message, the
                                            // video of that entry.
                                            loopsModel?.messages = ArrayList()
                                            loopsModel?.messages?.add(messageModel)
                                        }

                                        model.modelInterface = loopsModel

                                        tempArr.add(model)

                                        // Preloading has its own try so a failing sprite or
                                        // thumbnail download does not drop the entry, which is
                                        // already in tempArr; it is skipped when context is null.
                                        try {
                                            val msgs = loopsModel?.messages
                                            if(msgs !=null && msgs.isNotEmpty()) {
                                                if (context != null) {
                                                    msgs[0].downloadSpriteImage(
                                                        context
                                                    )
                                                    msgs[0].preLoadThumbnail(context)
                                                }
                                            }
                                        } catch (e: Exception){
                                            e.printStackTrace()
                                        }
                                    }
                                }

                                // Only a non-empty batch is appended; the listener gets just this
                                // page, while masterCommunityVideosArr keeps all pages.
                                if (tempArr.size > 0) {
                                    masterCommunityVideosArr.addAll(tempArr)
                                    if (feedCommunityVideoListener != null) {
                                        feedCommunityVideoListener!!.onFeedDataLoaded(tempArr, isCacheLoad)
                                    }
                                    return
                                } else {
                                    if (feedCommunityVideoListener != null) {
                                        feedCommunityVideoListener!!.onEmptyFeedData(isCacheLoad, isLoopCreationAllowed)
                                    }
                                    return
                                }
                            }
                        } catch (e: JSONException) {
                            // Only JSONException is caught here; other exceptions thrown while
                            // building models are not handled in this callback.
                            e.printStackTrace()
                            onFailure(e.message ?: e.toString())
                        }
                    }

                    // A server failure marks FAILED and passes the failure body to the listener
                    // with false as its second argument.
                    override fun onFailure(response: String) {
                        statusForCommunityVideos = APIStatus.FAILED
                        if (feedCommunityVideoListener != null) {
                            feedCommunityVideoListener!!.onFeedDataFailure(response, false)
                        }
                    }
                },
                "GO_GET_DATA", false
            )
        } catch (e: Exception) {
            // This catch covers only building the params and the request, not the response
            // callbacks.
            Utility.showLogException(e)
        }
    }

    /**
     * Requests the next page, or a fresh first page, for one tab by POSTing a JSON body to the URL
     * from that tab's menu. Unknown feedIds do nothing. The response is handed to
     * FeedForMenuItemResponseListener along with this object and the tab's MenuViewModel, and the
     * request is stored on the tab so it can be cancelled.
     */
    fun feedForMenuItem(context: Context?, feedId: Int, isNewDiscover:Boolean, isResetFeed:Boolean = false, isFeedRefresh:Boolean = false, contextualParams: HashMap<String, Any>? = null) {
        // Every pending tab request is cancelled and set to NONE first, so at most one tab feed
        // loads at a time.
        allAPICancelCall()
        val feedModel = getViewModelBaseOnFeedId(feedId)
        if(feedModel != null) {

            if (!Utility.isNetworkAvailable(context)) {
                feedModel.apiStatus = APIStatus.FAILED
                return
            }

            feedModel.apiStatus = APIStatus.IN_PROGRESS

            val requestJsonParams = JSONObject()
                if(!TextUtils.isEmpty(embedId)) {
                    requestJsonParams.put("embed_id", embedId)
                }
                // brand_id falls back to 0 when SDKSettings has no brand config.
                requestJsonParams.put("brand_id", SDKSettings.brandConfigs?.brandId ?: 0)
                requestJsonParams.put(
                    "device_id",
                    Settings.Secure.getString(context?.contentResolver, Settings.Secure.ANDROID_ID)
                )
                // menuModel and its apiModel must be non-null for the tab, or the !! throws a
                // NullPointerException.
                requestJsonParams.put("type", feedModel.menuModel!!.apiModel!!.type)

                // Paging fields are sent only when continuing an existing list. For example, if
                // the last item is a LOOP with convId c9 and feedId 5, the body gets
                // last_video_type set to the LOOP value, last_video_id c9 and last_video_parent_id
                // 5.
                if (!isNewDiscover && feedModel.feedItems.size > 0 && !isResetFeed && !isFeedRefresh) {
                    val lastVideo = feedModel.feedItems[feedModel.feedItems.size - 1]
                    requestJsonParams.put("last_video_type", lastVideo.type!!.value)
                    requestJsonParams.put("last_video_id", lastVideo.convId)

                    if(lastVideo.type == ExploreVideoType.LOOP || lastVideo.type == ExploreVideoType.CLICKABLE_POST) {
                        requestJsonParams.put("last_video_parent_id", lastVideo.feedId)
                    }
                }

                // The stored session is keyed per tab, so tab 3 reads old_page_session_3.
                val oldPageSession = SharedPrefUtils.getStringPreference(context,"old_page_session_${feedModel.feedId}")
                // A new discover, a tab with no session or a tab with no items sends only the
                // stored old_page_session (if any); a tab that is continuing sends its current
                // page_session instead.
                if (isNewDiscover || TextUtils.isEmpty(feedModel.pageSession) || feedModel.feedItems.size <= 0) {
                    if (!TextUtils.isEmpty(oldPageSession)) {
                        requestJsonParams.put("old_page_session", oldPageSession)
                    }
                } else {
                    requestJsonParams.put("page_session", feedModel.pageSession ?: "")
                }

                if (isResetFeed) {
                    requestJsonParams.put("reset_feed", true)
                }

                // A String value that parses as a JSON object is sent as a nested object, so
                // {"a":1} becomes an object while plain text such as abc fails to parse and is
                // sent as a string; other values are sent as they are.
                if (contextualParams != null) {
                    for (o in contextualParams.keys) {
                        if (contextualParams[o] is String) {
                            try {
                                requestJsonParams.put(o, JSONObject(contextualParams[o] as String))
                            } catch (e: JSONException) {
                                requestJsonParams.put(o, contextualParams[o])
                            }
                        } else {
                            requestJsonParams.put(o, contextualParams[o])
                        }
                    }
                }

                val url = feedModel.menuModel!!.apiModel!!.url
                val requestBody: RequestBody = Utility.getRequestBody(requestJsonParams.toString())

                val responseListener = FeedForMenuItemResponseListener(
                    viewModel = feedModel, mainViewModel = this,
                    context = context,
                    isForNewDiscover = isNewDiscover)
                feedModel.apiService = BaseAPIService(
                    context,
                    url,
                    requestBody,
                    true,
                    responseListener,
                    "GO_POST", false
                )

        }
    }

    /**
     * In SDK builds, the menu cached in preferences is parsed first so the tabs and the first feed
     * can start without waiting for the network. The network menu is still requested; it rewrites
     * the cache, but parseMenuAndFetchFeed ignores it when the cached menu has already filled
     * masterMenuArr.
     */
    fun feedMenuList(
        context: Context?,
        contextualParams: HashMap<String, Any>? = null
    ) {
        if(SDKSettings.isFromSdk) {
            val responseMenu = SharedPrefUtils.getStringPreference(context, "feed_menu")
            if (!TextUtils.isEmpty(responseMenu)) {
                parseMenuAndFetchFeed(context,responseMenu, contextualParams)
            }
        }

        // This check comes after the cached replay, so the tabs from the cache can still load
        // while the status shows FAILED.
        if (!Utility.isNetworkAvailable(context)) {
            statusForMenu = APIStatus.FAILED
            return
        }
        statusForMenu = APIStatus.IN_PROGRESS

        menuApiService?.cancelCall()

        menuApiService = BaseAPIService(
            context,
            "feed_menu",
            null, true,
            object : ResponseListener {
                override fun onSuccess(response: String) {
                    try {
                        statusForMenu = APIStatus.COMPLETED
                        // Caching happens before parsing, so a menu that later fails to parse is
                        // still what the next start replays.
                        if(SDKSettings.isFromSdk) {
                            SharedPrefUtils.setStringPreference(
                                context,
                                "feed_menu",
                                response
                            )
                        }
                        parseMenuAndFetchFeed(context, response, contextualParams)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                override fun onFailure(response: String) {
                    statusForMenu = APIStatus.FAILED
                }
            },
            "V4_GET", false
        )
    }

    /**
     * Gets a tab ready to reload: clears the end flag, status and response, cancels its request,
     * and leaves pageSession untouched. When there are more than ten items, all but the last ten
     * are passed to removeAll; with 25 items, the first 15 are passed.
     */
    fun managementForRefreshFeed(feedId: Int) {
        val feedModel = getViewModelBaseOnFeedId(feedId)
        if (feedModel == null) {
            return
        }

        val feedVideosArr = feedModel.feedItems
        feedModel.isEndOfResults = false
        feedModel.apiStatus = APIStatus.NONE
        feedModel.response = ""

        if (feedVideosArr.size > 10) {
            feedModel.feedItems.removeAll(feedVideosArr.subList(0,feedVideosArr.size - 10))
        }

        feedModel.apiService?.cancelCall()
    }

    /**
     * Linear search that returns the first tab with a matching feedId; null is the cue for callers
     * to use the community feed state.
     */
    fun getViewModelBaseOnFeedId(feedId: Int): MenuViewModel? {
        return masterFeedArr.find { it.feedId == feedId }
    }

    /**
     * A tab id clears that tab completely, including pageSession, so its next request is treated
     * as a first page; any other id resets the community feed instead.
     */
    fun resetCurrentFeed(feedId: Int) {
        val feedModel = getViewModelBaseOnFeedId(feedId)

        if (feedModel != null) {
            feedModel.response = ""
            feedModel.feedItems.clear()
            feedModel.apiStatus = APIStatus.NONE
            feedModel.pageSession = ""
            feedModel.isEndOfResults = false
            feedModel.apiService?.cancelCall()
        } else {
            response = ""
            masterCommunityVideosArr.clear()
            statusForCommunityVideos = APIStatus.NONE
            communityVideosApiService?.cancelCall()
        }
    }

    fun setEmptyResponse(feedId: Int) {
        val feedModel = getViewModelBaseOnFeedId(feedId)

        if (feedModel != null) {
            feedModel.response = ""
        } else {
            response = ""
        }
    }

    /**
     * Only tab requests are cancelled, and only tabs that have a service go back to NONE; the
     * community, brand and menu requests are not touched.
     */
    fun allAPICancelCall() {
        val feedsArr = masterFeedArr
        for (i in feedsArr.indices) {
            if (feedsArr[i].apiService != null) {
                feedsArr[i].apiService!!.cancelCall()
                feedsArr[i].apiStatus = APIStatus.NONE
            }
        }
    }

    // Java-style accessors that Kotlin callers use for the properties above
    fun getStartLaunchMillis(): Long = startLaunchMillis
    fun getStatusForCommunityVideos(): APIStatus = statusForCommunityVideos
    fun setStatusForCommunityVideos(status: APIStatus) { statusForCommunityVideos = status }
    fun setFeedForYouListener(l: FeedViewModelListener?) { feedForYouListener = l }
    fun setFeedCommunityVideoListener(l: FeedViewModelListener?) { feedCommunityVideoListener = l }
    fun setFeedBrandListInterface(l: BrandListInterface?) { feedBrandListInterface = l }
    fun setFeedMenuListInterface(l: FeedMenuListInterface?) { feedMenuListInterface = l }
    val firstTabId: Int @JvmName("firstTabIdValue") get() = getFirstTabId()
    val firstTabName: String @JvmName("firstTabNameValue") get() = getFirstTabName()

    /**
     * Returns 0 when no menu has been parsed yet.
     */
    fun getFirstTabId(): Int {
        return if (masterFeedArr.size > 0) masterFeedArr[0].feedId else 0
    }

    fun getFirstTabName(): String {
        return if (masterMenuArr.size > 0) masterMenuArr[0].title ?: "" else ""
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that changes it also changes this
     * model's data.
     */
    fun getMasterDiscoverArr(feedId: Int): ArrayList<ExploreViewModel<*>> {
        val feedModel = getViewModelBaseOnFeedId(feedId)

        return feedModel?.feedItems ?: masterCommunityVideosArr
    }

    fun getResponse(feedId: Int): String? {
        val feedModel = getViewModelBaseOnFeedId(feedId)
        return if (feedModel != null) feedModel.response else response
    }

    fun getTabTitle(feedId: Int): String? {
        val feedModel = getViewModelBaseOnFeedId(feedId)
        // An unknown id gives an empty title, while a known tab without a menuModel throws a
        // NullPointerException.
        return if (feedModel != null) feedModel.menuModel!!.title else ""
    }
}
