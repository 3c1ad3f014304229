package com.pelvinex.mobileEnablement.mepAnalytics.database

/** Where a stored event stands: waiting for upload, or part of a batch being uploaded. */
internal enum class EventStatus {
    READY,
    IN_FLIGHT
}
