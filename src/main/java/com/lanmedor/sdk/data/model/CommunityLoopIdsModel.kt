package com.lanmedor.sdk.data.model

import java.io.Serializable

/*
* POJO class represent one element of community_loop_ids of embed customization
 */
class CommunityLoopIdsModel : Serializable
