/*
 * Holds display and behaviour options read from JSON through Gson: heading text and colours, a
 * call-to-action button, video playback flags, community and loop id lists, dimensions, links and
 * engagement-tool switches. Every property is nullable and starts as null, so a key the payload
 * omits leaves its property null rather than false or empty.
 */
package com.lanmedor.sdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 * Java serialization of an instance also serializes its non-null nested objects, so their types
 * must support serialization too.
 */
class Customization:Serializable {

    @SerializedName("heading") @Expose
    var heading:String?=null

    @SerializedName("sub_heading") @Expose
    var subHeading:String?=null

    @SerializedName("heading_text_color") @Expose
    var headingTextColor:String?=null

    @SerializedName("sub_heading_text_color") @Expose
    var subHeadingTextColor:String?=null

    @SerializedName("cta_button") @Expose
    var ctaButton:CtaButton?=null

    @SerializedName("is_loop_video") @Expose
    var isLoopVideo:Boolean?=null

    @SerializedName("is_carousel_icon") @Expose
    var isCarouselIcon:Boolean?=null

    @SerializedName("autoplay") @Expose
    var autoplay:Boolean?=null

    /**
     * Elements may themselves be null.
     */
    @SerializedName("community_ids") @Expose
    var communityIds: ArrayList<String?>? = null

    @SerializedName("dimensions") @Expose
    var dimensions: Dimensions? = null

    @SerializedName("links") @Expose
    var links: Links? = null
    
    /**
     * A single switch kept apart from the per-tool flags below; nothing here ties the two
     * together.
     */
    @SerializedName("is_enable_engagement_tools")
    @Expose
    var isEnableEngagementTools: Boolean? = null

    @SerializedName("enable_engagement_tools")
    @Expose
    var enableEngagementTools: EnableEngagementTools? = null

    @SerializedName("is_show_social_interaction_data")
    @Expose
    var isShowSocialInteractionData: Boolean? = null

    @SerializedName("community_loop_ids")
    @Expose
    var communityLoopIds: ArrayList<CommunityLoopIdsModel>? = null

    @SerializedName("is_show_view_count")
    @Expose
    var isShowViewCount: Boolean? = null

    @SerializedName("is_show_username")
    @Expose
    var isShowUsername: Boolean? = null

    @SerializedName("is_floating_view")
    @Expose
    var isFloatingView: Boolean? = null

}
