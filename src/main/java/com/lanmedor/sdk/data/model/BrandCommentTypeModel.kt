package com.lanmedor.sdk.data.model


/*
* POJO class represent comment_type json object of brand config response
 */
class BrandCommentTypeModel
