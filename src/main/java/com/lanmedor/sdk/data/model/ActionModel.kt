package com.lanmedor.sdk.data.model

import java.io.Serializable

/*
* One moderation action / privacy setting of a loop (LoopsModel.actionList)
 */
class ActionModel : Serializable
