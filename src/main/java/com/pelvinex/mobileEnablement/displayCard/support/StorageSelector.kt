/*
 * Chooses the CardStorage implementation by whether the app runs as an Instant App:
 * InstantAppStorage if so, otherwise an adapter over StorageProvider's secure storage for the
 * given context.
 */
package com.pelvinex.mobileEnablement.displayCard.support

import android.content.Context
import com.google.android.gms.instantapps.InstantApps
import com.pelvinex.mobileFoundation.storage.StorageProvider

class StorageSelector {
    companion object Factory {
        fun createStorage(context: Context): CardStorage {
            val isInstantApp = InstantApps
                .getPackageManagerCompat(context)
                .isInstantApp
            return if (isInstantApp) {
                InstantAppStorage()
            } else {
                SecureStorageAdapter(StorageProvider.getSecureStorage(context))
            }
        }
    }
}
