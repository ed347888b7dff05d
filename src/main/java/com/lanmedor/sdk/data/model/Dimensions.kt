package com.lanmedor.sdk.data.model

import java.io.Serializable

/*
* POJO class represent dimensions json object of embed customization
 */
class Dimensions : Serializable
