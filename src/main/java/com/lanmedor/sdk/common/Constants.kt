package com.lanmedor.sdk.common

import com.lanmedor.sdk.data.model.BrandModel
import com.lanmedor.sdk.data.model.ContactsModel

/**
 * Global constants, and the state of the deep link being handled: DeepLinkActivity fills the
 * DEEP_LINK_* fields while resolving a link and reads them back when it redirects.
 */
object Constants {
    // Deep link in progress
    var IS_DEEP_LINK_CALLED = false
    var DEEP_LINK_TYPE = ""
    var DEEP_LINK_CHAT_ID = ""
    var DEEP_LINK_VIDEO_ID = ""
    var DEEP_LINK_USER_ID = ""
    var DEEP_LINK_COMMUNITY_ID = ""
    var DEEP_LINK_COMMUNITY_LOGGED_IN_USER_ROLE = 0
    var DEEP_LINK_QUESTION_ID = ""
    var DEEP_LINK_QR_CODE = ""
    var DEEP_LINK_INVITE_ID = ""
    var DEEP_LINK_INVITE_FROM_USERNAME = ""
    var DEEP_LINK_INVITED_USER_ID = ""
    var DEEP_LINK_INVITED_USER_PHONE = ""
    var DEEP_LINK_INVITED_USER_EMAIL = ""
    var DEEP_LINK_INVITATION_ERROR_CODE = ""
    var DEEP_LINK_IS_INVITE_ACCEPTED = false
    var DEEP_LINK_CONTACT_OBJ: ContactsModel? = null
    var DEEP_LINK_BRAND_OBJ: BrandModel? = null

    /** Set once the app's main screen is up; a deep link arriving before goes through the splash screen. */
    var IS_APP_OPEN = false

    /** Asks the feed to reload when it resumes. */
    var IS_FEED_REFRESH = false

    // Analytics keys and values
    const val EVENT_RECORD_SCREEN = "event_record_screen"
    const val EVENT_RECORD_SCREEN_VALUE_FEED = "feed"
    const val EVENT_CONTENT_CATEGORY_LOOP = "loop"

    /** Fragment type of the in-app browser opened through StartActivity.openDetailActivity. */
    const val FRAGMENT_TYPE_BROWSER = 1

    /** Type of a locally created informational message. */
    const val MESSAGE_TYPE_INFO = "info"

    /** Id type passed to Utility.getId for a message id. */
    const val ID_TYPE_MESSAGE = "message"
}
