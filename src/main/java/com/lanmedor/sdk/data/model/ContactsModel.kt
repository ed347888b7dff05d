package com.lanmedor.sdk.data.model

import java.io.Serializable

/*
* A phone contact, optionally linked to a user of the app (genuin)
 */
class ContactsModel : Serializable {
    var firstName: String = ""
    var phoneNumber: String = ""
    var genuin: Genuin? = null

    class Genuin : Serializable {
        var uuid: String = ""
        var name: String = ""
        var bio: String = ""
        var userName: String = ""
        var isAvatar: Boolean = false
        var profileImage: String = ""
        var profileImageL: String = ""
        var profileImageM: String = ""
        var profileImageS: String = ""
    }
}
