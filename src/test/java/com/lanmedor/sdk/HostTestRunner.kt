package com.lanmedor.sdk

import org.robolectric.RobolectricTestRunner

/** Robolectric with the device stand-ins that this host lacks (stubs/host) registered before the app starts. */
class HostTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        host.AndroidKeyStore.install()
    }
}
