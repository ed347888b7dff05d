package com.lanmedor.sdk.ui.fragment

import com.google.gson.reflect.TypeToken
import com.lanmedor.sdk.data.model.LinkOutsDataModel

/** Gson type of the "linkouts" data array: a list of [LinkOutsDataModel]. */
class FeedProfileFragmentCallGetLinkOutDetailsOnSuccessTypeClosure1x1 : TypeToken<List<LinkOutsDataModel>>()
