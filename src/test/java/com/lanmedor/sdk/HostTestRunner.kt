package com.lanmedor.sdk

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import org.robolectric.DefaultTestLifecycle
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.internal.bytecode.Sandbox
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.lang.reflect.Method
import java.net.ServerSocket
import java.time.Duration

/**
 * Robolectric with what this host lacks: the device stand-ins (stubs/host) registered and the
 * stand-in backend (stubs/backend) started once on a free port, with the app pointed at it, before
 * the app starts.
 */
class HostTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        host.AndroidKeyStore.install()
        backendUrl
    }

    /**
     * Each test is a fresh device and app process: forget the encrypted preferences that
     * SharedPrefUtils keeps for the process, the last tap of the double-tap guard (Robolectric
     * restarts its clock for each test) and the event bus with the last test's screens on it.
     */
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val loader = sandbox.robolectricClassLoader
        loader.loadClass("com.lanmedor.sdk.common.SharedPrefUtils")
            .getDeclaredField("encryptedPreferences").apply { isAccessible = true }.set(null, null)
        loader.loadClass("com.lanmedor.sdk.common.Utility")
            .getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        loader.loadClass("org.greenrobot.eventbus.EventBus")
            .getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    /** Cancels the test's requests still in flight, so that no answer lands in the next test. */
    override fun afterTest(method: FrameworkMethod, bootstrappedMethod: Method) {
        val builder = bootstrappedMethod.declaringClass.classLoader
            .loadClass("com.lanmedor.sdk.data.remote.webservices.RetrofitBuilder")
        builder.getMethod("allRequestsCancel").invoke(null)   // the sandbox's own OkHttp classes
        val client = builder.getMethod("getClient").invoke(null)
        val dispatcher = client.javaClass.getMethod("dispatcher").invoke(client)
        val running = dispatcher.javaClass.getMethod("runningCallsCount")
        val end = System.currentTimeMillis() + 5000
        while (running.invoke(dispatcher) as Int > 0 && System.currentTimeMillis() < end) Thread.sleep(10)
        super.afterTest(method, bootstrappedMethod)
    }

    override fun getTestLifecycleClass() = Device::class.java

    /** A device always has its ANDROID_ID; Robolectric's settings start without one. */
    class Device : DefaultTestLifecycle() {
        override fun beforeTest(method: Method) {
            Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "device-host")
            super.beforeTest(method)
        }
    }

    companion object {
        val backendUrl: String by lazy {   // the sandbox loads this class again: one backend for both
            System.getProperty("lanmedor.backend")?.let { return@lazy it }
            val port = ServerSocket(0).use { it.localPort }
            backend.Backend.main(arrayOf(port.toString(), "stubs/backend/backend-data.json"))
            "http://127.0.0.1:$port".also { System.setProperty("lanmedor.backend", it) }
        }
    }
}

/** Runs the main looper until [done] holds (the stand-in answers on OkHttp's threads). */
fun waitFor(timeoutMs: Long = 15000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/**
 * Taps [view] where a user taps it: it must show, have a size and lie inside its window; a touch
 * down and up (after [holdMs], for a long press) at its centre go to the window's decor view, so a
 * view drawn over it takes the tap instead.
 */
fun tap(view: View, holdMs: Long = 0) {
    val looper = shadowOf(Looper.getMainLooper())
    looper.idle()
    check(view.isShown && view.width > 0 && view.height > 0) { "not shown, or 0x0: $view" }
    val root = view.rootView
    val at = IntArray(2).also { view.getLocationInWindow(it) }
    val x = at[0] + view.width / 2f
    val y = at[1] + view.height / 2f
    check(x >= 0 && x < root.width && y >= 0 && y < root.height) { "outside its window: $view at $x,$y" }
    val down = SystemClock.uptimeMillis()
    root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
    looper.idleFor(Duration.ofMillis(holdMs.coerceAtLeast(50)))
    root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
    looper.idle()
}

/** Robolectric's network starts without internet: the device goes online. */
fun online(context: Context) {
    val cm = context.getSystemService(ConnectivityManager::class.java)
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
}
