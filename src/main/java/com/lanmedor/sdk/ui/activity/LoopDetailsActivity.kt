/*
 * Loads the welcome-loop flag and the community model from the intent into public fields for
 * LoopDetailsFragment, and attaches that fragment on a fresh start. System back goes through
 * manageBackPress, so it closes with the same slide as an in-screen back. goToProfileDetails opens
 * ViewProfileActivity for a given owner.
 */
package com.lanmedor.sdk.ui.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.lanmedor.sdk.R
import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.model.UserModel
import com.lanmedor.sdk.ui.fragment.LoopDetailsFragment

/**
 * Loop details screen: hosts [LoopDetailsFragment] for the "chat_id" extra (with
 * "shouldAutoSubscribe"); exposes the welcome-loop flag and the loop's community to it.
 */
class LoopDetailsActivity : AppCompatActivity() {
    var welcomeLoop: Boolean? = null
    var communityModel: CommunityModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.screen_host)
        // getBooleanExtra never returns null, so after onCreate welcomeLoop is non-null, and a
        // missing extra gives false.
        welcomeLoop = intent.getBooleanExtra("is_welcome_loop", false)
        // The typed getSerializableExtra is used from API 33, with the deprecated call plus a cast
        // below that; a missing extra gives null either way.
        communityModel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra("community_model", CommunityModel::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra("community_model") as CommunityModel?
        }
        if (savedInstanceState == null) {
            val fragment = LoopDetailsFragment.newInstance(
                intent.getStringExtra("chat_id"),
                intent.getBooleanExtra("shouldAutoSubscribe", false)
            )
            supportFragmentManager.beginTransaction().replace(R.id.content, fragment).commit()
        }
        // Registered with this activity as the lifecycle owner and enabled from the start, so back
        // presses reach manageBackPress while the activity is started.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                manageBackPress()
            }
        })
    }

    fun manageBackPress() {
        finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    /** Opens the profile of the loop's owner. */
    fun goToProfileDetails(owner: UserModel) {
        val intent = Intent(this, ViewProfileActivity::class.java)
        intent.putExtra("userId", owner.userId)
        // Brand owners also get the isBrand and brand extras; other owners get only userId.
        if (owner.brand != null) {
            intent.putExtra("isBrand", true)
            intent.putExtra("brand", owner.brand)
        }
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }
}
