package com.lanmedor.sdk.data.model

import android.graphics.Bitmap

/*
* A video clip of the camera / merge flow with its preview bitmap
 */
class VideoFileModel {
    var bmp: Bitmap? = null
}
