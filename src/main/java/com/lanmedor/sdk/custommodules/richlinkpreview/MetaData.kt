package com.lanmedor.sdk.custommodules.richlinkpreview

/** Open-Graph data of a link: its title, description, preview image url and the url itself. */
class MetaData(
    var title: String = "",
    var description: String? = null,
    var imageurl: String = "",
    var originalUrl: String = ""
)
