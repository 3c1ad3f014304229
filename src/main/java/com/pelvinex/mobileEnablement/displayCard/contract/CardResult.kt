package com.pelvinex.mobileEnablement.displayCard.contract

import com.pelvinex.mobileEnablement.service.utils.CardServiceException

/** Why a card flow step failed. */
sealed class CardResult {
    /** A failure with no answer from the backend behind it. */
    data class ErrorResult(val message: String) : CardResult()

    /** The backend refused the call. */
    data class ServiceError(val details: CardServiceException.ErrorDetails) : CardResult()

    companion object {
        fun fromServiceError(details: CardServiceException.ErrorDetails): CardResult = ServiceError(details)
    }
}
