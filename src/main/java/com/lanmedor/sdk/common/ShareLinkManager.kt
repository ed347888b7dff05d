/*
 * Turns a shared link into a local video file and opens it for trimming. getVideoUrlFromDs sends
 * the link to a backend scraper and reads a video link and an audio link from the reply. It
 * downloads them with PRDownloader into the app's merge_video folder and, when there is audio,
 * merges the two with FFmpegKit before passing the file URI to
 * RedirectToGalleryVideo.redirectToTrim. Each step hands control on through a no-argument
 * callback, so the order is always video, then audio, then merge. Download and merge failures
 * dismiss the shared progress dialog and show a dialog offering to share the stored sharedUrl
 * instead.
 */
package com.lanmedor.sdk.common

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.ViewGroup
import android.view.Window
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.ReturnCode
import com.lanmedor.lanmedor.WindowStyleHelper
import com.lanmedor.sdk.R
import com.lanmedor.sdk.core.enums.NotificationType
import com.lanmedor.sdk.core.interfaces.ResponseListener
import com.lanmedor.sdk.data.remote.webservices.BaseAPIService
import com.lanmedor.sdk.ui.activity.DeepLinkActivity
import com.lanmedor.sdk.ui.customview.CustomTextView
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import java.io.File
import org.json.JSONException
import org.json.JSONObject

object ShareLinkManager {
     /**
      * Read by the failure dialog's share button and passed to shareAsLinkHandler, so setSharedUrl
      * should run before the download chain starts.
      */
     @JvmField var sharedUrl:String = ""
    fun setSharedUrl(url: String) { sharedUrl = url }
    /**
     * Saves audioUrl as dirPath/finalUrl. The callback runs only on success; on error the chain
     * stops by dismissing the progress dialog and showing the failure dialog.
     */
    fun downloadAudio(
        context: Activity,
        audioUrl: String,
        dirPath: String,
        finalUrl: String,callback:()->Unit
    ) {
        PRDownloader.download(audioUrl, dirPath, finalUrl)
            .build().start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    callback.invoke();
                }

                override fun onError(error: com.downloader.Error) {
                    BaseAPIService.dismissProgressDialog()
                    showDownloadFailedDialog(context)
                }
            })

    }

     /**
      * Builds a full-width dialog with no title bar. Cancel closes a DeepLinkActivity host, and
      * the other button reopens the stored sharedUrl through shareAsLinkHandler.
      */
     fun showDownloadFailedDialog(context: Activity) {

        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.common_simple_dialog_new)

        dialog.window?.let { WindowStyleHelper.applyBackground(0, it) }
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        dialog.show()

        //Title & Message
        val tvTitle = dialog.findViewById<CustomTextView>(R.id.dialog_title)
        val tvMessage = dialog.findViewById<CustomTextView>(R.id.dialog_message)
        val tvButton1 = dialog.findViewById<CustomTextView>(R.id.dialog_btn_cancel)
        val tvButton2 = dialog.findViewById<CustomTextView>(R.id.dialog_btn_yes)

        // The layout's title and message are replaced, and the yes button is relabelled to offer
        // sharing as a link.
        tvTitle?.text = context.resources.getString(R.string.unable_to_fetch_video_message)
        tvMessage?.text = context.resources.getString(R.string.download_failed_message)
        tvButton2?.text = context.resources.getString(R.string.share_as_link)

        dialog.show()
        tvButton1.setOnClickListener {
            dialog.dismiss()
            finishHandler(context)
        }

        tvButton2.setOnClickListener {
            shareAsLinkHandler(context, sharedUrl)
            dialog.dismiss()
        }
    }


     /**
      * Shows the progress dialog, which stays up until the chain ends in success, a failure or a
      * JSON error. All three file names share one base made from the genu_user preference and the
      * current time in milliseconds. For example, base u_1000 gives u_1000.mp4, u_1000.mp3 and
      * u_1000-merge.mp4.
      */
     fun getVideoUrlFromDs(context: Activity, videoUri: Uri) {
        val params = HashMap<String, Any>()
        params["share_url"] = videoUri
        BaseAPIService.showProgressDialog(context)
        val fileBaseName = "${SharedPrefUtils.getStringPreference(context, "genu_user")}_${System.currentTimeMillis()}"
        val fileFinalName = "$fileBaseName.mp4"
        val audioFileFinalName = "$fileBaseName.mp3"
        val mergeFileFinalName = "$fileBaseName-merge.mp4"
        val videoDirPath = context.getExternalFilesDir("merge_video") ?: File("")
        BaseAPIService(
            context, "ds/ds-backend/api/v1/scrapper/share_link",
            true, params, object : ResponseListener {
                override fun onFailure(error: String) {
                    BaseAPIService.dismissProgressDialog()
                   showDownloadFailedDialog(context)
                }

                override fun onSuccess(response: String) {
                    try {
                        val jsonObject = JSONObject(response)
                        // getJSONObject throws JSONException when data is absent, and the catch
                        // below handles it.
                        val data = jsonObject.getJSONObject("data")
                        val audioUrl=data.optString("audio_link")
                        val url = data.optString("download_link")
                        // Any audio_link text other than the literal "null" takes the
                        // download-and-merge path; otherwise the downloaded video is trimmed as it
                        // is.
                        if(audioUrl!="null"){
                            downloadVideo(context, url, videoDirPath.toString(), fileFinalName) {
                                downloadAudio(context, audioUrl, videoDirPath.toString(), audioFileFinalName) {
                                    mergeVideoAndAudio(context, videoDirPath.toString(), fileFinalName, audioFileFinalName, mergeFileFinalName) {
                                        // Trimming receives the merged file, not the raw video
                                        // download.
                                        val mergedVideoFile = File(videoDirPath, mergeFileFinalName)
                                        val finalUri = Uri.fromFile(mergedVideoFile)
                                        RedirectToGalleryVideo.redirectToTrim(context, finalUri)
                                        BaseAPIService.dismissProgressDialog()
                                        finishHandler(context)
                                    }
                                }
                            }
                        }else{  downloadVideo(context, url, videoDirPath.toString(), fileFinalName) {
                            val videoFile = File(videoDirPath, fileFinalName)
                            val uri = Uri.fromFile(videoFile)
                            RedirectToGalleryVideo.redirectToTrim(context, uri)
                            BaseAPIService.dismissProgressDialog()
                            finishHandler(context)
                        }
                        }

                    } catch (e: JSONException) {
                        // On malformed JSON the progress dialog is dismissed and a
                        // DeepLinkActivity host is closed, with no failure dialog.
                        BaseAPIService.dismissProgressDialog()
                        e.printStackTrace()
                        finishHandler(context)

                    }
                }
            }, "GET_DATA", false
        )
    }


    /**
     * Other activity types are left open.
     */
    fun finishHandler(context: Activity) {
        if (context is DeepLinkActivity) {
            context.finish()
        }
    }

     /**
      * Opens DeepLinkActivity with the link and the external-app-link type, then closes the
      * current host if it is itself a DeepLinkActivity.
      */
     fun shareAsLinkHandler(context: Activity, sharedUrl: String) {
        val intent = Intent(context, DeepLinkActivity::class.java)
        intent.putExtra("sharedUrl", sharedUrl)
        intent.putExtra("type", NotificationType.IS_FROM_EXTERNAL_APP_LINK.value)
        context.startActivity(intent)
        context.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
        BaseAPIService.dismissProgressDialog()
        finishHandler(context)
    }

     fun checkAllowedDomain(sharedText: String, allowedDomains: Array<String>): Boolean {
        // Create regex to match http, https, www links for allowed domains
        val domainsPattern = allowedDomains.joinToString("|")
        val pattern = "(https?://(?:www\\.)?($domainsPattern)(/[^\\s]*)?)"
        val regex = Regex(pattern)
        return regex.find(sharedText) != null
    }

    /**
     * Same contract as downloadAudio: the callback runs only when the file is saved.
     */
    fun downloadVideo(
        context: Activity,
        videoUrl: String,
        dirPath: String,
        finalUrl: String,callback:()->Unit
    ) {

        PRDownloader.download(videoUrl, dirPath, finalUrl)
            .build().start(object : OnDownloadListener {
                override fun onDownloadComplete() {
callback.invoke()
                }

                override fun onError(error: com.downloader.Error) {
                    BaseAPIService.dismissProgressDialog()
                    showDownloadFailedDialog(context)
                }
            })
    }

    /**
     * Scales the bitmap so it covers the whole target, then crops the centre. A zero target
     * dimension returns the source unchanged.
     */
    fun centerCropBitmap(srcBitmap: Bitmap, targetWidth: Int, targetHeight: Int): Bitmap {
        if (targetWidth == 0 || targetHeight == 0) return srcBitmap

        val srcWidth = srcBitmap.width
        val srcHeight = srcBitmap.height

        val widthScale = targetWidth.toFloat() / srcWidth
        val heightScale = targetHeight.toFloat() / srcHeight

        // Choose scale that fills the target (may exceed in one dimension)
        val scale = Math.max(widthScale, heightScale)

        // Example: a 400x200 source with a 100x100 target gives scales 0.25 and 0.5. The larger,
        // 0.5, yields 200x100, so xOffset is 50, yOffset is 0, and a 100x100 crop starts at
        // (50,0).
        val newWidth = (srcWidth * scale).toInt()
        val newHeight = (srcHeight * scale).toInt()

        // Resize the bitmap
        val scaledBitmap = Bitmap.createScaledBitmap(srcBitmap, newWidth, newHeight, true)

        // Compute crop offsets to center
        val xOffset = Math.max((newWidth - targetWidth), 0) / 2
        val yOffset = Math.max((newHeight - targetHeight), 0) / 2

        // coerceAtMost keeps the crop inside the scaled bitmap when truncation to Int leaves a
        // side a pixel short of the target.
        return Bitmap.createBitmap(
            scaledBitmap,
            xOffset,
            yOffset,
            targetWidth.coerceAtMost(newWidth - xOffset),
            targetHeight.coerceAtMost(newHeight - yOffset)
        )
    }


     /**
      * Writes the merged result into dirPath under mergedFileName; all three names are resolved
      * against the same folder.
      */
     fun mergeVideoAndAudio(context: Activity,dirPath: String, videoFinalUrl: String, audioFinalUrl:String, mergedFileName: String, callback:()->Unit) {
        val inputVideo = File(dirPath, videoFinalUrl).absolutePath
        val inputAudio = File(dirPath, audioFinalUrl).absolutePath
        val outputVideo = File(dirPath, mergedFileName).absolutePath

        // Merge: copy video stream and AAC audio stream
        val cmd = "-i \"$inputVideo\" -i \"$inputAudio\" -c:v copy -c:a aac -map 0:v:0 -map 1:a:0 \"$outputVideo\""
        // The command copies the first video stream of the first input without re-encoding and
        // encodes the first audio stream of the second input as AAC. The result is handled through
        // runOnUiThread because both branches touch dialogs or start the next screen. A
        // non-success return code ends the chain with the failure dialog.
        FFmpegKit.executeAsync(cmd) { session -> context.runOnUiThread {
            if (ReturnCode.isSuccess(session.returnCode)) {
                callback.invoke()
            } else {
                BaseAPIService.dismissProgressDialog()
                showDownloadFailedDialog(context)
            }
        } }
    }

}
