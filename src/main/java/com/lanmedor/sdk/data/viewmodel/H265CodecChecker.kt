/*
 * A lazily created single instance scans the platform's regular codec list for an HEVC decoder.
 * isH265Supported reads false until checkH265Codec runs, and the result is also written to
 * preferences under is_h265_supported.
 */
package com.lanmedor.sdk.data.viewmodel

import android.app.Application
import android.media.MediaCodecList
import android.media.MediaFormat
import com.lanmedor.sdk.common.SharedPrefUtils

/** Checks once whether the device can decode HEVC (H.265) video and remembers the answer. */
class H265CodecChecker private constructor() {
    var isH265Supported: Boolean = false
        private set

    fun checkH265Codec(context: Application) {
        isH265Supported = try {
            MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.any { info ->
                !info.isEncoder && info.supportedTypes.any { it.equals(MediaFormat.MIMETYPE_VIDEO_HEVC, true) }
            }
        } catch (e: Exception) {
            // A codec query that throws counts as no support instead of failing the caller.
            false
        }
        SharedPrefUtils.setBoolPreference(context, "is_h265_supported", isH265Supported)
    }

    companion object {
        private val shared by lazy { H265CodecChecker() }

        @JvmStatic
        fun getInstance(): H265CodecChecker = shared
    }
}
