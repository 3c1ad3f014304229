package com.pelvinex.mobileFoundation.dataProvider

import android.util.Log

/** The SDK's log, on Android's own. */
object Logger {
    private const val TAG = "MobileEnablement"

    fun log(message: String) {
        Log.d(TAG, message)
    }
}
