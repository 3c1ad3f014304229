package com.pelvinex.mobileEnablement.pushProvisioningService.model.card

/** Card networks that can be pushed to Google Pay. */
enum class CardBrand {
    VISA,
    MASTER_CARD,
}
