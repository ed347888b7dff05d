/*
 * Turns the metadata reply for a deep link into static Constants fields. Depending on
 * DeepLinkType, it copies the brand, invite, community, user-contact or chat data and sets
 * DEEP_LINK_TYPE to a NotificationType value. It then calls activity.redirectIfLoggedIn(). A
 * missing required key or any parse error finishes the activity instead of redirecting. onFailure
 * treats two error codes as an invite that still carries a brand and shows the server message for
 * all others. Both of those onFailure paths then clear DEEP_LINK_INVITED_USER_ID and redirect.
 */
package com.lanmedor.sdk.ui.activity

import android.text.TextUtils
import com.lanmedor.sdk.common.Constants
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.core.enums.DeepLinkType
import com.lanmedor.sdk.core.enums.NotificationType
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.model.BrandModel
import com.lanmedor.sdk.data.model.ContactsModel
import com.google.gson.Gson
import org.json.JSONObject

/**
 * fromUsername is used only for BRAND and a COMMUNITY "join"; inviteId only for CB_INVITE; action
 * selects the subtype for COMMUNITY and the two CONVERSATION types.
 */
class DeepLinkActivityGetMetaDataClosure(
    val type: DeepLinkType,
    val activity: DeepLinkActivity
    ,
    private val fromUsername: String,
    private val inviteId: String,
    val action: String
) : ResponseListener {
    override fun onSuccess(response: String) {
        try {
            // The flag is set before parsing, so it stays true even when parsing fails and the
            // activity finishes.
            Constants.IS_DEEP_LINK_CALLED=true
            val jsonObject: JSONObject = JSONObject(response).getJSONObject("data")
            if(type==DeepLinkType.BRAND_DETAIL) {
                // The early return skips redirectIfLoggedIn, so a reply without a brand just
                // closes the activity.
                if(!jsonObject.has("brand")) {
                    activity.finish()
                    return
                }
                val brandObj: JSONObject = jsonObject.getJSONObject("brand")
                Constants.DEEP_LINK_BRAND_OBJ = Gson().fromJson(brandObj.toString(), BrandModel::class.java)
                Constants.DEEP_LINK_TYPE = NotificationType.BRAND_DETAIL.value
            }else if(type==DeepLinkType.BRAND) {
                if(!jsonObject.has("brand")) {
                    activity.finish()
                    return
                }
                val brandObj: JSONObject = jsonObject.getJSONObject("brand")
                Constants.DEEP_LINK_BRAND_OBJ = Gson().fromJson(brandObj.toString(), BrandModel::class.java)
                Constants.DEEP_LINK_INVITE_FROM_USERNAME = fromUsername
                Constants.DEEP_LINK_TYPE = NotificationType.BRAND_UPGRADE.value
            }else if(type==DeepLinkType.CB_INVITE) {
                if(!jsonObject.has("brand")) {
                    activity.finish()
                    return
                }
                val brandObj: JSONObject = jsonObject.getJSONObject("brand")
                Constants.DEEP_LINK_BRAND_OBJ = Gson().fromJson(brandObj.toString(), BrandModel::class.java)

                // isNull is true for a missing key or a JSON null; in either case the previous
                // value of this Constants field is left as it was, not cleared.
                if(!jsonObject.isNull("phone")){
                    Constants.DEEP_LINK_INVITED_USER_PHONE = jsonObject.optString("phone","")
                }

                if(!jsonObject.isNull("email")){
                    Constants.DEEP_LINK_INVITED_USER_EMAIL = jsonObject.optString("email","")
                }
                Constants.DEEP_LINK_INVITE_ID = inviteId
                Constants.DEEP_LINK_TYPE = NotificationType.CB_INVITE.value
            }else if(type==DeepLinkType.COMMUNITY) {
                // Unlike the other branches there is no has() check, so a missing community_id
                // throws here and the catch finishes the activity.
                val communityId = jsonObject.getString("community_id")
                Constants.DEEP_LINK_COMMUNITY_ID=communityId
                // The role defaults to 0 when absent.
                Constants.DEEP_LINK_COMMUNITY_LOGGED_IN_USER_ROLE = jsonObject.optInt("logged_in_user_role",0)
                // Matching ignores case, so "JOIN" gives COMMUNITY_JOIN; any other action,
                // including "", gives COMMUNITY_DETAIL.
                if(action.equals("join",true)) {
                    Constants.DEEP_LINK_TYPE = NotificationType.COMMUNITY_JOIN.value
                    Constants.DEEP_LINK_INVITE_FROM_USERNAME = fromUsername
                }else {
                    Constants.DEEP_LINK_TYPE = NotificationType.COMMUNITY_DETAIL.value
                }
            }else if(type==DeepLinkType.USER) {
                if(!jsonObject.has("user_id")) {
                    activity.finish()
                    return
                }
                val userId = jsonObject.getString("user_id")
                Constants.DEEP_LINK_USER_ID=userId
                // Builds a contact with an empty phone number; absent fields become "" or false
                // through optString and optBoolean.
                val contactsModel = ContactsModel()
                val genuin = ContactsModel.Genuin()
                genuin.uuid = jsonObject.optString("user_id", "")
                genuin.name = jsonObject.optString("name", "")
                val bio = jsonObject.optString("bio", "")
                if (!TextUtils.isEmpty(bio)) {
                    genuin.bio = bio
                } else {
                    genuin.bio = ""
                }
                genuin.userName = jsonObject.optString("nickname", "")
                genuin.isAvatar = jsonObject.optBoolean("is_avatar", false)
                genuin.profileImage = jsonObject.optString("profile_image", "")
                genuin.profileImageL =
                    jsonObject.optString("profile_image_l", "")
                genuin.profileImageM =
                    jsonObject.optString("profile_image_m", "")
                genuin.profileImageS =
                    jsonObject.optString("profile_image_s", "")
                contactsModel.phoneNumber = ""
                contactsModel.firstName = jsonObject.optString("name", "")
                contactsModel.genuin = genuin
                Constants.DEEP_LINK_CONTACT_OBJ = contactsModel
                Constants.DEEP_LINK_TYPE = NotificationType.PROFILE_REDIRECT.value
            }else if(type== DeepLinkType.CONVERSATION || type== DeepLinkType.CONVERSATION_VIDEO){
                if(!jsonObject.has("chat_id")) {
                    activity.finish()
                    return
                }
                if (!TextUtils.isEmpty(action)) {
                    if (action.equals(
                            "comment",
                            ignoreCase = true
                        )
                    ) {
                        Constants.DEEP_LINK_TYPE = NotificationType.RT_COMMENT.value
                    } else if (action.equals(
                            "subscribe",
                            ignoreCase = true
                        )
                    ) {
                        if(type==DeepLinkType.CONVERSATION) {
                            Constants.DEEP_LINK_TYPE = NotificationType.SUBSCRIBE_DETAILS.value
                        }else {
                            Constants.DEEP_LINK_TYPE = NotificationType.SUBSCRIBE.value
                        }
                    } else if (action.equals(
                            "repost",
                            ignoreCase = true
                        )
                    ) {
                        Constants.DEEP_LINK_TYPE = NotificationType.REPOST.value
                    } else if (action.equals(
                            "report",
                            ignoreCase = true
                        )
                    ) {
                        Constants.DEEP_LINK_TYPE = NotificationType.REPORT.value
                    }
                    else {
                        if (type==DeepLinkType.CONVERSATION) {
                            Constants.DEEP_LINK_TYPE = NotificationType.LOOP_DETAIL.value
                        } else {
                            Constants.DEEP_LINK_TYPE = NotificationType.REPLY_RT.value
                        }
                    }
                }
                else{
                    if(type==DeepLinkType.CONVERSATION) {
                        Constants.DEEP_LINK_TYPE = NotificationType.LOOP_DETAIL.value
                    }else {
                        Constants.DEEP_LINK_TYPE = NotificationType.REPLY_RT.value
                    }
                }
                // chat_id was checked above, while message_id is optional and falls back to "".
                val chatId = jsonObject.getString("chat_id")
                Constants.DEEP_LINK_CHAT_ID=chatId
                val videoId = jsonObject.optString("message_id", "")
                Constants.DEEP_LINK_VIDEO_ID=videoId
            }

        } catch (e: Exception) {
            e.printStackTrace()
            activity.finish()
            return
        }
        // Reached only when no branch returned early; a type matched by none of the branches sets
        // nothing beyond IS_DEEP_LINK_CALLED but still redirects.
        activity.redirectIfLoggedIn()
    }

    override fun onFailure(error: String) {
        try {
            // An error text that is not a JSON object throws here and finishes the activity.
            val errorObject: JSONObject = JSONObject(error)
            var errorCode = errorObject.optString("code", "")

            // These invitation error codes still carry the brand in their data
            if (errorCode.equals("5245", true) || errorCode.equals(
                    "5246", true)) {
                    // For these codes a missing data object throws and finishes the activity.
                    val errorData: JSONObject = errorObject.getJSONObject("data")
                    // Without a brand nothing is recorded and IS_DEEP_LINK_CALLED is left
                    // unchanged, yet the code below still clears the invited user id and
                    // redirects.
                    if (errorData.has("brand")) {
                        val brandObj: JSONObject = errorData.getJSONObject("brand")
                    Constants.DEEP_LINK_BRAND_OBJ = Gson().fromJson(brandObj.toString(), BrandModel::class.java)
                    Constants.DEEP_LINK_INVITATION_ERROR_CODE = errorCode
                    Constants.DEEP_LINK_TYPE = NotificationType.CB_INVITE.value
                    Constants.IS_DEEP_LINK_CALLED = true
                }
            } else {
                // The toast may be empty when the error has no message; the redirect below still
                // runs.
                val errorMessage = errorObject.optString("message", "")
                Utility.showToast(activity, errorMessage)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            activity.finish()
            return
        }
        // Cleared only on the failure path, after either branch above completes without throwing.
        Constants.DEEP_LINK_INVITED_USER_ID = ""
        activity.redirectIfLoggedIn()
    }

}
