/*
 * Inflates every listed view binding, from the SDK and from the host app's package, with a
 * LayoutInflater under the app theme. It then reads each public View or nested ViewBinding field
 * by reflection and records any that came out null. Failures are collected rather than thrown, so
 * one run reports every broken binding. The final assertion compares their joined text with an
 * empty string, so its message lists them all.
 */
package com.lanmedor.sdk.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.test.core.app.ApplicationProvider
import androidx.viewbinding.ViewBinding
import com.lanmedor.sdk.HostTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import java.lang.reflect.Modifier

/** Every binding class of the first commit inflates its layout under the app theme and binds its views. */
@RunWith(HostTestRunner::class)
class BindingsInflateTest {

    /**
     * Short names, expanded to fully qualified binding class names in the SDK's databinding
     * package.
     */
    private val sdk = listOf(
        "ActivityTestFullScreen", "ActivityTranscriptionShare", "AlertMoreOptionsLoopDetails",
        "BottomSheetLoopDrawer", "BottomSheetTranscriptionShare", "CommunityGuidelinesListItem",
        "DiscoverVideoItem", "FragmentFeed", "FragmentFeedEmbed", "FragmentFeedLoop",
        "FragmentFeedProfile", "FragmentFeedSdk", "FragmentPostTo", "IncludeTranscriptionTypeCard",
        "IncludeTranscriptionTypeText", "IncludeTranscriptionTypeThumbnail", "LayoutNoInternetScreen",
        "LoopPeekView", "RawInboxLoopList", "RowBrandGuideline", "RowTranscription",
        "ShareLinkPreview", "TooltipHomeGesture",
    ).map { "com.lanmedor.sdk.databinding.${it}Binding" }
    private val app = listOf(
        "ActivityFreePurchaseWithCarousel", "ActivityPurchaseWithCarousel",
        "ActivityPurchaseWithoutCarousel", "FragmentHomeScreen",
    ).map { "com.telbeza.lonestar.databinding.${it}Binding" }

    /** Fields that the binding itself marks @Nullable (a view only one layout variant has). */
    private val optional = setOf("FragmentHomeScreenBinding.landscapeView")

    @Test
    fun everyBindingInflatesAndBindsItsViews() {
        // Wraps the application context in AppTheme, since layouts that resolve theme attributes
        // fail to inflate against an unthemed context.
        val context = ContextThemeWrapper(
            ApplicationProvider.getApplicationContext(), com.telbeza.lonestar.R.style.AppTheme)
        val inflater = LayoutInflater.from(context)
        val failures = ArrayList<String>()
        for (name in sdk + app) {
            val cls = Class.forName(name)
            try {
                // Calls the static one-argument inflate, hence the null receiver. Any exception it
                // throws arrives wrapped in InvocationTargetException.
                val binding = cls.getMethod("inflate", LayoutInflater::class.java).invoke(null, inflater)
                for (f in cls.declaredFields) {
                    val isBound = View::class.java.isAssignableFrom(f.type) ||
                        ViewBinding::class.java.isAssignableFrom(f.type)
                    // Private fields, such as the generated root view, and fields that are neither
                    // a View nor a binding are skipped, as are the listed optional ones, which may
                    // be null by design.
                    if (!isBound || !Modifier.isPublic(f.modifiers) || "${cls.simpleName}.${f.name}" in optional) continue
                    if (f.get(binding) == null) failures += "${cls.simpleName}.${f.name} is null"
                }
            } catch (e: java.lang.reflect.InvocationTargetException) {
                // Walks to the deepest cause, because an inflation error often wraps the real one.
                // Both the direct cause and the root cause go into the message.
                val cause = generateSequence(e.cause) { it.cause }.last()
                failures += "${cls.simpleName}: ${e.cause} / $cause"
            }
        }
        assertEquals("", failures.joinToString("\n"))
    }
}
