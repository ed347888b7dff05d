package com.lanmedor.sdk.core.enums

/**
 * How the user logged in; [value] goes into the `login_provider` event property.
 */
enum class LoginProvider(val value: String) {
    AUTO_LOGIN("auto_login"),
    EMAIL("email"),
    PHONE("phone")
}
