package com.lanmedor.sdk.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lanmedor.sdk.R
import com.lanmedor.sdk.ui.fragment.FeedLoopFragment

/**
 * One loop's feed: hosts [FeedLoopFragment] with the extras the starter put (chatId, messageId,
 * isFromOtherThanInbox, shouldAutoSubscribe, isRepostOpen, isReport, isCommentOpen, fromCommentId,
 * isWelcomeLoop, group, settings, shareURL, isSubscriber, memberInfo …) as its arguments, which it
 * reads under the same keys.
 */
class FeedLoopActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.screen_host)
        if (savedInstanceState == null) {
            val fragment = FeedLoopFragment()
            fragment.arguments = Bundle(intent.extras ?: Bundle())
            supportFragmentManager.beginTransaction().replace(R.id.content, fragment).commit()
        }
    }
}
