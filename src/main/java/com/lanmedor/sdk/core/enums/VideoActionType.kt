package com.lanmedor.sdk.core.enums

/**
 * #### To show the user input option on the player to send the signal to the integrator app.
 */
enum class VideoActionType {

    /**
     * Fire this signal on video's report action by the user
     */
    REPORT
}
