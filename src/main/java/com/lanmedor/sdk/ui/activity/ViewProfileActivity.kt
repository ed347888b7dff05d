package com.lanmedor.sdk.ui.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.lanmedor.sdk.R
import com.lanmedor.sdk.data.model.BrandModel
import com.lanmedor.sdk.ui.fragment.NewProfileFragment

/**
 * Profile screen of a user or a brand ("userId", "userName", "isBrand", "brand", "isFromDeepLink", …): hosts
 * the profile ([NewProfileFragment], whose feed is FeedProfileFragment) and tells the child feeds
 * whether they may play. A brand's profile opened from a community-builder invite shows the invite's
 * result: "shouldShowCreateCommunityPrompt" (accepted) or "errorDialogCode" (5245 expired, 5246 used).
 */
class ViewProfileActivity : AppCompatActivity() {
    var brandFragment: Fragment? = null
    var profileFragment: Fragment? = null
    private var inForeground = false

    // callers use both isBrand and isBrand(); the property keeps another JVM name
    @get:JvmName("isBrandProfile")
    val isBrand: Boolean
        get() = intent.getBooleanExtra("isBrand", false)

    fun isBrand(): Boolean = isBrand

    private val brand: BrandModel? get() = intent.getSerializableExtra("brand") as BrandModel?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.screen_host)
        val fragment = if (savedInstanceState == null) {
            NewProfileFragment.newInstance(isBrand, intent.getStringExtra("userId"), 0, intent.getStringExtra("userName") ?: brand?.getName()).also {
                supportFragmentManager.beginTransaction().replace(R.id.content, it, "profile").commit()
                showInviteResult()
            }
        } else {
            supportFragmentManager.findFragmentByTag("profile")
        }
        if (isBrand) brandFragment = fragment else profileFragment = fragment
    }

    /** The invite's error, with the brand's name, or once accepted a prompt whose action creates a community. */
    private fun showInviteResult() {
        val code = intent.getStringExtra("errorDialogCode")
        val (title, message, action) = when {
            intent.getBooleanExtra("shouldShowCreateCommunityPrompt", false) ->
                Triple(R.string.cb_invite_accepted_title, R.string.cb_invite_accepted_desc, R.string.create_community)
            code == "5245" -> Triple(R.string.invite_link_expired, R.string.link_expired_desc, R.string.txt_Ok)
            code == "5246" -> Triple(R.string.error_title_5246, R.string.error_desc_5246, R.string.txt_Ok)
            else -> return
        }
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_common_new)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.findViewById<TextView>(R.id.dialog_title).setText(title)
        dialog.findViewById<TextView>(R.id.dialog_message).text = getString(message, brand?.getName())
        dialog.findViewById<TextView>(R.id.btnOkay).apply { setText(action) }.setOnClickListener {
            dialog.dismiss()
            if (action == R.string.create_community) startActivity(Intent(this, CreateCommunityActivity::class.java))
        }
        dialog.show()
    }

    override fun onResume() {
        inForeground = true
        super.onResume()
    }

    override fun onPause() {
        inForeground = false
        super.onPause()
    }

    /** Videos of the child feeds play only while this screen is in the foreground. */
    fun shouldVideoPlay(): Boolean = inForeground
}
