package com.telbeza.lonestar.inapp

import android.app.Application

/**
 * The app's in-app purchase state, one per application (StandaloneApplication.getBillingClientLifecycle).
 * Google Play Billing is not part of this build, so no purchase can be made or found: any billing
 * answer added here must be "not paid".
 */
class BillingClientLifecycle private constructor(val application: Application) {

    companion object {
        @Volatile
        private var instance: BillingClientLifecycle? = null

        fun getInstance(app: Application): BillingClientLifecycle =
            instance ?: synchronized(this) { instance ?: BillingClientLifecycle(app).also { instance = it } }
    }
}
