package com.lanmedor.lanmedor

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.Constants

/**
 * Container of the detail screens opened with [openDetailActivity]: hosts the fragment of the
 * given type (Constants.FRAGMENT_TYPE_BROWSER → [BrowserFragment]) with the given arguments.
 */
class StartActivity : AppCompatActivity() {
    /** Whether details open inside this screen (replacing its fragment) instead of in a new screen. */
    var openInTab = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.screen_host)
        if (savedInstanceState == null) {
            showDetail(intent.getIntExtra(EXTRA_FRAGMENT_TYPE, -1), intent.getBundleExtra(EXTRA_ARGS), false)
        }
    }

    private fun showDetail(fragmentType: Int, args: Bundle?, addToBackStack: Boolean) {
        val fragment = fragmentFor(fragmentType) ?: run {
            finish()
            return
        }
        fragment.arguments = args
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.content, fragment)
        if (addToBackStack) transaction.addToBackStack(fragmentType.toString())
        transaction.commit()
    }

    companion object {
        private const val EXTRA_FRAGMENT_TYPE = "fragment_type"
        private const val EXTRA_ARGS = "fragment_args"
        private const val REQUEST_DETAIL = 1001

        private fun fragmentFor(fragmentType: Int): Fragment? = when (fragmentType) {
            Constants.FRAGMENT_TYPE_BROWSER -> BrowserFragment()
            else -> null
        }

        /**
         * Opens the detail screen [fragmentType] with [args]: in the calling StartActivity when it
         * opens details in place and [newScreen] is false, otherwise in a new StartActivity.
         */
        @JvmStatic
        fun openDetailActivity(
            activity: FragmentActivity?,
            fragmentType: Int,
            args: Bundle,
            isSwipeup: Boolean,
            isForResult: Boolean,
            isClearTop: Boolean,
            newScreen: Boolean
        ) {
            if (activity == null) return
            if (!newScreen && activity is StartActivity && activity.openInTab) {
                activity.showDetail(fragmentType, args, true)
                return
            }
            val intent = Intent(activity, StartActivity::class.java)
            intent.putExtra(EXTRA_FRAGMENT_TYPE, fragmentType)
            intent.putExtra(EXTRA_ARGS, args)
            if (isClearTop) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            if (isForResult) {
                @Suppress("DEPRECATION")
                (activity as Activity).startActivityForResult(intent, REQUEST_DETAIL)
            } else {
                activity.startActivity(intent)
            }
            if (isSwipeup) {
                activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
            } else {
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        }
    }
}
