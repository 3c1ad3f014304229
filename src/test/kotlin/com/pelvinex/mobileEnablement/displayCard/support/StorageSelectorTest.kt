/*
 * Checks that StorageSelector.createStorage chooses storage by install type. With
 * PRIVATE_FLAG_INSTANT set on the package's ApplicationInfo it returns InstantAppStorage, whose
 * writes a fresh instance does not see. Otherwise it returns SecureStorageAdapter, whose writes a
 * fresh instance reads back.
 */
package com.pelvinex.mobileEnablement.displayCard.support

import android.content.pm.ApplicationInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StorageSelectorTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun instantAppGetsMemoryOnlyStorage() {
        // Mutates the shadow package manager's own package info so that context.packageManager
        // reports the app as instant.
        val app = shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!
        app.privateFlags = app.privateFlags or ApplicationInfo.PRIVATE_FLAG_INSTANT
        val storage = StorageSelector.createStorage(context)
        assertTrue(storage is InstantAppStorage)
        storage.write("k", "v")
        // A second createStorage call gives a new instance; null here shows the value lived only
        // in the first instance.
        assertNull(StorageSelector.createStorage(context).read("k"))
    }

    @Test
    fun installedAppGetsSecureStorageThatPersists() {
        val storage = StorageSelector.createStorage(context)
        assertTrue(storage is SecureStorageAdapter)
        storage.write("k", "v")
        assertEquals("v", StorageSelector.createStorage(context).read("k"))
    }
}
