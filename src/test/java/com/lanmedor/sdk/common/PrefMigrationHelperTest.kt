/*
 * Checks the one-time move of the legacy genu.in preferences into the encrypted store, under a
 * bare Application. The first test migrates a string, an int and a boolean and expects the legacy
 * file emptied. It then shows that a second call leaves a newly written legacy value alone. The
 * second test removes the AndroidKeyStore provider, so the encrypted store cannot open and the
 * legacy value must survive.
 */
package com.lanmedor.sdk.common

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.lanmedor.sdk.HostTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.security.Security

@RunWith(HostTestRunner::class)
@Config(application = Application::class)
class PrefMigrationHelperTest {

    @Test
    fun movesLegacyPreferencesOnceAndClearsThem() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // commit writes synchronously, so the values are stored before the helper reads them.
        context.getSharedPreferences("genu.in", Context.MODE_PRIVATE).edit()
            .putString("user_name", "ada").putInt("count", 3).putBoolean("muted", true).commit()

        PrefMigrationHelper.migrateIfNeeded(context)

        val encrypted = SharedPrefUtils.getEncryptedSharedPreferences(context)!!
        assertEquals("ada", encrypted.getString("user_name", null))
        assertEquals(3, encrypted.getInt("count", 0))
        assertTrue(encrypted.getBoolean("muted", false))
        assertTrue(context.getSharedPreferences("genu.in", Context.MODE_PRIVATE).all.isEmpty())

        // A value written after migration must stay in the legacy file without replacing the
        // migrated one, which shows the move runs only once.
        context.getSharedPreferences("genu.in", Context.MODE_PRIVATE).edit().putString("user_name", "later").commit()
        PrefMigrationHelper.migrateIfNeeded(context)
        assertEquals("ada", encrypted.getString("user_name", null))
        assertEquals("later", context.getSharedPreferences("genu.in", Context.MODE_PRIVATE).getString("user_name", null))
    }

    @Test
    fun withoutTheEncryptedStoreTheLegacyPreferencesStay() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        context.getSharedPreferences("genu.in", Context.MODE_PRIVATE).edit().putString("user_name", "ada").commit()
        Security.removeProvider("AndroidKeyStore")   // a device whose keystore fails
        try {
            PrefMigrationHelper.migrateIfNeeded(context)
        } finally {
            // Reinstalled in finally, so later tests in this process still find the provider even
            // if the migration throws.
            host.AndroidKeyStore.install()
        }
        assertEquals("ada", context.getSharedPreferences("genu.in", Context.MODE_PRIVATE).getString("user_name", null))
    }
}
