/*
 * Loads a community's details by id and shows them in a header with four tab pages beneath.
 * onCreateView gathers the views into binding. onViewCreated creates the pages, shows the posts
 * page, wires tab switching and pull-to-refresh, and starts the first request. Each new request
 * cancels the one before and gets a closure holding this fragment. showCommunityDetails then
 * passes the model to the header, the About page and the posts page.
 */
package com.lanmedor.sdk.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.CommunityMembershipManager
import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.ui.activity.CameraNewActivity
import com.lanmedor.sdk.ui.activity.CommunityDetailsActivity
import com.lanmedor.sdk.ui.customview.CustomTabLayout

/**
 * Community page (content of CommunityDetailsActivity, "community_id" extra): the basic details
 * header loaded from GET_DATA "community/details", and tabs for posts (the community's loops),
 * members, about and requests (layout fragment_community_details).
 */
class CommunityDetailsFragment : Fragment() {

    /** The views the details closures reach. */
    class Views(
        val swipeRefreshLayout: SwipeRefreshLayout,
        val tabLayout: CustomTabLayout,
        val shimmerBasicDetails: View,
        val communityBasicDetails: BasicDetails
    )

    class BasicDetails(
        val communityBasicDetailsMain: LinearLayout, val name: TextView, val handle: TextView, val setupStep: TextView
    )

    /**
     * Assigned in onCreateView, so reading it earlier throws. It keeps pointing at the old views
     * after the fragment's view is destroyed.
     */
    lateinit var binding: Views
        private set

    // the closures read the host's flags through `activity`
    @get:JvmName("getCommunityDetailsActivity")
    val activity: CommunityDetailsActivity?
        get() = getActivity() as? CommunityDetailsActivity

    /**
     * Most methods below return without doing anything while this is null.
     */
    var communityModel: CommunityModel? = null
    var communityLoopsFragment: CommunityLoopsFragment? = null
    var communityMembersFragment: CommunityMembersFragment? = null
    var communityAboutFragment: CommunityAboutFragment? = null
    var communityRequestsFragment: CommunityRequestsFragment? = null
    var pendingRequest: BaseAPIService? = null
    var createHandled = false
    var detailLoaded = false
    var isDataReady = false
    /**
     * Set before the join call, so shouldHandleDeepLink turns false whether or not the join
     * succeeds.
     */
    private var joinRequested = false
    /** A join deep link is acted on until the join was requested once. */
    val shouldHandleDeepLink: Boolean
        get() = !joinRequested

    /**
     * The fragment arguments win over the host intent's extra.
     */
    private val communityId: String?
        get() = arguments?.getString("community_id") ?: getActivity()?.intent?.getStringExtra("community_id")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_community_details, container, false)
        val details = BasicDetails(view.findViewById(R.id.communityBasicDetailsMain), view.findViewById(R.id.tvCommunityName),
            view.findViewById(R.id.tvCommunityHandle), view.findViewById(R.id.tvSetupStep))
        val tabs = view.findViewById<CustomTabLayout>(R.id.tabLayout)
        // Tab order must match the pages list in onViewCreated: 0 posts, 1 members, 2 about, 3
        // requests.
        listOf(R.string.posts, R.string.members, R.string.about, R.string.requestors).forEachIndexed { i, title -> tabs.setTab(i, getString(title)) }
        binding = Views(view.findViewById(R.id.swipeRefreshLayout), tabs, view.findViewById(R.id.shimmerBasicDetails), details)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        communityLoopsFragment = CommunityLoopsFragment()
        communityMembersFragment = CommunityMembersFragment()
        communityAboutFragment = CommunityAboutFragment()
        communityRequestsFragment = CommunityRequestsFragment()
        // The same four instances are reused on every tab switch, so their fields survive being
        // removed and added again.
        val pages = listOf(communityLoopsFragment, communityMembersFragment, communityAboutFragment, communityRequestsFragment)
        childFragmentManager.beginTransaction().replace(R.id.flCommunityTab, communityLoopsFragment!!).commitNow()
        // the page is shown first, so that the closure below finds its views
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val transaction = childFragmentManager.beginTransaction()
                // Whatever page currently fills the container is removed and the selected one
                // added in one transaction.
                childFragmentManager.findFragmentById(R.id.flCommunityTab)?.let { transaction.remove(it) }
                pages[tab.position]?.let { transaction.add(R.id.flCommunityTab, it) }
                // commitNow finishes the swap before the listener returns rather than on a later
                // frame.
                transaction.commitNow()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        binding.tabLayout.addOnTabSelectedListener(CommunityDetailsFragmentSetUpViewpagerClosure(this))
        binding.swipeRefreshLayout.setOnRefreshListener { callCommunityBasicDetails() }
        callCommunityBasicDetails()
    }

    fun callCommunityBasicDetails() {
        // Without an id no request is made and pendingRequest stays as it was.
        val id = communityId ?: return
        // An earlier request still pending, for example after two quick pulls to refresh, is
        // cancelled before the new one replaces it in pendingRequest.
        pendingRequest?.cancelCall()
        val params = HashMap<String, Any?>()
        params["community_id"] = id
        pendingRequest = BaseAPIService(context, "community/details", true, params,
            CommunityDetailsFragmentCallCommunityBasicDetailsClosure(this), "GET_DATA", false)
    }

    fun showCommunityDetails() {
        val model = communityModel ?: return
        binding.communityBasicDetails.name.text = model.name
        binding.communityBasicDetails.handle.text = model.handle
        communityAboutFragment?.let { about ->
            about.communityModel = model
            // the About page builds its text with its view, so a shown page is rebuilt here
            if (about.isAdded) {
                // Detaching and reattaching destroys and recreates the page's view, so its
                // onViewCreated runs setAboutScreenData with the new model. The state-loss
                // variants let this run even when the response arrives after the state was saved.
                childFragmentManager.beginTransaction().detach(about).commitNowAllowingStateLoss()
                childFragmentManager.beginTransaction().attach(about).commitNowAllowingStateLoss()
            }
        }
        communityLoopsFragment?.showLoops(model)
    }

    /**
     * Selects the community set-up step [position] (1 to 5; 0 when all are done), [stepsCount]
     * steps being recorded: the header shows the set-up progress until all steps are done.
     */
    fun selectTab(position: Int, stepsCount: Int, smooth: Boolean, delayMs: Int) {
        // Runs after delayMs on the step view's handler. A fragment whose view was destroyed
        // meanwhile skips the update.
        binding.communityBasicDetails.setupStep.postDelayed({
            if (view == null) return@postDelayed
            // Only position 0 hides the step line; the text shows stepsCount. Position 3 with 2
            // steps recorded shows the line with the setup_steps string for 2.
            binding.communityBasicDetails.setupStep.visibility = if (position == 0) View.GONE else View.VISIBLE
            binding.communityBasicDetails.setupStep.text = getString(R.string.setup_steps, stepsCount)
        }, delayMs.toLong())
    }

    /** Right after creating the community: go on to its welcome loop's first post (the camera). */
    fun openCreateFlow() {
        // A detached fragment starts nothing.
        val intent = Intent(getActivity() ?: return, CameraNewActivity::class.java)
        intent.putExtra("from", "community_details")
        intent.putExtra("is_welcome_loop", true)
        // With no model loaded yet, the id and model extras are null.
        intent.putExtra("community_id", communityModel?.communityId)
        intent.putExtra("community_model", communityModel)
        startActivity(intent)
    }

    fun joinCommunity() {
        val model = communityModel ?: return
        val host = getActivity() ?: return
        // Set before the call, so a failure inside joinCommunity still leaves the deep link
        // handled.
        joinRequested = true
        CommunityMembershipManager.joinCommunity(host, model, "community_details", true)
    }
}
