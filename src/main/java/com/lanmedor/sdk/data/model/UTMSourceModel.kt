package com.lanmedor.sdk.data.model

import java.io.Serializable
import java.util.UUID

/*
* Attribution data of an incoming deep link (utm_* and the other query parameters), kept in the local db
 */
class UTMSourceModel : Serializable {
    var id: Int = 0
    var utmUUID: String? = UUID.randomUUID().toString()
    var createdAt: Long = 0
    var deepLink: String = ""
    var contentType: String = ""
    var slug: String? = null
    var utmSource: String = ""
    var utmMedium: String = ""
    var utmCampaign: String? = null
    var action: String? = null
    var fromUsername: String? = null
    var sourceId: String? = null
    var parentId: String = ""
    var invitedUserId: String? = null
}
