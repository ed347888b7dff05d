/*
 * Counts started activities through lifecycle callbacks registered in init. A 0→1 change reports
 * foreground and a 1→0 change reports background, through the one stored callback. The count is
 * right only if init runs before any activity starts. Each call to init registers another set of
 * callbacks and replaces the stored callback.
 */
package com.lanmedor.sdk.common

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Tells when the whole app goes to the background (no activity started) and back. */
object AppVisibilityDetector {

    private var startedActivities = 0
    private var inBackground = true
    private var callback: AppVisibilityCallback? = null

    fun init(application: Application, appVisibilityCallback: AppVisibilityCallback) {
        callback = appVisibilityCallback
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                startedActivities++
                if (startedActivities == 1 && inBackground) {
                    inBackground = false
                    callback?.onAppGotoForeground()
                }
            }

            override fun onActivityStopped(activity: Activity) {
                // Clamped at 0, so a stop for an activity that started before registration cannot
                // make the count negative.
                startedActivities = maxOf(0, startedActivities - 1)
                // On rotation the stopped activity is changing configurations, so no background
                // event fires. When the new instance starts, the count returns to 1 while
                // inBackground is still false, so no foreground event fires either.
                if (startedActivities == 0 && !activity.isChangingConfigurations) {
                    inBackground = true
                    callback?.onAppGotoBackground()
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * Receives the foreground and background changes on the main thread, where lifecycle callbacks
     * run.
     */
    interface AppVisibilityCallback {
        fun onAppGotoForeground()
        fun onAppGotoBackground()
    }
}
