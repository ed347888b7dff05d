package com.lanmedor.sdk.common

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.lanmedor.lanmedor.GenuInApplication
import com.lanmedor.sdk.core.enums.CommunityMemberRole
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.eventbus.CommunityJoinUnJoinEvent
import com.lanmedor.sdk.data.eventbus.CommunityMembershipEvent
import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.ui.activity.LoopDetailsActivity
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/** Joins and leaves communities for the current user and tells the other screens. */
object CommunityMembershipManager {

    fun joinCommunity(activity: FragmentActivity, model: CommunityModel, screen: String, showProgress: Boolean) {
        val body = JSONObject().put("community_id", model.communityId)
        BaseAPIService(activity, "community/join", Utility.getRequestBody(body.toString()), true, object : ResponseListener {
            override fun onSuccess(response: String?) {
                model.role = CommunityMemberRole.MEMBER.value
                model.loggedInUserRole = CommunityMemberRole.MEMBER.value
                membershipChanged(model, true, screen)
            }

            override fun onFailure(error: String?) {
                Utility.showToast(activity, error)
            }
        }, "POST", showProgress)
    }

    /** Leaves the community; with [closeScreen] the activity showing it closes afterwards. */
    fun leaveCommunity(activity: FragmentActivity, model: CommunityModel, screen: String, showProgress: Boolean, closeScreen: Boolean) {
        val params = HashMap<String, Any?>()
        params["community_id"] = model.communityId
        BaseAPIService(activity, "community/leave", true, params, object : ResponseListener {
            override fun onSuccess(response: String?) {
                model.role = CommunityMemberRole.NONE.value
                model.loggedInUserRole = CommunityMemberRole.NONE.value
                membershipChanged(model, false, screen)
                if (closeScreen) activity.finish()
            }

            override fun onFailure(error: String?) {
                Utility.showToast(activity, error)
            }
        }, "DELETE_WITH_QUERY", showProgress)
    }

    /** Opens the community's welcome loop. */
    fun goToWelcomeLoop(activity: FragmentActivity?, welcomeLoopId: String?) {
        if (activity == null || welcomeLoopId.isNullOrEmpty()) return
        val intent = Intent(activity, LoopDetailsActivity::class.java)
        intent.putExtra("chat_id", welcomeLoopId)
        intent.putExtra("isWelcomeLoop", true)
        activity.startActivity(intent)
    }

    private fun membershipChanged(model: CommunityModel, joined: Boolean, screen: String) {
        EventBus.getDefault().post(CommunityMembershipEvent().apply {
            communityModel = model
            isJoined = joined
        })
        EventBus.getDefault().post(CommunityJoinUnJoinEvent(model.communityId, joined))
        val map = HashMap<String?, Any?>()
        map["community_id"] = model.communityId
        map["event_record_screen"] = screen
        GenuInApplication.getInstance().sendEventLogs(if (joined) "Community Joined" else "Community Left", map)
    }
}
