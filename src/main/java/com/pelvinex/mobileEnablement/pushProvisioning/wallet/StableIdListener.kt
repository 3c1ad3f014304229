package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class StableIdListener(
    private val continuation: Continuation<String>
) : OnCompleteListener<String> {
    override fun onComplete(task: Task<String>) {
        if (task.isSuccessful) {
            val id = task.result ?: ""
            continuation.resume(id)
        }
    }
}
