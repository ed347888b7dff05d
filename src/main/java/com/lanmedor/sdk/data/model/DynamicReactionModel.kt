package com.lanmedor.sdk.data.model


/*
* POJO class represent reactions json object of brand config response
 */
class DynamicReactionModel
