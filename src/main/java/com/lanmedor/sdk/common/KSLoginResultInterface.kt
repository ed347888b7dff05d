package com.lanmedor.sdk.common

/** Result of [KSLoginFlow]: the guest logged in (onComplete) or closed the login sheet (onCancel). */
interface KSLoginResultInterface {
    fun onComplete()
    fun onCancel()
}
