package com.pelvinex.mobileEnablement.mepAnalytics.session

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** The session job: waits [delayMs], calls [callback], then resumes [completion] when one waits. */
internal class LaunchSessionBlock(
    private val delayMs: Long,
    private val callback: SessionCallback,
    private val completion: Continuation<Unit>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(delayMs)
        callback.onSessionDue()
        completion?.resume(Unit)
    }
}
