package com.lanmedor.lanmedor

import android.content.Context
import com.lanmedor.sdk.core.enums.GenuinEnv

/**
 * The SDK's base URLs and keys. Every URL is built from one backend host per [GenuinEnv]; the
 * host is a setting: [backendHost] when set, else the system property "lanmedor.backend"
 * (e.g. http://127.0.0.1:8080 for the stand-in backend in stubs/backend), else the placeholder
 * of the environment. Paths under the host: api/ (API), go/ (Go service), v4/ (v4 API), ds/ (the
 * data-science backend, whose endpoint paths start with ds/), ipinfo, rudder, brand.
 */
object URLConstants {

    /** Overrides the backend host of every environment when set. */
    @JvmStatic
    var backendHost: String? = null

    const val RUDDER_STACK_WRITE_KEY = "YOUR_RUDDER_STACK_WRITE_KEY"

    const val RANDOM_KEY_APPEND = "YOUR_RANDOM_KEY_APPEND"

    @JvmStatic
    fun host(env: GenuinEnv = SDKSettings.genuinEnv): String {
        val setting = backendHost ?: System.getProperty("lanmedor.backend")
        if (!setting.isNullOrEmpty()) return setting.trimEnd('/')
        return when (env) {
            GenuinEnv.PROD -> "https://YOUR_PROD_BACKEND_HOST"
            GenuinEnv.QA -> "https://YOUR_QA_BACKEND_HOST"
        }
    }

    val API_BASE_URL: String get() = host() + "/api/"

    val GO_BASE_URL: String get() = host() + "/go/"

    val V4_BASE_URL: String get() = host() + "/v4/"

    /** Base of the data-science paths ("ds/ds-backend/..."). */
    val DS_BASE_URL: String get() = host() + "/"

    val URL_IP_INFO: String get() = host() + "/ipinfo"

    val RUDDER_STACK_DATA_PLANE_URL: String get() = host() + "/rudder"

    val BRAND_UPGRADE_URL: String get() = host() + "/brand"

    /** The dynamic-link domain whose links DeepLinkActivity leaves alone. */
    @JvmStatic
    fun firebaseScheme(context: Context): String = host().substringAfter("://") + "/" + context.packageName + "/link"
}
