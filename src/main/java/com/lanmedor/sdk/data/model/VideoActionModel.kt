package com.lanmedor.sdk.data.model

import com.lanmedor.sdk.core.enums.VideoActionType

/*
* An action a logged-out user tried on a video (e.g. report), replayed after login
 */
data class VideoActionModel(
    var type: VideoActionType?,
    var videoId: String?,
    var embedId: String?,
    var uniqueId: String?
)
