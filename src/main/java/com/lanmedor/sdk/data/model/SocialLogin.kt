package com.lanmedor.sdk.data.model


/*
* POJO class represent social_login json object of brand config response
 */
class SocialLogin
