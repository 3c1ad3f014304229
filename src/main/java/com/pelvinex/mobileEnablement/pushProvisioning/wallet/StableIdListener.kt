/*
 * Adapts a Play services Task<String> to a coroutine Continuation, resuming it once on completion
 * with the result or the failure.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlin.coroutines.Continuation
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class StableIdListener(
    private val continuation: Continuation<String>
) : OnCompleteListener<String> {
    override fun onComplete(task: Task<String>) {
        if (task.isSuccessful) {
            val id = task.result ?: ""
            continuation.resume(id)
        } else {
            // A failed task with no exception still resumes, with CancellationException, so the
            // caller never stays suspended.
            continuation.resumeWithException(task.exception ?: CancellationException())
        }
    }
}
