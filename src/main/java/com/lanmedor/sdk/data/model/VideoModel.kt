package com.lanmedor.sdk.data.model

/*
* A recorded camera segment (element of CameraNewActivity.videoList)
 */
class VideoModel
