package com.pelvinex.mobileEnablement.displayCard.contract

/** The view's callbacks for the outcome of each card flow step. */
interface CardNotifier {
    fun onSubmitSuccess(flow: CardFlow)
    fun onSubmitError(flow: CardFlow, result: CardResult)
    fun onRefreshSuccess(flow: CardFlow)
    fun onRefreshError(flow: CardFlow, result: CardResult)
    fun onFinishSuccess(flow: CardFlow)
    fun onFinishError(flow: CardFlow, result: CardResult)
}
