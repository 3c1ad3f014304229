// Stand-in for Google Play services' com.google.android.gms.instantapps.InstantApps (not served by Maven
// Central): only getPackageManagerCompat(context).isInstantApp, answered by the platform's PackageManager.
package com.google.android.gms.instantapps

import android.content.Context

object InstantApps {
    @JvmStatic
    fun getPackageManagerCompat(context: Context): PackageManagerCompat = PackageManagerCompat(context)
}

class PackageManagerCompat internal constructor(private val context: Context) {
    val isInstantApp: Boolean
        get() = context.packageManager.isInstantApp
}
