package com.lanmedor.sdk.data.remote.webservices

/** The same listener as com.lanmedor.sdk.core.interfaces.ResponseListener, under this package's name. */
typealias ResponseListener = com.lanmedor.sdk.core.interfaces.ResponseListener
