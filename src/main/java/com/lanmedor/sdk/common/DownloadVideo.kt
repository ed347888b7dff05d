package com.lanmedor.sdk.common

import android.Manifest
import android.content.ContentValues
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.lanmedor.sdk.core.interfaces.OnVideoDownload
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executors

/** Downloads a video and saves it in the device's gallery (Movies), then reports the result. */
class DownloadVideo(private val activity: FragmentActivity?) {

    private var downloadListener: DownloadListener? = null
    private var onVideoDownload: OnVideoDownload? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    fun setDownloadListener(listener: DownloadListener) {
        downloadListener = listener
    }

    fun setDownloadListener(listener: OnVideoDownload) {
        onVideoDownload = listener
    }

    @get:JvmName("permissionGranted")
    val isPermissionGranted: Boolean get() = isPermissionGranted()

    /** Writing to the gallery needs the storage permission before Android 10 only. */
    fun isPermissionGranted(): Boolean {
        val context = activity ?: return false
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    fun saveDownloadedLoopVideoToGallery(downloadUrl: String?) {
        val context = activity?.applicationContext
        if (context == null || downloadUrl.isNullOrEmpty()) {
            notifyResult(false, -1)
            return
        }
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            var code = -1
            val saved = try {
                val response = OkHttpClient().newCall(Request.Builder().url(downloadUrl).build()).execute()
                code = response.code
                response.use { r ->
                    val body = r.body
                    if (!r.isSuccessful || body == null) false else {
                        val name = "video_${System.currentTimeMillis()}.mp4"
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            val values = ContentValues().apply {
                                put(MediaStore.Video.Media.DISPLAY_NAME, name)
                                put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
                                put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES)
                            }
                            val uri = context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
                            uri != null && (context.contentResolver.openOutputStream(uri)?.use { out ->
                                body.byteStream().copyTo(out)
                                true
                            } ?: false)
                        } else {
                            @Suppress("DEPRECATION")
                            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
                            dir.mkdirs()
                            val file = File(dir, name)
                            FileOutputStream(file).use { out -> body.byteStream().copyTo(out) }
                            @Suppress("DEPRECATION")
                            context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                                put(MediaStore.Video.Media.DATA, file.absolutePath)
                                put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
                            })
                            true
                        }
                    }
                }
            } catch (e: Exception) {
                Utility.showLogException(e)
                false
            }
            notifyResult(saved, code)
        }
        executor.shutdown()
    }

    private fun notifyResult(success: Boolean, code: Int) {
        mainHandler.post {
            if (success) {
                downloadListener?.onDownloadSuccess()
                onVideoDownload?.onSuccessfullyDownloadVideo()
            } else {
                downloadListener?.onDownloadFailed()
                onVideoDownload?.onDownloadVideoFailure(code)
            }
        }
    }

    interface DownloadListener {
        fun onDownloadSuccess()
        fun onDownloadFailed()
    }
}
