package com.pelvinex.mobileEnablement.tlcmFeature.model

/** A token the backend holds for the card, and its status. */
data class VTLTokenDetails(val tokenId: String, val status: String)
