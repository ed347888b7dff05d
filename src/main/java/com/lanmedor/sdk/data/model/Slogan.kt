package com.lanmedor.sdk.data.model


/*
* POJO class represent slogan json object of brand config response
 */
class Slogan
