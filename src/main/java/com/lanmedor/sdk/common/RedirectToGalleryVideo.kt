/*
 * Takes a chosen video Uri, copies its content into a timestamped file under the app's external
 * files directory, and opens GalleryVideoActivity on that copy. The type check and the copy run on
 * a single-thread executor, and the UI steps are posted back to the main looper. Only video/mp4 or
 * image types pass. A rejected type, a failed copy or unreadable metadata ends with the progress
 * indicator dismissed and, in most cases, the unable-to-add toast.
 */
package com.lanmedor.sdk.common

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.MimeTypeMap
import com.lanmedor.sdk.R
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.ui.activity.GalleryVideoActivity
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

object RedirectToGalleryVideo {
    @JvmStatic
    fun redirectToTrim(context: Activity, selectedVideo: Uri) {

        // A new executor is made for each call and shut down right after submitting; shutdown
        // still lets the one queued task run to its end and then frees the thread.
        val executor = Executors.newSingleThreadExecutor()
        val handler = Handler(Looper.getMainLooper())
        executor.execute {
            //Background work here
            validateSelectedVideo(
                context,
                selectedVideo
            )
            val mimeType = getMimeType(context, selectedVideo)
            // The check repeats the one in validateSelectedVideo: that call only shows the toast,
            // and this one ends the task. An empty type from getMimeType fails both tests, and so
            // does video/quicktime.
            if (!(mimeType.equals("video/mp4", ignoreCase = true) || mimeType.contains("image/"))) {
                handler.post { dismissProgress() }
                return@execute
            }
            // false is passed, so the copy is always named .mp4, even when an image type was
            // accepted.
            val file = getOutputMediaFile(context, false)
            var iStream: InputStream? = null
            try {
                iStream = context.contentResolver.openInputStream(selectedVideo)
            } catch (e: FileNotFoundException) {
                Utility.showLogException(e)
            }
            // If the stream could not be opened, nothing is written and the file does not exist,
            // which openGalleryVideo turns into the error toast.
            if (iStream != null) {
                copyStreamToFile(iStream, file)
            }
            handler.post {
                openGalleryVideo(file, context, selectedVideo)

            }
        }
        executor.shutdown()
    }

    private fun validateSelectedVideo(
        activity: Activity,
        selectedVideo: Uri
    ) {
        val mimeType = getMimeType(activity, selectedVideo)
        if (!(mimeType.equals("video/mp4", ignoreCase = true) || mimeType.contains("image/"))) {
            activity.runOnUiThread {
                showUnableToAddClipToast(activity)
            }
        }
    }

    fun copyStreamToFile(inFile: InputStream, file: File) {
        var out: OutputStream? = null
        try {
            // Copy the bits from instream to outstream
            out = FileOutputStream(file)
            val buf = ByteArray(1024)
            var len: Int
            // read returns -1 at the end, which ends the loop; a 2500-byte stream is written as
            // 1024, 1024 and 452 bytes.
            while ((inFile.read(buf).also { len = it }) > 0) {
                out.write(buf, 0, len)
            }
        } catch (fe: Exception) {
            fe.printStackTrace()
            // The partial file is deleted, so openGalleryVideo finds no file and reports failure.
            file.delete()
        } finally {
            try {
                out?.close()
                inFile.close()
            }
            catch (ie: IOException) {
                ie.printStackTrace()
            }
        }
    }

    fun getMimeType(context: Context, uri: Uri): String {
        val mimeType: String?
        if (ContentResolver.SCHEME_CONTENT == uri.scheme) {
            val cr = context.contentResolver
            mimeType = cr.getType(uri)
        } else {
            val fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                fileExtension.lowercase(
                    Locale.getDefault()
                )
            )
        }
        return mimeType ?: ""
    }

    fun getOutputMediaFile(context: Context, isPhotoReply: Boolean): File {
        // Locale.US keeps the date digits ASCII whatever the device locale. Two calls in the same
        // second produce the same name, and the later copy overwrites the earlier one.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
            .format(Date())
        val name =
            timeStamp + (if (isPhotoReply) ".jpeg" else ".mp4")
        val mediaStorageDir = context.getExternalFilesDir("gallery_video")
        if (!mediaStorageDir!!.exists()) {
            mediaStorageDir.mkdirs()
        }
        return File(mediaStorageDir.path + File.separator + name)
    }

    private fun showUnableToAddClipToast(activity: Activity) {
        Utility.showToast(activity, activity.resources.getString(R.string.unable_add_clip))
    }

    private fun openGalleryVideo(file: File, activity: Activity, selectedVideo: Uri) {
        if (file.exists()) {
            val retriever = MediaMetadataRetriever()
            try {
                // The duration is read from the source URI rather than from the copy. A missing
                // value makes !! throw, which is caught below like any other failure.
                retriever.setDataSource(activity, selectedVideo)
                val duration =
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!
                        .toLong()

                activity.runOnUiThread {
                    dismissProgress()

                }
                val intent = Intent(activity, GalleryVideoActivity::class.java)
                intent.putExtra("path", file.absolutePath)
                intent.putExtra("duration", duration)
                intent.putExtra("maxTime", 300000L)
                intent.putExtra("is_from_external_app", true)
                activity.startActivity(intent)
                activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
            } catch (e: Exception) {
                e.printStackTrace()
                activity.runOnUiThread {
                    dismissProgress()
                    showUnableToAddClipToast(activity)
                }
            } finally {
                // The retriever is released on both the success path and the failure path.
                retriever.release()
            }
        } else {
            // This branch already runs on the main thread, because redirectToTrim posts
            // openGalleryVideo through the main-looper handler.
            dismissProgress()
            showUnableToAddClipToast(activity)
        }
    }

    private fun dismissProgress() {
        BaseAPIService.dismissProgressDialog()
    }


}
