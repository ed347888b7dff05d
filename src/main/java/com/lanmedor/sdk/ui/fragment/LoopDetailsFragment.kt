/*
 * Shows one loop's details screen inside LoopDetailsActivity: a collapsible header with the loop's
 * name, owner, community and counts, above a pager of posts, members and requests tabs.
 * onViewCreated builds the posts tab and pager, then requests conversation/details;
 * LoopDetailsApiListener stores the parsed LoopsModel and calls bindLoopDetails, which derives the
 * user's role, adds the requests tab for owners and co-hosts, and shows or locks the content.
 * onResume adds the members tab, or for a welcome loop that has no id yet shows a locally stored
 * loop or a prompt to create one. Subscribing, editing, deleting and welcome-loop lookups go
 * through BaseAPIService, with private listener classes that reach back through a WeakReference.
 * EventBus subscriptions, live from onCreate to onDestroy, keep pin state, post counts and
 * deletions in step with other screens.
 */
package com.lanmedor.sdk.ui.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.content.res.AppCompatResources
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.lanmedor.SDKSettings.canPerformLockedAction
import com.lanmedor.lanmedor.SDKSettings.isFromSdk
import com.lanmedor.lanmedor.SDKSettings.isLoggedIn
import com.lanmedor.lanmedor.WindowStyleHelper
import com.lanmedor.lanmedor.EventParams
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.Constants
import com.lanmedor.sdk.common.KSLoginFlow
import com.lanmedor.sdk.common.KSLoginResultInterface
import com.lanmedor.sdk.common.LoopVideoPinUnpinManager
import com.lanmedor.sdk.common.Properties
import com.lanmedor.sdk.common.SharedPrefUtils
import com.lanmedor.sdk.common.SpanHelper
import com.lanmedor.sdk.common.SubscribeAfterLoginHelper
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.BEColorType
import com.lanmedor.sdk.core.enums.CommunityMemberRole
import com.lanmedor.sdk.core.enums.CommunityType
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.eventbus.ConversationDeleteEvent
import com.lanmedor.sdk.data.eventbus.LoopPinUnpinEvent
import com.lanmedor.sdk.data.eventbus.MessageUpdateEvent
import com.lanmedor.sdk.data.eventbus.WelcomeLoopIdUpdateEvent
import com.lanmedor.sdk.data.model.ActionModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.data.viewmodel.ModToolsPrivacyManager
import com.lanmedor.sdk.data.viewmodel.SocketManager
import com.lanmedor.sdk.databinding.FragmentLoopDetailsBinding
import com.lanmedor.sdk.ui.activity.CameraNewActivity
import com.lanmedor.sdk.ui.activity.CommunityDetailsActivity
import com.lanmedor.sdk.ui.activity.EditRoundTableActivity
import com.lanmedor.sdk.ui.activity.EmbedActivity
import com.lanmedor.sdk.ui.activity.LoopDetailsActivity
import com.lanmedor.sdk.ui.activity.LoopQuestionAnswerActivity
import com.lanmedor.sdk.ui.activity.SubscriptionActivity
import com.lanmedor.sdk.ui.customview.CustomLinearLayout
import com.lanmedor.sdk.ui.customview.CustomTextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * Pull-to-refresh calls onRefresh through the SwipeRefreshLayout listener set in onViewCreated;
 * that method reloads the header details and the list of whichever tab is current.
 */
class LoopDetailsFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * _binding exists only between onCreateView and onDestroyView. The binding getter uses !!, so
     * reading it outside that window throws a NullPointerException.
     */
    private var _binding: FragmentLoopDetailsBinding? = null
    val binding: FragmentLoopDetailsBinding get() = _binding!!
    /**
     * Only sendCollaboratorRequest sets this to true, and nothing in this class sets it back to
     * false. After the first request the label stays on the requested text, no second request is
     * sent, and the menu hides its request-to-join entry.
     */
    private var isCollaboratorRequested = false
    /**
     * The tab fragments are lateinit. Posts is created in onViewCreated, members in
     * setupCollaboratorsTab and requests in bindLoopDetails. Code that can run before one of them
     * exists checks ::field.isInitialized first.
     */
    private lateinit var loopPostsFragment: LoopPostsFragment
    lateinit var loopCollaboratorsFragment: LoopCollaboratorsFragment
    lateinit var loopRequestsFragment: LoopRequestsFragment
    /**
     * Stays null until a details response arrives or a local welcome loop is read from the
     * database. While it is null, the app-bar title logic and showMoreOptions do nothing.
     */
    var loopModel: LoopsModel? = null
    var loopDetailsService: BaseAPIService? = null
    private var editGroupService: BaseAPIService? = null
    var getWelcomeLoopIdService: BaseAPIService? = null
    /**
     * bindLoopDetails sets all three role flags together, so at most one of them is true; when
     * none is, the user is a plain visitor. Buttons, menu entries and the wording of the delete
     * dialog all branch on these flags.
     */
    var isOwner = false
    var isCoHost = false
    var isSubscriber = false
    /**
     * Set just before a subscribe or unsubscribe request goes out, so a second tap returns early
     * while the first is pending. Both result listeners clear it on failure, and on success as
     * long as the fragment still has an activity.
     */
    private var subscriptionInProgress = false
    private var editRoundTableLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Read from the arguments. bindLoopDetails uses it once, when the user has no role, and sets
     * it to false before subscribing, so rebinding after a refresh does not subscribe again.
     */
    private var shouldAutoSubscribe = false
    /**
     * While true, app-bar offset changes stop toggling pull-to-refresh, and SubscribeRTListener
     * does not open the subscription screen after a subscribe.
     */
    var isPeekViewOpen = false
    /**
     * The last offset the app bar reported: 0 when it is fully expanded and negative as it
     * collapses.
     */
    var verticalOffset = 0
    /**
     * These flags stop the requests and members tabs from being appended to loopFragmentList
     * twice. showCreateWelcomeLoop resets both when it removes those tabs, so they can be added
     * again later.
     */
    private var requestsTabAdded = false
    private var collaboratorsTabAdded = false  // Track whether collaborators tab has been added
    /**
     * Holds the host activity, cast in onCreate. The getter is renamed for the JVM so it does not
     * clash with Fragment.getContext(). Inside this class, context therefore means this
     * LoopDetailsActivity, not Fragment's Context.
     */
    @get:JvmName("getLoopDetailsActivity") var context: LoopDetailsActivity? = null
    /**
     * Holds the elapsedRealtime of the last accepted menu open. showMoreOptions ignores any tap
     * that comes within 1000 ms of it.
     */
    private var lastMoreOptionsClickTime: Long = 0
    /**
     * LoopDetailsApiListener sets this to true once a details response has been received and
     * parsed.
     */
    var isDetailLoaded = false
    /**
     * An empty value means no conversation exists yet, as with an uncreated welcome loop.
     * onViewCreated and onRefresh then skip the details request.
     */
    private var chatId = ""
    /**
     * Holds the titles in tab order: posts, members, requestors. setTab pairs titles with
     * loopFragmentList by index, so fragments must be added in this same order.
     */
    private val tabTitles = ArrayList<String>()
    /**
     * The name, description and action list returned by the edit screen. They are kept here until
     * saveGroupEdits succeeds; EditGroupDetailsListener then copies them into loopModel, or
     * restores the UI from loopModel on failure.
     */
    private var editedName: String? = ""
    private var editedDescription: String? = ""
    private var modActions = ArrayList<ActionModel>()
    var loopFragmentList = ArrayList<Fragment>()
    private var moreOptionsDialog: BottomSheetDialog? = null
    /**
     * setLoopDescription cuts any description longer than this many characters and adds a View
     * more link.
     */
    private val MAX_DESC_LENGTH = 150

    /**
     * The argument keys set here are read back in onCreate. A null chatId is stored as is.
     */
    companion object {
        @JvmStatic
        fun newInstance(chatId: String?, shouldAutoSubscribe: Boolean) =
            LoopDetailsFragment().apply {
                arguments = Bundle().apply {
                    putString("chat_id", chatId)
                    putBoolean("shouldAutoSubscribe", shouldAutoSubscribe)
                }
            }
    }

    /**
     * Registering with EventBus here, and unregistering in onDestroy, keeps the subscriber methods
     * active for the whole fragment lifetime, including while the view is destroyed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This cast throws ClassCastException if the fragment is hosted by any activity other than
        // LoopDetailsActivity.
        context = activity as LoopDetailsActivity
        arguments?.let {
            chatId = it.getString("chat_id").toString()
            shouldAutoSubscribe = it.getBoolean("shouldAutoSubscribe", false)
        }
        // From this point on, events can arrive before onCreateView. The handlers reach binding
        // only for the loop or chat shown here.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentLoopDetailsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy, so no event is delivered to a fragment that is being
        // torn down.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding lets the view tree be released while the fragment itself lives on,
        // for example on the back stack.
        _binding = null
    }

    /**
     * EventBus delivers on the poster's thread, so the work is moved to the UI thread. Only this
     * loop reacts. A pinPosition of 0 versus null is what showMoreOptions reads to choose between
     * the pin and unpin menu text.
     */
    @Subscribe
    fun onLoopPinUnpin(event: LoopPinUnpinEvent) {
        context?.runOnUiThread {
            if (event.chatId == loopModel?.chatId) {
                if (event.isPin) {
                    loopModel?.pinPosition = 0
                    Utility.showSimpleSnackBar(
                        requireActivity(),
                        getString(R.string.pin_grp_confirm),
                        false
                    )
                } else {
                    loopModel?.pinPosition = null
                    Utility.showSimpleSnackBar(
                        requireActivity(),
                        getString(R.string.unpin_grp_confirm),
                        false
                    )
                }
            }
        }
    }

    /**
     * Lowers the shown post count by one when a message in this chat is deleted. For example "3"
     * becomes "2" with the plural label, and "2" becomes "1" with the singular label. The raw
     * string is shown here, without the formatNumber call that bindLoopDetails uses.
     */
    @Subscribe
    fun onMessageDelete(messageUpdateEvent: MessageUpdateEvent) {
        activity?.runOnUiThread {
            if (messageUpdateEvent.chatId == chatId && messageUpdateEvent.isDeleted) {
                // A non-numeric count makes toInt throw. The catch only prints the stack trace, so
                // both the count and the label stay as they were.
                try {
                    val groupModel = loopModel?.group
                    if (groupModel != null) {
                        groupModel.noOfVideos =
                            (groupModel.noOfVideos?.let { it.toInt() - 1 }).toString()
                    }
                    binding.loopBasicDetails.apply {
                        tvNoOfPosts.text = groupModel?.noOfVideos
                        tvPosts.text =
                            if (groupModel?.noOfVideos == "1") getString(R.string.post) else getString(
                                R.string.posts
                            )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Registers the result callback for the edit screen. On RESULT_OK with data, the new values
     * are stored and shown at once, and saveGroupEdits then sends only the fields that differ from
     * loopModel. The UI update is optimistic: EditGroupDetailsListener.onFailure puts the old
     * values back.
     */
    private fun registerEditLauncher(){
        editRoundTableLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            kotlin.run {
                if (result.resultCode == Activity.RESULT_OK) {
                    if (result.data != null) {
                        editedName = result.data?.extras?.getString("name", "")
                        editedDescription = result.data?.extras?.getString("desc", "")
                        // The action list comes back as a Serializable extra and is cast to
                        // ArrayList<ActionModel>. saveGroupEdits later serializes it with Gson to
                        // compare it against loopModel.actionList.
                        modActions =
                            result.data?.extras?.getSerializable("actionList") as ArrayList<ActionModel>

                        binding.loopBasicDetails.apply {
                            tvLoopName.text = editedName
                            setLoopDescription(editedDescription)
                            ModToolsPrivacyManager.setUIForWhoCanSeeLoopProfile(
                                requireActivity(),
                                modActions,
                                ivPrivacy,
                                tvPrivacy
                            )
                        }

                        saveGroupEdits()
                    }
                }
            }
        }
    }

    /**
     * Runs on every resume and picks one of three layouts: a welcome loop with no id yet, a
     * welcome loop that already exists, or a regular loop. setupCollaboratorsTab returns early
     * after its first run, so calling it again on later resumes adds nothing.
     */
    override fun onResume() {
        super.onResume()

        if (context?.welcomeLoop == true) {
            binding.tvHeaderText.text = context?.resources?.getString(R.string.welcome_loop)
            binding.llWelcomeLoop.tvCreateCommunity.text =
                context?.resources?.let {
                    it.getString(
                        R.string.create_welcome_loop_for,
                        context?.communityModel?.handle
                    )
                }

            // The community has no published welcome loop. The header is filled from the locally
            // stored, unpublished welcome loop for that community, and the menu is hidden because
            // nothing exists on the server yet.
            if (context?.communityModel != null
                && TextUtils.isEmpty(context?.communityModel?.welcomeLoopId)
            ) {
                binding.ivBurgerOptions.visibility = View.GONE

                loopModel = Utility.getDBHelper()
                    .getWelcomeLoopByCommunityId(context?.communityModel?.communityId)

                // Local welcome loop from DB
                loopModel?.owner = Utility.getCurrentUserObject(context, "")
                // Fills in the fields a server response would normally carry, so bindLoopDetails
                // can render the local loop as owned by the current user, open for posting and
                // viewing.
                loopModel?.community = context?.communityModel
                loopModel?.memberInfo = Utility.prepareMemberInfo(context, loopModel)
                loopModel?.isPostAllowed = true
                loopModel?.isViewAllowed = true
                // The counts are stored as strings because bindLoopDetails parses them with
                // parseLong: one member, one video and no subscribers.
                loopModel?.group?.noOfMembers = "1"
                loopModel?.group?.noOfVideos = "1"
                loopModel?.group?.noOfSubscribers = "0"
                binding.shimmerBasicDetails.visibility = View.GONE

                // With a stored loop, the header is shown on a later pass through the view's
                // message queue. Without one, the create-welcome-loop prompt stays visible.
                if (loopModel != null) {
                    binding.llWelcomeLoop.llWelcomeLoopMain.post {
                        showWelcomeLoopDetails()
                    }
                } else {
                    binding.llWelcomeLoop.llWelcomeLoopMain.visibility = View.VISIBLE
                }
            } else {
                // The welcome loop already has an id, so it behaves like a regular loop. The
                // shimmer shows only if no details have arrived yet.
                binding.ivBurgerOptions.visibility = View.VISIBLE
                if (loopModel == null) {
                    binding.shimmerBasicDetails.visibility = View.VISIBLE
                }
                binding.llWelcomeLoop.llWelcomeLoopMain.visibility = View.GONE
                setupCollaboratorsTab()
            }

        } else {
            // A regular loop: the header shows the generic title and the members tab is added.
            binding.ivBurgerOptions.visibility = View.VISIBLE
            binding.tvHeaderText.text = getString(R.string.loop)
            setupCollaboratorsTab()
        }
    }

    /**
     * Swaps the create prompt for the header and binds the local loop. After 300 ms on the main
     * thread, it passes the loop's local video path to the posts tab.
     */
    private fun showWelcomeLoopDetails() {
        binding.llWelcomeLoop.llWelcomeLoopMain.visibility = View.GONE
        binding.loopBasicDetails.llBasicDetailsMain.visibility = View.VISIBLE
        bindLoopDetails()

        Handler(Looper.getMainLooper()).postDelayed({
            // Send pending messages after welcome loop creation.
            loopModel?.localVideoPath?.let {
                loopPostsFragment.pendingWelcomeMessagesManagement(it)
            }
        }, 300)
    }

    /**
     * Appends the members fragment to loopFragmentList. It lands at index 1 because onViewCreated
     * has already added posts at index 0. If the adapter already exists, it is notified and every
     * tab is retitled from tabTitles by index; otherwise setUpViewPager builds it.
     */
    private fun setupCollaboratorsTab() {
        if (collaboratorsTabAdded) {
            return
        }
        // A limit of 1 keeps the neighbouring page alive, so the members page is kept while posts
        // is showing.
        binding.loopTabPager.offscreenPageLimit = 1
        // After showCreateWelcomeLoop removed it, the existing members fragment is reused with the
        // current chatId instead of being created again.
        if (::loopCollaboratorsFragment.isInitialized) {
            loopCollaboratorsFragment.setChatId(chatId)
        } else {
            loopCollaboratorsFragment = LoopCollaboratorsFragment.newInstance(chatId)
        }
        loopFragmentList.add(loopCollaboratorsFragment)
        if (binding.loopTabPager.adapter == null) {
            setUpViewPager()
        } else {
            // Notify the adapter that the data set has changed
            binding.loopTabPager.adapter?.notifyDataSetChanged()
            // Update TabLayout to reflect the new fragment
            for (i in loopFragmentList.indices) {
                binding.tabLayout.setTab(i, tabTitles[i])
            }
        }
        collaboratorsTabAdded = true
    }

    /**
     * Sets up titles, refresh handling, the posts tab, the subscribe animation and the pager, then
     * starts the details request. The members and requests tabs are added later, by onResume and
     * bindLoopDetails.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        context?.resources?.getString(R.string.posts)?.let { tabTitles.add(it) }
        context?.resources?.getString(R.string.members)?.let { tabTitles.add(it) }
        context?.resources?.getString(R.string.requestors)?.let { tabTitles.add(it) }

        // Setup SwipeRefreshLayout
        binding.swipeRefreshLayout.setColorSchemeResources(
            R.color.primaryMain,
            android.R.color.holo_green_dark,
            android.R.color.holo_orange_dark,
            android.R.color.holo_blue_dark
        )
        binding.swipeRefreshLayout.setOnRefreshListener(this)
        // Pull-to-refresh is enabled only at offset 0 or above, that is, when the header is fully
        // expanded. Once a loop is loaded, the title switches to its name after the header
        // collapses by 48 dp; at a density of 3 that is -144 px, so an offset of -150 shows the
        // name.
        binding.appBarLayout.addOnOffsetChangedListener { _, verticalOffset ->
            this@LoopDetailsFragment.verticalOffset = verticalOffset
            if (!isPeekViewOpen){
                binding.swipeRefreshLayout.isEnabled = verticalOffset >= 0
            }

            if (loopModel != null) {
                if (verticalOffset <= -Utility.dpToPx(48f, context)) {
                    // Collapsed state
                    binding.tvHeaderText.text = loopModel?.group?.name
                } else {
                    // Expanded state
                    if (context?.welcomeLoop == true) {
                        binding.tvHeaderText.text = getString(R.string.welcome_loop)
                    } else {
                        binding.tvHeaderText.text = getString(R.string.loop)
                    }
                }
            }

        }

        // Posts must be the first fragment in the list so it lines up with tab 0 and the first
        // title.
        loopPostsFragment = LoopPostsFragment.newInstance(chatId)
        loopFragmentList.add(loopPostsFragment)

        // The bell animation JSON comes from shared preferences. When that is empty, it falls back
        // to the one Utility supplies.
        var lottieJsonString = SharedPrefUtils.getStringPreference(
            context,
            "bell_lottie"
        )
        if (TextUtils.isEmpty(lottieJsonString)) {
            lottieJsonString = Utility.getJSONLottieForSubscribe(context)
        }
        binding.loopBasicDetails.lottieBell.setAnimationFromJson(lottieJsonString, null)
        // When the adapter is created here, only the posts page exists. Later additions go through
        // notifyDataSetChanged.
        setUpViewPager()
        setClickListeners()

        // With no chatId there is nothing to load, so any refresh spinner is stopped. Otherwise,
        // creating the BaseAPIService starts the details call, and its result arrives in
        // LoopDetailsApiListener.
        if (chatId == "") {
            binding.swipeRefreshLayout.setRefreshing(false)
        } else {
            val inputParams = HashMap<String, String>()
            inputParams["chat_id"] = chatId
            loopDetailsService = BaseAPIService(
                activity,
                "conversation/details",
                true,
                inputParams,
                LoopDetailsApiListener(this),
                "GET_DATA",
                false
            )
        }

        // Registers the launcher used by openEditRoundTable to read the edit screen's result.
        registerEditLauncher()
    }

    /**
     * Shows the spinner and runs the same reload as a manual pull.
     */
    fun refreshDataFromNewIntent() {
        binding.swipeRefreshLayout.setRefreshing(true)
        onRefresh()
    }

    /**
     * Most handlers first call Utility.isMultipleTimeClicked and return on a rapid repeat tap, so
     * double taps do not open screens twice.
     */
    private fun setClickListeners() {
        binding.apply {
            with(binding) {
                ivBack.setOnClickListener {
                    if (Utility.isMultipleTimeClicked()) return@setOnClickListener
                    context?.manageBackPress()
                }

                ivBurgerOptions.setOnClickListener {
                    if (Utility.isMultipleTimeClicked()) return@setOnClickListener
                    showMoreOptions()
                }

                // Tapping the share tutorial hides it and brings back the FAB that shareLoop hid,
                // if posting is allowed. It then calls shareLoop again; because the tutorial flag
                // is now set, this call actually shares the link.
                tutorialShareRT.tutorialMain.setOnClickListener {
                    if (Utility.isMultipleTimeClicked()) return@setOnClickListener
                    tutorialShareRT.tutorialMain.visibility = View.GONE
                    if (canPerformLockedAction(requireContext()) && true == loopModel?.isPostAllowed) {
                        binding.fabPost.visibility = View.VISIBLE
                    }
                    shareLoop()
                }

                // Opens the camera to post into this loop, but only once loopModel has its group
                // data.
                fabPost.setOnClickListener {
                    if (Utility.isMultipleTimeClicked()) return@setOnClickListener
                    loopModel?.let {
                        if (it.group != null) {
                            Utility.goToCameraForReply(
                                context,
                                loopModel,
                                false,
                                loopModel?.settings,
                                loopModel?.community,
                                false,
                                "loop_detail"
                            )
                        }
                    }
                }

                // Tapping the post or member count selects tab 0 or tab 1 and collapses the header
                // with animation, so the list is in view.
                loopBasicDetails.llPostCount.setOnClickListener {
                    if (Utility.isMultipleTimeClicked()) return@setOnClickListener
                    tabLayout.selectTab(tabLayout.getTabAt(0))
                    appBarLayout.setExpanded(false, true)
                }

                loopBasicDetails.llCollaboratorCount.setOnClickListener {
                    if (Utility.isMultipleTimeClicked()) return@setOnClickListener
                    tabLayout.selectTab(tabLayout.getTabAt(1))
                    appBarLayout.setExpanded(false, true)
                }

                loopBasicDetails.llShareLoop.setOnClickListener {
                    if (Utility.isMultipleTimeClicked()) return@setOnClickListener
                    shareLoop()
                }

                // When isFromSdk is set and the user is logged out, tapping starts the login flow,
                // and SubscribeLoginListener finishes the job after login. Otherwise the tap
                // toggles the subscription based on isSubscriber.
                loopBasicDetails.llSubscribeUnsubscribe.setOnClickListener {
                    if (isFromSdk) {
                        if (!isLoggedIn(requireContext())) {
                            KSLoginFlow(
                                requireActivity(), SubscribeLoginListener(this@LoopDetailsFragment),
                                "loop_detail", "SUBSCRIBE" , loopModel
                            )
                            return@setOnClickListener
                        }
                    }
                    if (isSubscriber) unsubscribe() else subscribe()
                }

                loopBasicDetails.llEditLoop.setOnClickListener {
                    openEditRoundTable()
                }

                loopBasicDetails.llJoinAsCollaborator.setOnClickListener {
                    sendCollaboratorRequest()
                }

                loopBasicDetails.llQnALoop.setOnClickListener {
                    Utility.goToCameraForReply(
                        context, loopModel, false,
                        loopModel?.settings,
                        loopModel?.community, true,"loop_detail"
                    )
                }

                // Opens the owner's profile through the host activity, only once the owner is
                // known.
                binding.loopBasicDetails.llLoopOwner.setOnClickListener {
                    if (loopModel?.owner != null) (activity as LoopDetailsActivity).goToProfileDetails(
                        loopModel?.owner!!
                    )
                }

                binding.loopBasicDetails.llLoopCommunity.setOnClickListener {
                    if (loopModel?.community != null) {
                        val intent = Intent(activity, CommunityDetailsActivity::class.java)
                        intent.putExtra("community_id", loopModel?.community?.communityId)
                        startActivity(intent)
                        activity?.overridePendingTransition(
                            R.anim.slide_in_right,
                            R.anim.slide_out_left
                        )
                    }
                }

                // Opens the camera in welcome-loop creation mode and passes the community's id and
                // model along.
                binding.llWelcomeLoop.btnWelcomeLoop.setOnClickListener {
                    val intent = Intent(activity, CameraNewActivity::class.java)
                    intent.putExtra("from", "loop")
                    intent.putExtra("is_welcome_loop", context?.welcomeLoop)
                    intent.putExtra("community_id", context?.communityModel?.communityId)
                    intent.putExtra("community_model", context?.communityModel)
                    startActivity(intent)
                    activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
                }
            }
        }
    }

    /**
     * True only when the current user's role in the community is LEADER or MODERATOR. With no
     * community model the role is null, which matches neither value.
     */
    fun isWelcomeLoopCreationAllowed(): Boolean {
        return context?.communityModel?.loggedInUserRole in listOf(
            CommunityMemberRole.LEADER.value,
            CommunityMemberRole.MODERATOR.value
        )
    }

    /**
     * Reacts only to deletion of this loop. A leader or moderator viewing a welcome loop that was
     * deleted, not left, gets the create prompt again. Every other case closes the screen.
     */
    @Subscribe
    fun onConversationDelete(conversationDeleteEvent: ConversationDeleteEvent) {
        context?.runOnUiThread {
            if (conversationDeleteEvent.chatId == chatId) {
                if (context?.welcomeLoop == true && isWelcomeLoopCreationAllowed() && !conversationDeleteEvent.isConvLeave) {
                    showCreateWelcomeLoop()
                } else {
                    context?.manageBackPress()
                }
            }
        }
    }

    /**
     * Returns the screen to the no-loop state. It clears the ids, points the posts tab at an empty
     * chat, removes the members and requests tabs so only posts remains, and resets their added
     * flags. Posting the event with an empty id tells other subscribers that the community now has
     * no welcome loop.
     */
    fun showCreateWelcomeLoop() {
        chatId = ""
        context?.communityModel?.welcomeLoopId = ""
        if (::loopPostsFragment.isInitialized) {
            loopPostsFragment.setChatId("")
            binding.tabLayout.selectTab(binding.tabLayout.getTabAt(0))
        }
        if (::loopCollaboratorsFragment.isInitialized) loopFragmentList.remove(loopCollaboratorsFragment)
        if (::loopRequestsFragment.isInitialized) loopFragmentList.remove(loopRequestsFragment)
        binding.loopTabPager.adapter?.notifyDataSetChanged()
        // Update TabLayout to reflect the remaining fragments
        for (i in loopFragmentList.indices) {
            binding.tabLayout.setTab(i, tabTitles[i])
        }
        requestsTabAdded = false
        collaboratorsTabAdded = false

        binding.ivBurgerOptions.visibility = View.GONE
        binding.llWelcomeLoop.llWelcomeLoopMain.visibility = View.VISIBLE
        binding.loopBasicDetails.llBasicDetailsMain.visibility = View.GONE
        binding.fabPost.visibility = View.GONE

        var event = WelcomeLoopIdUpdateEvent()
        event.communityId = context?.communityModel?.communityId
        event.welcomeLoopId = ""
        EventBus.getDefault().post(event)
    }

    // Function to call API after a successful welcome loop event
    fun callAPIAfterWelcomeLoopSuccess(welcomeLoopId: String) {
        loopPostsFragment.setChatId(welcomeLoopId)

        chatId = welcomeLoopId
        context?.communityModel?.welcomeLoopId = welcomeLoopId

        val event = WelcomeLoopIdUpdateEvent()
        event.communityId = context?.communityModel?.communityId
        event.welcomeLoopId = welcomeLoopId
        EventBus.getDefault().post(event)

        setupCollaboratorsTab()
        onRefresh()
    }

    /**
     * Renders loopModel into the header and derives the user's role. For owners and co-hosts it
     * adds the requests tab, and it shows or locks the posts depending on isViewAllowed. It runs
     * after every details response and for a local welcome loop.
     */
    private fun bindLoopDetails() {
        val group = loopModel?.group
        val owner = loopModel?.owner
        val community = loopModel?.community

        // A chatId of "-101" hides the options table and the menu, and skips the role logic
        // further down.
        if (loopModel?.chatId == "-101") {
            binding.loopBasicDetails.tableLoopOptions.visibility = View.GONE
            binding.ivBurgerOptions.visibility = View.GONE
        } else {
            binding.loopBasicDetails.tableLoopOptions.visibility = View.VISIBLE
            binding.ivBurgerOptions.visibility = View.VISIBLE
        }

        binding.loopBasicDetails.apply {
            tvLoopName.text = group?.name
            setLoopDescription(group?.description)
            if (owner != null) {
                llOwnerDp.setDpWithImage(
                    activity,
                    owner.isAvatar,
                    owner.profileImage,
                    owner.profileImage,
                    false
                )
                // The owner's user name is shown with an @ in front.
                tvOwnerNickname.text = "@${owner.userName}"

                if (owner.brand != null) {
                    llProfileBadge.visibility = View.VISIBLE
                    llProfileBadge.setBrandBadge(owner.brand)
                } else {
                    llProfileBadge.visibility = View.GONE
                }
            }
            if (community != null) {
                // Set community info
                if (!TextUtils.isEmpty(community.dp)) {
                    llCommunityDp.setDpWithImage(
                        activity,
                        false,
                        community.dp,
                        community.dp,
                        false
                    )
                } else {
                    llCommunityDp.setDpWithInitials(
                        activity,
                        community.name,
                        community.colorCode,
                        community.textColorCode
                    )
                }
                tvCommunityHandle.text = community.name

                if (community.type == CommunityType.PRIVATE_COMMUNITY.value) {
                    ivPrivateCommunity.visibility = View.VISIBLE
                } else {
                    ivPrivateCommunity.visibility = View.GONE
                }
            }
            // Counts arrive as decimal strings and are parsed with parseLong before formatting; a
            // null count shows as 0.
            tvNoOfPosts.text = Utility.formatNumber(group?.noOfVideos?.let {
                java.lang.Long.parseLong(
                    it
                )
            } ?: 0)
            // The singular label is used only when the count string is exactly "1"; every other
            // value, including "0", takes the plural.
            tvPosts.text =
                if (group?.noOfVideos == "1") getString(R.string.post) else getString(R.string.posts)
            tvNoOfCollaborators.text =
                Utility.formatNumber(group?.noOfMembers?.let { java.lang.Long.parseLong(it) }
                    ?: 0)
            tvCollaborators.text =
                if (group?.noOfMembers == "1") getString(R.string.member) else getString(R.string.members)
            // The privacy row is shown only when the model carries an action list.
            if (loopModel?.actionList != null) {
                binding.loopBasicDetails.llPrivacy.visibility = View.VISIBLE
                ModToolsPrivacyManager.setUIForWhoCanSeeLoopProfile(
                    requireActivity(),
                    loopModel?.actionList,
                    ivPrivacy,
                    tvPrivacy
                )
            }
        }
        // Role is derived from memberInfo. With no memberInfo and isSubscriber true, the user is a
        // subscriber; with no memberInfo otherwise, a plain visitor; with role "1", the owner;
        // with any other memberInfo, such as role "2", a co-host.
        if (loopModel?.chatId != "-101") {
            if (loopModel?.memberInfo == null && loopModel != null && true == loopModel?.isSubscriber) {
                isSubscriber = true
                isOwner = false
                isCoHost = false
            } else if (loopModel?.memberInfo == null) {
                isSubscriber = false
                isOwner = false
                isCoHost = false
            } else if (loopModel?.memberInfo?.role.equals("1")) {
                isOwner = true
                isSubscriber = false
                isCoHost = false
            } else {
                isCoHost = true
                isOwner = false
                isSubscriber = false
            }

            // Tells the posts tab whether the current user owns the loop.
            loopPostsFragment.setIsCurrentUserLoopOwner(isOwner)

            binding.loopBasicDetails.apply {
                llShareLoop.visibility = View.VISIBLE

                if (isOwner) {
                    llEditLoop.visibility = View.VISIBLE
                } else {
                    llEditLoop.visibility = View.GONE
                }

                // Visitors get no Q&A button. They can subscribe only if canAccessCommunity
                // passes, and can ask to join as a collaborator only if canPerformLockedAction
                // also passes; the label reflects a request already sent.
                if (!isOwner && !isCoHost) {
                    llQnALoop.visibility = View.GONE
                    if (canAccessCommunity()) {
                        llSubscribeUnsubscribe.visibility = View.VISIBLE
                        if (canPerformLockedAction(requireContext())) {
                            llJoinAsCollaborator.visibility = View.VISIBLE
                            if (isCollaboratorRequested) {
                                binding.loopBasicDetails.tvJoinAsCollaborator.text =
                                    resources.getString(R.string.requested)
                            } else {
                                binding.loopBasicDetails.tvJoinAsCollaborator.text =
                                    resources.getString(R.string.join_as_collaborator)
                            }
                        } else {
                            llJoinAsCollaborator.visibility = View.GONE
                        }
                    } else {
                        llSubscribeUnsubscribe.visibility = View.GONE
                        llJoinAsCollaborator.visibility = View.GONE
                    }
                    updateSubscribeButton(false)
                } else {
                    // Owners and co-hosts get the requests tab, added once at index 2 to match the
                    // third title. A limit of 2 keeps both other pages alive around whichever page
                    // is showing.
                    if (!requestsTabAdded) {
                        // Add Requests fragment if the current user has permission
                        if (::loopRequestsFragment.isInitialized) {
                            loopRequestsFragment.setChatId(chatId)
                        } else {
                            loopRequestsFragment = LoopRequestsFragment.newInstance(chatId)
                        }
                        binding.loopTabPager.offscreenPageLimit = 2
                        loopFragmentList.add(loopRequestsFragment)
                        // Notify the adapter that the data set has changed
                        binding.loopTabPager.adapter?.notifyDataSetChanged()
                        // Update TabLayout to reflect the new fragment
                        for (i in loopFragmentList.indices) {
                            binding.tabLayout.setTab(i, tabTitles[i])
                        }
                        requestsTabAdded = true
                    }
                    // Marks the user as a collaborator on the members tab. If its data is already
                    // loaded, the invite cell is added and the list is rebuilt at once.
                    if (::loopCollaboratorsFragment.isInitialized) {
                        loopCollaboratorsFragment.setCurrentUserCollaborator(true)
                        if (loopCollaboratorsFragment.isDataLoaded) {
                            loopCollaboratorsFragment.addInviteMemberCell()
                            loopCollaboratorsFragment.setAdapter()
                        }
                    }

                    // The Q&A button is hidden when isFromSdk is set. Subscribe and join are never
                    // shown to owners or co-hosts.
                    llQnALoop.visibility = if (isFromSdk) View.GONE else View.VISIBLE
                    llSubscribeUnsubscribe.visibility = View.GONE
                    llJoinAsCollaborator.visibility = View.GONE
                }
            }
            // The FAB is shown only on the posts tab and when posting is allowed. In any other
            // case it keeps its current visibility unless locked actions are not allowed, which
            // hides it.
            if (canPerformLockedAction(requireContext())) {
                if (binding.loopTabPager.currentItem == 0 && true == loopModel?.isPostAllowed) {
                    binding.fabPost.visibility = View.VISIBLE
                }
            } else {
                binding.fabPost.visibility = View.GONE
            }
        }

        // The auto-subscribe request from the arguments is used only for a user with no role, and
        // the flag is cleared before subscribe so it cannot repeat.
        if (shouldAutoSubscribe && !isSubscriber && !isCoHost && !isOwner) {
            shouldAutoSubscribe = false
            subscribe()
        }

        // When viewing is allowed, the lock is removed, loaded posts are shown, and the tabs and
        // page swiping are enabled. Otherwise the posts tab shows a lock that depends on community
        // access, and the tabs are hidden and frozen on posts.
        if (::loopPostsFragment.isInitialized) {
            if (loopModel?.isViewAllowed == true) {
                loopPostsFragment.removeLoopLock()
                if (loopPostsFragment.isDataLoaded) {
                    loopPostsFragment.removePostsShimmer()
                    loopPostsFragment.setAdapter()
                }
                binding.tabLayout.visibility = View.VISIBLE
                binding.loopTabPager.setPagingEnabled(true)
            } else {
                loopPostsFragment.showLoopLock(canAccessCommunity())
                binding.tabLayout.visibility = View.GONE
                binding.loopTabPager.setPagingEnabled(false)
            }
        }
    }

    /**
     * False only when the loop has a community, that community is private, and the user's role in
     * it is NONE. A loop with no community, or a public one, always returns true.
     */
    fun canAccessCommunity(): Boolean {
        return !(loopModel?.community != null && loopModel?.community?.type == CommunityType.PRIVATE_COMMUNITY.value && loopModel?.community?.loggedInUserRole == CommunityMemberRole.NONE.value)
    }

    /**
     * The first time ever, going by a shared preference flag, this shows the share tutorial
     * instead of sharing, sets the flag and hides the FAB. Later calls share shareUrl, and do
     * nothing when it is empty.
     */
    fun shareLoop() {
        if (!SharedPrefUtils.getBoolPreference(
                context,
                "is_shown_share_tutorial"
            )
        ) {
            SharedPrefUtils.setBoolPreference(
                context,
                "is_shown_share_tutorial",
                true
            )
            binding.tutorialShareRT.tutorialMain.visibility = View.VISIBLE
            binding.fabPost.visibility = View.GONE
        } else if (!TextUtils.isEmpty(loopModel?.shareUrl)) {
            Utility.shareLoopLink(
                context,
                loopModel?.shareUrl,
                chatId,
                "loop_detail"
            )
        }
    }

    /**
     * Example: a 200-character description shows its first 150 characters, then "...", then "
     * (View more)". The spans start at index 153, where " (View more)" begins. Tapping the link
     * replaces the text with the full description. A description of exactly 150 characters, or a
     * null one, is set as is.
     */
    private fun setLoopDescription(description: String?) {
        // Shorten the description if its length exceeds MAX_DESC_LENGTH characters
        if ((description?.length ?: 0) > MAX_DESC_LENGTH) {
            val text: CharSequence = description?.subSequence(0, MAX_DESC_LENGTH) ?: ""
            // Append "..." and a clickable " (View more)" at the end
            val spanArray = arrayOfNulls<Any>(2)
            val spannableStringBuilderText = SpannableStringBuilder()
            spannableStringBuilderText.append(text)
            spannableStringBuilderText.append("...")
            spanArray[0] = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Show the full description
                    binding.loopBasicDetails.tvLoopDesc.setText(description, TextView.BufferType.SPANNABLE)
                }
            }
            spanArray[1] = ForegroundColorSpan(Color.parseColor("#949494"))
            var end = spannableStringBuilderText.length
            spannableStringBuilderText.append(" (View more)")
            // SpanHelper.applySpan returns the next index to use, and the loop ends only when that
            // index reaches the size of spanArray (2).
            var index = 0
            while (index < spanArray.size) {
                index = SpanHelper.applySpan(
                    spannableStringBuilderText,
                    spanArray[index],
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                    index,
                    1
                )
            }
            binding.loopBasicDetails.tvLoopDesc.setText(spannableStringBuilderText, TextView.BufferType.SPANNABLE)
        } else {
            binding.loopBasicDetails.tvLoopDesc.setText(description, TextView.BufferType.SPANNABLE)
        }

        // LinkMovementMethod is what lets the ClickableSpan receive taps, and the transparent
        // highlight colour removes the tap highlight.
        binding.loopBasicDetails.tvLoopDesc.movementMethod = LinkMovementMethod.getInstance()
        binding.loopBasicDetails.tvLoopDesc.highlightColor = Color.TRANSPARENT
        binding.loopBasicDetails.tvLoopDesc.setClickable(true)
    }

    /**
     * Sends {"subscribe": false, "chat_id": chatId} to conversation/subscription. It is skipped
     * while another subscription request is pending, and the in-progress flag is set before the
     * call so a quick second tap returns early.
     */
    private fun unsubscribe() {
        try {
            if (subscriptionInProgress) {
                return
            }
            val unsubscribeRoundTable = JSONObject()
            unsubscribeRoundTable.put("subscribe", false)
            unsubscribeRoundTable.put("chat_id", chatId)
            subscriptionInProgress = true
            BaseAPIService(
                activity,
                "conversation/subscription",
                Utility.getRequestBody(unsubscribeRoundTable.toString()),
                true,
                UnsubscribeRTListener(this),
                "POST",
                false
            )
        } catch (e: Exception) {
            Utility.showLogException(e)
        }
    }

    /**
     * Sends the same body as unsubscribe but with subscribe set to true. Its result goes to
     * SubscribeRTListener, which updates the button with the bell animation.
     */
    private fun subscribe() {
        try {
            if (subscriptionInProgress) {
                return
            }
            val subscribeRoundTable = JSONObject()
            subscribeRoundTable.put("subscribe", true)
            subscribeRoundTable.put("chat_id", chatId)
            subscriptionInProgress = true
            BaseAPIService(
                activity,
                "conversation/subscription",
                Utility.getRequestBody(subscribeRoundTable.toString()),
                true,
                SubscribeRTListener(this),
                "POST",
                false
            )
        } catch (e: Exception) {
            Utility.showLogException(e)
        }
    }

    /**
     * The primary colour tint is applied first, then the background is chosen by isSubscriber.
     * Subscribed users see the bordered background and the Lottie bell, and the bell plays only
     * when animation is true, as after a fresh subscribe. Casting context to Context fails if the
     * host activity reference is null.
     */
    fun updateSubscribeButton(animation: Boolean) {
        binding.loopBasicDetails.llSubscribeUnsubscribe.backgroundTintList = ColorStateList.valueOf(
            BEColorType.parsedColor(BEColorType.PRIMARY_MAIN.value)
        )

        if (isSubscriber) {
            binding.loopBasicDetails.llSubscribeUnsubscribe.background = AppCompatResources.getDrawable(
                context as Context,
                R.drawable.edit_option_border_bg
            )
            binding.loopBasicDetails.ivBell.visibility = View.GONE
            binding.loopBasicDetails.lottieBell.visibility = View.VISIBLE
            if (animation) {
                binding.loopBasicDetails.lottieBell.playAnimation()
            }
        } else {
            binding.loopBasicDetails.llSubscribeUnsubscribe.background = AppCompatResources.getDrawable(
                context as Context,
                R.drawable.join_option_bg
            )
            binding.loopBasicDetails.ivBell.visibility = View.VISIBLE
            binding.loopBasicDetails.lottieBell.visibility = View.GONE
        }
    }

    /**
     * Requires network. It passes the current name, description, welcome-loop flag, actions and
     * community type, and the result comes back through the launcher registered in
     * registerEditLauncher.
     */
    fun openEditRoundTable() {
        if (Utility.isNetworkAvailable(activity)) {
            val intent = Intent(activity, EditRoundTableActivity::class.java)
            intent.putExtra("rtName", loopModel?.group?.name)
            intent.putExtra("rtDesc", loopModel?.group?.description)
            intent.putExtra("isWelcomeLoop", loopModel?.isWelcomeLoop)
            intent.putExtra("actionList", loopModel?.actionList)
            intent.putExtra("communityType", loopModel?.community?.type)
            editRoundTableLauncher?.launch(intent)

            activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        } else {
            Utility.showToast(activity, resources.getString(R.string.no_internet))
        }
    }

    /**
     * Cancels any pending edit request, then PATCHes update_conversation/<chatId> with only the
     * fields that changed. Example: only the description changed, to "hi #fun", so the body holds
     * description and the tags that Utility extracts from it. If nothing changed, an empty object
     * is sent.
     */
    private fun saveGroupEdits() {
        try {
            editGroupService?.cancelCall()
            val apiName = "update_conversation/" + chatId
            val editJson = JSONObject()
            if (editedName != loopModel?.group?.name) {
                editJson.put("name", editedName)
            }
            if (editedDescription != loopModel?.group?.description) {
                editJson.put("description", editedDescription)
                editJson.put("tags", Utility.getHashTagList(editedDescription))
            }

            // Actions are compared as Gson JSON strings of the same list type, so a change in the
            // order or in any field of an ActionModel counts as a change.
            val modList = Gson().toJson(modActions, object : TypeToken<ArrayList<ActionModel>>() {}.type)

            if (Gson().toJson(
                    loopModel?.actionList,
                    object : TypeToken<ArrayList<ActionModel>>() {}.type
                ) != modList
            ) {
                val moderationActionsArray = JSONArray(modList)
                editJson.put("actions", moderationActionsArray)
            }
            editGroupService = BaseAPIService(
                activity, apiName, Utility.getRequestBody(editJson.toString()), true,
                EditGroupDetailsListener(this), "PATCH", false
            )
        } catch (e: Exception) {
            Utility.showLogException(e)
        }
    }

    /**
     * The analytics event is logged on every call, but the request goes out only once. The label
     * switches to the requested text before the call, and RequestToJoinListener's callbacks are
     * empty, so the outcome never changes that label.
     */
    fun sendCollaboratorRequest() {
        val params = EventParams.build(
            "event_record_screen", "loop_detail",
            "event_target_screen", "none"
        )
        params["content_id"]    = chatId
        params["content_category"] = Utility.getContentType("loop")
        GenuInApplication.getInstance().sendEventLogs("Collaborator Add Request", params)

        if (!isCollaboratorRequested) {
            isCollaboratorRequested = true
            binding.loopBasicDetails.tvJoinAsCollaborator.text =
                resources.getString(R.string.requested)
            try {
                val jsonLoopObject = JSONObject()
                jsonLoopObject.put("chat_id", chatId)
                BaseAPIService(
                    activity, "conversation/participation_request",
                    Utility.getRequestBody(jsonLoopObject.toString()),
                    true, RequestToJoinListener(), "POST", false
                )
            } catch (e: Exception) {
                Utility.showLogException(e)
            }
        }
    }

    /**
     * Builds the adapter only once. The offscreen limit is set to the list size at that moment,
     * and the tabs stay hidden with paging disabled until bindLoopDetails finds that viewing is
     * allowed.
     */
    private fun setUpViewPager() {
        if (binding.loopTabPager.adapter == null) {
            binding.loopTabPager.offscreenPageLimit = loopFragmentList.size
            binding.loopTabPager.adapter =
                LoopDetailsPagerAdapter(childFragmentManager)
            binding.loopTabPager.addOnPageChangeListener(
                TabLayout.TabLayoutOnPageChangeListener(
                    binding.tabLayout
                )
            )
            binding.tabLayout.setupWithViewPager(binding.loopTabPager)
            // Setting the tab title and title color for each tab.
            for (i in loopFragmentList.indices) {
                binding.tabLayout.setTab(i, tabTitles[i])
            }
            binding.tabLayout.addOnTabSelectedListener(object :
                TabLayout.OnTabSelectedListener {
                // Tab positions are 0 for posts, 1 for members and 2 for requests. The FAB appears
                // only on posts, with the same checks bindLoopDetails uses plus community access.
                // Each selection hides the other tabs' shimmers and shows the selected tab's own
                // shimmer.
                override fun onTabSelected(tab: TabLayout.Tab) {
                    if (tab.position == 0) {
                        if (canPerformLockedAction(requireContext()) && true == loopModel?.isPostAllowed && canAccessCommunity()) {
                            binding.fabPost.visibility = View.VISIBLE
                        }
                    } else {
                        binding.fabPost.visibility = View.GONE
                    }

                    if (tab.position == 2) {
                        if (::loopCollaboratorsFragment.isInitialized) loopCollaboratorsFragment.removeCollaboratorShimmer()
                        if (::loopPostsFragment.isInitialized) loopPostsFragment.removePostsShimmer()
                        loopRequestsFragment.requestShimmerView()
                    } else if (tab.position == 1) {
                        if (::loopRequestsFragment.isInitialized) loopRequestsFragment.removeRequestShimmer()
                        if (::loopPostsFragment.isInitialized) loopPostsFragment.removePostsShimmer()
                        loopCollaboratorsFragment.collaboratorShimmerView()
                    } else {
                        if (::loopCollaboratorsFragment.isInitialized) loopCollaboratorsFragment.removeCollaboratorShimmer()
                        if (::loopRequestsFragment.isInitialized) loopRequestsFragment.removeRequestShimmer()
                        loopPostsFragment.postsShimmerView()
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                }

                override fun onTabReselected(tab: TabLayout.Tab) {
                }
            })

            binding.tabLayout.visibility = View.GONE
            binding.loopTabPager.setPagingEnabled(false)
        }
    }

    /**
     * Builds a new bottom sheet on each open, ignoring taps within one second of the last accepted
     * one. Entries depend on role: owners get edit and delete; co-hosts get leave, plus a force
     * delete if they lead or moderate the community; visitors get request-to-join, plus that
     * delete for leaders and moderators.
     */
    private fun showMoreOptions() {
        if (loopModel != null) {
            if ((SystemClock.elapsedRealtime() - lastMoreOptionsClickTime) < 1000) {
                return
            } else {
                lastMoreOptionsClickTime = SystemClock.elapsedRealtime()
                val moreOptionsView = layoutInflater.inflate(R.layout.alert_more_options_loop_details, null)
                val shareView = moreOptionsView.findViewById<CustomLinearLayout>(R.id.llShare)
                val editDetailsView = moreOptionsView.findViewById<CustomLinearLayout>(R.id.llEditDetails)
                val cancelView = moreOptionsView.findViewById<CardView>(R.id.cardCancel)
                val editDetailsText = moreOptionsView.findViewById<CustomTextView>(R.id.tvEditDetails)
                val pinUnpinView = moreOptionsView.findViewById<LinearLayout>(R.id.llPinUnpin)
                val pinUnpinText = moreOptionsView.findViewById<CustomTextView>(R.id.tvPinUnpin)
                val deleteText = moreOptionsView.findViewById<CustomTextView>(R.id.tvNegativeAction1)
                val leaveText = moreOptionsView.findViewById<CustomTextView>(R.id.tvNegativeAction2)
                val deleteView = moreOptionsView.findViewById<CustomLinearLayout>(R.id.llNegativeAction1)
                val leaveView = moreOptionsView.findViewById<CustomLinearLayout>(R.id.llNegativeAction2)
                val requestToJoinView = moreOptionsView.findViewById<CustomLinearLayout>(R.id.llRequestToJoin)
                val questionAnswerView = moreOptionsView.findViewById<CustomLinearLayout>(R.id.llAskQuestion)
                val embedView = moreOptionsView.findViewById<CustomLinearLayout>(R.id.llEmbed)
                val scheduleAIPostView = moreOptionsView.findViewById<CustomLinearLayout>(R.id.llScheduleAIPosts)

                // Embed is offered only to owners and co-hosts, and only when isFromSdk is false.
                if (isOwner || isCoHost) {
                    if (!isFromSdk) {
                        embedView.visibility = View.VISIBLE
                    } else {
                        embedView.visibility = View.GONE
                    }

                } else {
                    embedView.visibility = View.GONE
                }

                if (isOwner) {
                    editDetailsView.visibility = View.VISIBLE
                    // Owners see the schedule entry either when the loop is AI-generated with no
                    // scheduler yet, or when a scheduler exists whose schedulerId is 0.
                    if (loopModel?.isAIGeneratedVideo == true && loopModel?.scheduler == null) {
                        scheduleAIPostView.visibility = View.VISIBLE
                    } else {
                        if (loopModel?.scheduler != null && loopModel?.scheduler?.schedulerId == 0) {
                            scheduleAIPostView.visibility = View.VISIBLE
                        } else {
                            scheduleAIPostView.visibility = View.GONE
                        }
                    }
                    editDetailsText.text = resources.getString(R.string.edit_roundtable)
                } else {
                    editDetailsView.visibility = View.GONE
                    scheduleAIPostView.visibility = View.GONE
                }

                shareView.visibility = View.VISIBLE
                // Only community leaders and moderators can pin. The text shows pin when
                // pinPosition is null and unpin otherwise.
                if (arrayOf(CommunityMemberRole.LEADER.value, CommunityMemberRole.MODERATOR.value).contains(loopModel?.community?.loggedInUserRole)) {
                    pinUnpinView.visibility = View.VISIBLE
                    if (loopModel?.pinPosition == null) {
                        pinUnpinText.text = resources.getString(R.string.pin_to_community)
                    } else {
                        pinUnpinText.text = resources.getString(R.string.unpin_from_community)
                    }
                }
                if (isOwner) {
                    deleteView.visibility = View.VISIBLE
                    deleteText.text = resources.getString(R.string.delete_round_table)
                    leaveView.visibility = View.GONE
                } else if (isCoHost) {
                    deleteView.visibility = View.VISIBLE
                    deleteText.text = resources.getString(R.string.leave_round_table)
                    if (arrayOf(
                            CommunityMemberRole.LEADER.value,
                            CommunityMemberRole.MODERATOR.value
                        ).contains(loopModel?.community?.loggedInUserRole)
                    ) {
                        leaveView.visibility = View.VISIBLE
                        leaveText.text = resources.getString(R.string.delete_round_table)
                    } else {
                        leaveText.text = resources.getString(R.string.delete_round_table)
                    }
                } else {
                    if (canAccessCommunity() && canPerformLockedAction(requireContext())) {
                        if (isCollaboratorRequested) {
                            requestToJoinView.visibility = View.GONE
                        } else {
                            requestToJoinView.visibility = View.VISIBLE
                        }
                    } else {
                        requestToJoinView.visibility = View.GONE
                    }

                    // Subscribers never see the Q&A entry in this branch; for other visitors it
                    // keeps the layout's own visibility.
                    if (isSubscriber) {
                        questionAnswerView.visibility = View.GONE
                    }
                    deleteView.visibility = View.GONE
                    if ((arrayOf(CommunityMemberRole.LEADER.value, CommunityMemberRole.MODERATOR.value).contains(loopModel?.community?.loggedInUserRole))) {
                        leaveView.visibility = View.VISIBLE
                        leaveText.text = resources.getString(R.string.delete_round_table)
                    } else {
                        leaveView.visibility = View.GONE
                    }
                }

                questionAnswerView.setOnClickListener {
                    onQuestionAnswerOptionClick()
                }

                pinUnpinView.setOnClickListener {
                    onPinOptionClick()
                }

                // The delete, leave and edit entries listen on their text views, while the other
                // entries listen on their containers.
                deleteText.setOnClickListener {
                    onDeleteOptionClick()
                }

                leaveText.setOnClickListener {
                    onDeleteAlertClick()
                }

                cancelView.setOnClickListener {
                    onMoreOptionsCancelClick()
                }

                editDetailsText.setOnClickListener {
                    onEditDetailsClick()
                }

                shareView.setOnClickListener {
                    onShareOptionClick()
                }

                requestToJoinView.setOnClickListener {
                    onRequestToJoinOptionClick()
                }

                embedView.setOnClickListener {
                    onEmbedOptionClick()
                }

                scheduleAIPostView.setOnClickListener {
                    onScheduleAIPostsClick()
                }

                moreOptionsDialog = BottomSheetDialog(context as Context, R.style.BottomSheetDialogStyle)
                moreOptionsDialog?.setContentView(moreOptionsView)
                moreOptionsDialog?.setCancelable(true)
                // Back presses and taps outside cancel the sheet and log the cancel event. Calling
                // dismiss, as every entry does, does not fire this listener.
                moreOptionsDialog?.setOnCancelListener { onMoreOptionsCancelled() }
                moreOptionsDialog?.show()
            }
        }
    }

    /**
     * Closes the menu and hands scheduling to the posts tab, if that tab exists.
     */
    private fun onScheduleAIPostsClick() {
        moreOptionsDialog?.dismiss()
        if (::loopPostsFragment.isInitialized) {
            loopPostsFragment.scheduleClickManage()
        }
    }

    private fun onEmbedOptionClick() {
        moreOptionsDialog?.dismiss()
        if (Utility.isNetworkAvailable(activity)) {
            val intent = Intent(activity, EmbedActivity::class.java)
            intent.putExtra("chatId", chatId)
            startActivity(intent)
            activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
        } else {
            Utility.showToast(activity, resources.getString(R.string.no_internet))
        }
    }

    private fun onRequestToJoinOptionClick() {
        moreOptionsDialog?.dismiss()
        sendCollaboratorRequest()
    }

    private fun onEditDetailsClick() {
        moreOptionsDialog?.dismiss()
        openEditRoundTable()
    }

    /**
     * Dismisses the sheet, then swaps in a cancel listener that logs the same event as
     * onMoreOptionsCancelled.
     */
    private fun onMoreOptionsCancelClick() {
        moreOptionsDialog?.dismiss()
        moreOptionsDialog?.setOnCancelListener { onEditMenuCancelled() }
    }

    private fun onShareOptionClick() {
        moreOptionsDialog?.dismiss()
        shareLoop()
    }

    private fun onDeleteAlertClick() {
        moreOptionsDialog?.dismiss()
        showConvDeleteAlert(true)
    }

    private fun onMoreOptionsCancelled() {
        Utility.sendSegmentMoreOptionCancelClicked("loop_detail")
    }

    private fun onEditMenuCancelled() {
        Utility.sendSegmentMoreOptionCancelClicked("loop_detail")
    }

    private fun onDeleteOptionClick() {
        moreOptionsDialog?.dismiss()
        showConvDeleteAlert()
    }

    /**
     * Passes true to pin when the loop is currently unpinned, and false to unpin. It also passes
     * the community's pinned count, defaulting to 0, and empty strings for any missing id.
     */
    private fun onPinOptionClick() {
        moreOptionsDialog?.dismiss()
        LoopVideoPinUnpinManager.pinLoop(
            requireContext(),
            loopModel?.pinPosition == null,
            loopModel?.community?.pinnedGroupsCount ?: 0,
            loopModel?.chatId ?: "",
            loopModel?.community?.communityId ?: ""
        )
    }

    private fun onQuestionAnswerOptionClick() {
        moreOptionsDialog?.dismiss()
        val intent = Intent(activity, LoopQuestionAnswerActivity::class.java)
        intent.putExtra("chatId", chatId)
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * Picks the dialog's wording and action. A force delete or an owner gets delete. A subscriber
     * gets unsubscribe. Anyone else, which in practice means a co-host, gets leave, marked by
     * confirmDeleteOrLeave being true.
     */
    fun showConvDeleteAlert(isModForceDelete: Boolean = false) {
        val dialog = Dialog(activity as Activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.common_simple_dialog_new)
        dialog.window?.let {
            WindowStyleHelper.applyWindowStyle(0, it)
        }
        dialog.window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        dialog.show()


        val dialogTitle: TextView = dialog.findViewById(R.id.dialog_title)
        val dialogMessage: TextView = dialog.findViewById(R.id.dialog_message)
        val btnCancel: TextView = dialog.findViewById(R.id.dialog_btn_cancel)
        val btnLeave: TextView = dialog.findViewById(R.id.dialog_btn_yes)
        val confirmDeleteOrLeave: Boolean

        if (isModForceDelete) {
            confirmDeleteOrLeave = false
            btnLeave.text = getString(R.string.btn_delete)
            dialogTitle.text = getResources().getString(R.string.txt_delete_rt_header)
            dialogMessage.text = getResources().getString(R.string.txt_delete_rt_sub)
        } else if (isOwner) {
            confirmDeleteOrLeave = false
            btnLeave.text = getString(R.string.btn_delete)
            dialogTitle.text = getResources().getString(R.string.txt_delete_rt_header)
            dialogMessage.text = getResources().getString(R.string.txt_delete_rt_sub)
        } else if (isSubscriber) {
            confirmDeleteOrLeave = false
            btnLeave.text = getString(R.string.unsubscribe)
            dialogTitle.text = getResources().getString(R.string.txt_unsubscribe_rt_header)
            dialogMessage.text = getResources().getString(R.string.txt_unsubscribe_rt_sub)
        } else {
            confirmDeleteOrLeave = true
            btnLeave.text = getString(R.string.btn_rt)
            dialogTitle.text = getResources().getString(R.string.txt_leave_rt_header)
            dialogMessage.text = getResources().getString(R.string.txt_leave_rt_sub)
        }

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }

        // On confirm, a subscriber, unless this is a force delete, is logged as unsubscribed and
        // sends the unsubscribe request. Every other case logs Loop Left or Loop Deleted and calls
        // deleteORLeaveConversation, passing true for leave.
        btnLeave.setOnClickListener {
            dialog.dismiss()

            if (isSubscriber && !isModForceDelete) {
                val properties = Properties()
                properties["content_id"] = chatId
                properties["content_category"] = "loop"
                properties["event_record_screen"] = "loop_detail"
                properties["event_target_screen"] = "inbox"
                GenuInApplication.getInstance().sendEventLogs(
                    "Loop Unsubscribed",
                    properties
                )
                unsubscribe()
            } else { // If isOwner, isCoHost or a moderator's delete, all lead to same flow
                val properties = Properties()
                properties["content_id"] = chatId
                properties["content_category"] = "loop"
                if (confirmDeleteOrLeave)
                {
                    properties["event_record_screen"] = "loop_detail"
                    properties["event_target_screen"] = "inbox"
                    GenuInApplication.getInstance().sendEventLogs(
                        "Loop Left",
                        properties
                    )
                }
                else {
                    properties["event_record_screen"] = "loop_detail"
                    properties["event_target_screen"] = "inbox"
                    GenuInApplication.getInstance().sendEventLogs(
                        "Loop Deleted",
                        properties
                    )
                }

                deleteORLeaveConversation(confirmDeleteOrLeave)
            }
        }
    }

    /**
     * Leaving calls conversation/leave and deleting calls conversation, both as DELETE_WITH_QUERY
     * with chat_id. On success, the local cleanup happens only while the socket is disconnected:
     * the loop is removed from the database, then either the create prompt is shown or the screen
     * closes. Failures are ignored.
     */
    fun deleteORLeaveConversation(isLeave: Boolean) {
        try {
            val inputParams = HashMap<String, String?>()
            inputParams["chat_id"] = chatId
            val url = if (isLeave) {
                "conversation/leave"
            } else {
                "conversation"
            }
            BaseAPIService(activity, url, true, inputParams, object : ResponseListener {
                override fun onSuccess(response: String) {
                    if (!SocketManager.isSocketConnected()) {
                        if (Utility.getDBHelper() != null) {
                            val conversationIds = ArrayList<String>()
                            conversationIds.add(chatId)
                            Utility.getDBHelper().deleteLoops(conversationIds)
                        }

                        // Only a deleted welcome loop brings back the create prompt; leaving one,
                        // or removing any other loop, closes the screen.
                        if (context?.welcomeLoop == true && !isLeave) {
                            showCreateWelcomeLoop()
                        } else {
                            context?.manageBackPress()
                        }
                    }
                }

                override fun onFailure(error: String) {
                }
            }, "DELETE_WITH_QUERY", true)
        } catch (e: Exception) {
            Utility.showLogException(e)
        }
    }

    /**
     * Shown when creating a welcome loop fails because one already exists. Its single OK button
     * cancels any earlier lookup and requests community/details with welcome_loop_id=true for this
     * community, and WelcomeLoopIdListener adopts the existing loop.
     */
    fun showAlreadyExistDialog() {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.common_simple_dialog_new)
        dialog.window?.let {
            WindowStyleHelper.applyWindowStyle(0, it)
        }
        dialog.window?.setLayout(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
        dialog.show()

        val title: TextView = dialog.findViewById(R.id.dialog_title)
        val dialogMessage: TextView = dialog.findViewById(R.id.dialog_message)
        val btnCancel: TextView = dialog.findViewById(R.id.dialog_btn_cancel)
        btnCancel.visibility = View.GONE
        val btnOk: TextView = dialog.findViewById(R.id.dialog_btn_yes)

        title.text = context?.resources?.getString(R.string.publish_failed)
        dialogMessage.text = context?.resources?.getString(R.string.welcome_already_exist)
        btnOk.text = context?.resources?.getString(R.string.txt_Ok)

        btnOk.setOnClickListener {
            dialog.dismiss()
            getWelcomeLoopIdService?.cancelCall()
            val inputParams = HashMap<String, String>()
            inputParams["welcome_loop_id"] = "true"
            inputParams["community_id"] = context?.communityModel?.communityId.toString()
            getWelcomeLoopIdService = BaseAPIService(
                activity,
                "community/details",
                true,
                inputParams,
                WelcomeLoopIdListener(this),
                "GET_DATA",
                true
            )
        }
    }

    /**
     * Reloads the header details when a chat is set, then reloads only the current tab's list. For
     * example, with the members tab showing, only callApiForCollaborators runs.
     */
    override fun onRefresh() {
        if (chatId == "") {
            binding.swipeRefreshLayout.isRefreshing = false
        } else {
            val inputParams = HashMap<String, String>()
            inputParams["chat_id"] = chatId
            loopDetailsService = BaseAPIService(
                activity,
                "conversation/details",
                true,
                inputParams,
                LoopDetailsApiListener(this),
                "GET_DATA",
                false
            )
        }

        when (binding.loopTabPager.currentItem) {
            0 -> {
                loopPostsFragment.callApiForPosts(false)
            }
            1 -> {
                loopCollaboratorsFragment.callApiForCollaborators(false)
            }
            2 -> {
                loopRequestsFragment.callApiForRequests(false)
            }
        }
    }

    /**
     * Holds the fragment through a WeakReference, so a pending call does not keep it reachable.
     * Responses that arrive after the fragment has left its activity are dropped.
     */
    private class LoopDetailsApiListener(fragment: LoopDetailsFragment) : ResponseListener {
        private val ref: WeakReference<LoopDetailsFragment> = WeakReference(fragment)

        override fun onSuccess(response: String) {
            if (ref.get()?.activity == null) return
            try {
                // The shimmer is hidden before parsing, so it stays hidden even when parsing
                // throws. JSON and Gson errors are only sent to the exception log, and the
                // previous model is kept.
                ref.get()?.binding?.shimmerBasicDetails?.visibility = View.GONE
                ref.get()?.isDetailLoaded = true


                val json = JSONObject(response)

                val loopModel = Gson().fromJson(json.toString(), LoopsModel::class.java)

                ref.get()?.loopModel = loopModel

                ref.get()?.bindLoopDetails()
            } catch (je: JSONException) {
                GenuInApplication.getInstance()?.sendExceptionLogs(
                    je.message + " with user: " + "conversation/details", je
                )
            } catch (pe: JsonSyntaxException) {
                GenuInApplication.getInstance()?.sendExceptionLogs(
                    pe.message + " with user: " + "conversation/details", pe
                )
            }
        }

        /**
         * Hides the shimmer and shows the error text in a snackbar after 200 ms, provided the
         * fragment is still attached.
         */
        override fun onFailure(error: String) {
            ref.get()?.let {
                it.binding.shimmerBasicDetails.visibility = View.GONE
                Handler(Looper.getMainLooper()).postDelayed({
                    it.activity?.let { it1 ->
                        Utility.showSimpleSnackBar(
                            it1,
                            error,
                            false
                        )
                    }
                }, 200)
            }
        }
    }

    /**
     * On success, the pending edits are committed into loopModel and the privacy row is redrawn
     * from the new actions. On failure, the name, description and privacy are redrawn from the
     * unchanged loopModel, undoing the optimistic update, and the error is shown.
     */
    private class EditGroupDetailsListener(fragment: LoopDetailsFragment) : ResponseListener {
        private val ref: WeakReference<LoopDetailsFragment> = WeakReference(fragment)

        override fun onSuccess(response: String) {
            if (ref.get()?.activity == null) {
                return
            }
            ref.get()?.loopModel?.group?.name = ref.get()?.editedName
            ref.get()?.loopModel?.group?.description = ref.get()?.editedDescription
            ref.get()?.loopModel?.let { ref.get()!!.loopModel?.actionList = ref.get()?.modActions }

            ref.get()?.let {
                ModToolsPrivacyManager.setUIForWhoCanSeeLoopProfile(
                    ref.get()!!.requireActivity(),
                    ref.get()?.modActions,
                    ref.get()!!.binding.loopBasicDetails.ivPrivacy,
                    ref.get()!!.binding.loopBasicDetails.tvPrivacy,
                    false
                )
            }
        }

        override fun onFailure(error: String) {
            ref.get()?.let {
                val activity = it.activity ?: return
                it.binding.loopBasicDetails.tvLoopName.text = it.loopModel?.group?.name
                it.setLoopDescription(it.loopModel?.group?.description)
                ModToolsPrivacyManager.setUIForWhoCanSeeLoopProfile(
                    activity, it.loopModel?.actionList, it.binding.loopBasicDetails.ivPrivacy, it.binding.loopBasicDetails.tvPrivacy, false
                )
                Utility.showSimpleSnackBar(activity, error, false)
            }
        }
    }

    /**
     * Handles the community/details lookup started from showAlreadyExistDialog. On success, it
     * first resets to the create state, then looks in Utility.getWelcomeLoops for the locally
     * saved loop keyed by this community. It gives that loop the returned welcome_loop_id,
     * publishes it, saves it and a welcome message, broadcasts the id, drops the pending entry,
     * and switches the screen to the loop.
     */
    private class WelcomeLoopIdListener(fragment: LoopDetailsFragment) : ResponseListener {
        private val ref: WeakReference<LoopDetailsFragment> = WeakReference(fragment)

        override fun onSuccess(response: String) {
            if (ref.get()?.activity == null) {
                return
            }

            val jsonObject = JSONObject(response)
            ref.get()?.showCreateWelcomeLoop()

            // update data in DB as well
            for ((key, value) in Utility.getWelcomeLoops()) {
                if (ref.get()?.context?.communityModel?.communityId == key) {
                    value.chatId = jsonObject.getString("welcome_loop_id")
                    value.isPublished = true

                    Utility.getDBHelper()?.updateWelcomeLoop(value)

                    // DB Impl.: after successful api call saved message in DB
                    Utility.getDBHelper()?.saveMessage(
                        ref.get()?.activity,
                        "Welcome to your new community \"" + ref.get()?.context?.communityModel?.name + "\".",
                        "",
                        "[]",
                        value.chatId,
                        Constants.MESSAGE_TYPE_INFO,
                        "",
                        "1",
                        "",
                        "",
                        null,
                        Utility.getId(Constants.ID_TYPE_MESSAGE),
                        value.lastActivityId,
                        null
                    )

                    val event = WelcomeLoopIdUpdateEvent()
                    event.communityId = key
                    event.welcomeLoopId = value.chatId
                    EventBus.getDefault().post(event)

                    Utility.removeWelcomeLoop(key)

                    ref.get()?.callAPIAfterWelcomeLoopSuccess(value.chatId ?: "")

                    // Only the first matching community entry is handled. If none matches, the
                    // screen stays in the create state.
                    break
                }
            }
        }

        override fun onFailure(error: String) {
            if (ref.get()?.activity == null) {
                return
            }

            // An error containing the exact already-exists text opens the dialog again. Any other
            // error hides the progress bar and re-enables the create button, so the user can try
            // again.
            if (error.contains("Welcome loop already exist.")) {
                // Handle the error
                ref.get()?.showAlreadyExistDialog()
            }
            // Reset RT creation progress
            else {
                ref.get()?.binding?.llWelcomeLoop?.progressBarCreateLoop?.visibility = View.GONE
                ref.get()?.binding?.llWelcomeLoop?.btnWelcomeLoop?.isClickable = true
                ref.get()?.binding?.llWelcomeLoop?.btnWelcomeLoop?.isEnabled = true
            }
        }
    }

    /**
     * Receives the result of the login flow started by the subscribe button, and onComplete simply
     * forwards to onSuccess. After login, if the loop is available to the new user, it posts a
     * login-success string event, reloads the loop from the database and hands it to
     * SubscribeAfterLoginHelper. It also opens the subscription screen after 500 ms when the user
     * is not subscribed and subscriptions are allowed.
     */
    private class SubscribeLoginListener(fragment: LoopDetailsFragment) : ResponseListener, KSLoginResultInterface {
        private val ref: WeakReference<LoopDetailsFragment> = WeakReference(fragment)

        override fun onComplete() = onSuccess("")

        override fun onCancel() {}

        override fun onSuccess(response: String) {
            ref.get()?.activity?.let {
                if (Utility.isLoopAvailableForCurrentLoggedInUser(ref.get()?.loopModel?.groupId)) {
                    EventBus.getDefault().post("login-success")
                    var loopModel = Utility.getDBHelper()?.getLoopDetailsByChatId(ref.get()?.loopModel?.chatId!!)
                    SubscribeAfterLoginHelper.checkSubscribeOrShowSubscription(it, loopModel)
                    if (loopModel?.isSubscriber == false &&
                        (loopModel?.settings?.allowPublicSubscription == true || loopModel?.settings?.allowSubscription == true)) {
                        // Show SubscriptionActivity only when isSubscriber is false
                        Handler(Looper.getMainLooper()).postDelayed({
                            it.startActivity(Intent(it, SubscriptionActivity::class.java))
                        }, 500)
                    }
                }
            }
        }

        override fun onFailure(error: String) {
        }
    }

    /**
     * Being an inner class, the adapter reads the fragment's loopFragmentList directly. getItem
     * returns the existing instances, so the fragment fields and the pager's pages refer to the
     * same objects.
     */
    inner class LoopDetailsPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return loopFragmentList.size
        }

        override fun getItem(position: Int): Fragment {
            return loopFragmentList[position]
        }
    }

    private class RequestToJoinListener : ResponseListener {
        override fun onSuccess(response: String) { }

        override fun onFailure(error: String) { }
    }

    /**
     * On success, it clears the in-progress flag and the subscriber state, resets the button
     * without animation, clears the pin fields on the model, and writes the model to the database.
     * On failure, only the flag is cleared and the UI is left as it was.
     */
    private class UnsubscribeRTListener(fragment: LoopDetailsFragment) : ResponseListener {
        private val ref: WeakReference<LoopDetailsFragment> = WeakReference(fragment)

        override fun onSuccess(response: String) {
            if (ref.get()?.activity == null) {
                return
            }
            ref.get()?.subscriptionInProgress = false
            ref.get()?.isSubscriber = false
            ref.get()?.updateSubscribeButton(false)
            val loopModel = ref.get()?.loopModel
            loopModel?.isSubscriber = false
            loopModel?.isPinned = null
            loopModel?.pinPosition = null
            Utility.getDBHelper()?.updateLoop(loopModel, 0)
        }

        override fun onFailure(error: String) {
            ref.get()?.subscriptionInProgress = false
        }
    }

    /**
     * On success, it marks the user as a subscriber, plays the bell animation and saves the model.
     * If the loop's settings carry a discount offer type and no peek view is open, it then opens
     * the subscription screen.
     */
    private class SubscribeRTListener(fragment: LoopDetailsFragment) : ResponseListener {
        private val ref: WeakReference<LoopDetailsFragment> = WeakReference(fragment)

        override fun onSuccess(response: String) {
            if (ref.get()?.activity == null) {
                return
            }
            ref.get()?.subscriptionInProgress = false
            ref.get()?.isSubscriber = true
            ref.get()?.updateSubscribeButton(true)

            val loopModel = ref.get()?.loopModel
            loopModel?.isSubscriber = true
            Utility.getDBHelper()?.updateLoop(loopModel, 0)

            if (ref.get()?.loopModel?.settings?.subscriptionDiscountOfferType != null && !ref.get()?.isPeekViewOpen!!) {
                ref.get()?.activity?.startActivity(
                    Intent(
                        ref.get()?.activity,
                        SubscriptionActivity::class.java
                    )
                )
            }
        }

        override fun onFailure(error: String) {
            ref.get()?.subscriptionInProgress = false
        }
    }

}
