package com.lanmedor.sdk.core.enums

/**
 * ###GenuinEnv is an enum, which is used to define the environment where the application is running.
 * Having this constant allows the developer to perform different tasks depending on the current environment.
 *
 */
enum class GenuinEnv {

    /**
     * Specifies that the application is running in the production environment.
     */
    PROD,

    /**
     * Specifies that the application is running in the qa environment.
     */
    QA
}
