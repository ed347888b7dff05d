package com.lanmedor.sdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/*
* POJO class represent location info json object
 */

data class LocationInfoModel(
    @Expose
    @SerializedName("country")
    val country: String? =null,
    @Expose
    @SerializedName("city")
    val city: String? =null,
    @Expose
    @SerializedName("timezone")
    val timezone: String? =null,
    @Expose
    @SerializedName("ip")
    val ip: String? =null,
    @Expose
    @SerializedName("location")
    val location: String? =null,
    @Expose
    @SerializedName("postal")
    val postal: String? =null,
    @Expose
    @SerializedName("region")
    val region: String? =null,
    @Expose
    @SerializedName("latitude")
    val latitude: String? =null,
    @Expose
    @SerializedName("longitude")
    val longitude: String?  =null
)
