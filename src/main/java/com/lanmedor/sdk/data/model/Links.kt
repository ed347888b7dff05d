package com.lanmedor.sdk.data.model

import java.io.Serializable

/*
* POJO class represent links json object of embed customization
 */
class Links : Serializable
